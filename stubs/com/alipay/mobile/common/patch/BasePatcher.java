// Stand-in for mPaaS patch (not served): applies a bsdiff patch to a file, through jbsdiff, checking
// the patch's and the result's MD5.
package com.alipay.mobile.common.patch;

import com.alipay.mobile.quinox.security.Md5Verifier;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import io.sigpipe.jbsdiff.Patch;

public final class BasePatcher {
    public static boolean patcher(String out, String src, String diff, String outMd5, String diffMd5) throws Exception {
        if (diffMd5 != null && !diffMd5.equalsIgnoreCase(Md5Verifier.genFileMd5sum(new File(diff)))) {
            return false;
        }
        new File(out).getParentFile().mkdirs();
        try (OutputStream target = new FileOutputStream(out)) {
            Patch.patch(Files.readAllBytes(new File(src).toPath()), Files.readAllBytes(new File(diff).toPath()), target);
        }
        return outMd5 == null || outMd5.equalsIgnoreCase(Md5Verifier.genFileMd5sum(new File(out)));
    }
}
