// Stand-in for the mPaaS bundle-patch SDK (not served): unzips with an entry record and zips from one.
package com.alipay.mpaas.bundle.zip;

import android.os.RemoteException;

import com.alipay.mpaas.bundle.record.ZipFileRecord;

import java.io.File;
import java.io.IOException;

public interface ZipFileOperator {
    ZipFileRecord unzip(File zipFile, File targetFile) throws RemoteException, IOException;

    void zip(File sourceFile, ZipFileRecord zipFileRecord, File targetFile) throws IOException;

    boolean isZipFile(File zipFile);
}
