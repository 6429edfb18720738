// Stand-in for mPaaS LBS (not served): its encrypt API does AES-GCM (a fresh IV each time, kept in
// front of the Base64 text) with the app's own key, made once and kept in its private preferences.
// decrypt answers null for text it can't decrypt.
package com.alipay.mobile.lbs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.lbs.api.IEncryptor;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MLBSApi {
    public static final class API {
        public static MLBSApi api() {
            return HOLDER;
        }
    }

    private static final MLBSApi HOLDER = new MLBSApi();

    private final IEncryptor encryptor = new IEncryptor() {
        @Override
        public String encrypt(String plain) {
            try {
                byte[] iv = new byte[12];
                new SecureRandom().nextBytes(iv);
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, iv));
                byte[] sealed = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
                byte[] out = new byte[iv.length + sealed.length];
                System.arraycopy(iv, 0, out, 0, iv.length);
                System.arraycopy(sealed, 0, out, iv.length, sealed.length);
                return Base64.encodeToString(out, Base64.NO_WRAP);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public String decrypt(String encrypted) {
            try {
                byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, in, 0, 12));
                return new String(cipher.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
            } catch (Exception e) {
                return null;
            }
        }
    };

    public IEncryptor getEncryptApi() {
        return encryptor;
    }

    private static synchronized SecretKey key() throws Exception {
        SharedPreferences prefs = LauncherApplicationAgent.getInstance().getApplicationContext()
                .getSharedPreferences("mlbs_encrypt", Context.MODE_PRIVATE);
        String stored = prefs.getString("key", null);
        if (stored == null) {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(128);
            stored = Base64.encodeToString(generator.generateKey().getEncoded(), Base64.NO_WRAP);
            prefs.edit().putString("key", stored).commit();
        }
        return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
    }
}
