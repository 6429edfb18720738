// Stand-in for the mPaaS bundle-patch SDK (not served): applies a bsdiff patch to one entry.
package com.alipay.mpaas.bundle.patch;

import java.io.File;

public interface BsPatcher {
    boolean patch(File oldFile, File newFile, File patchFile, String entryName, String patchMd5);
}
