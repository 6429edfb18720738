// Stand-in for the mPaaS bundle-patch SDK (not served): unpacks 7-zip entries, when enabled.
package com.alipay.mpaas.bundle.zip;

import java.io.File;
import java.io.IOException;

public interface SevenZipFileOperator {
    void unzip(File file, File targetDir) throws IOException;

    boolean isSevenZipEnabled();
}
