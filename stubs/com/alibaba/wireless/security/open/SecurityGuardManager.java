// Stand-in for Alibaba SecurityGuard (com.alibaba.wireless.security.open, not served): a security
// service is not rebuilt; its static-data encryption here is AES keyed by the key name, Base64 out.
package com.alibaba.wireless.security.open;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class SecurityGuardManager {
    private static final SecurityGuardManager INSTANCE = new SecurityGuardManager();

    public static SecurityGuardManager getInstance(Context context) {
        return INSTANCE;
    }

    public StaticDataEncryptComp getStaticDataEncryptComp() {
        return new StaticDataEncryptComp();
    }

    public static final class StaticDataEncryptComp {
        /**
         * Ignores mode and authCode, unlike SecurityGuard, where the mode picks the cipher.
         */
        public String staticSafeEncrypt(int mode, String keyName, String input, String authCode) throws Exception {
            byte[] key = MessageDigest.getInstance("MD5").digest(String.valueOf(keyName).getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return Base64.encodeToString(cipher.doFinal(input.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        }
    }
}
