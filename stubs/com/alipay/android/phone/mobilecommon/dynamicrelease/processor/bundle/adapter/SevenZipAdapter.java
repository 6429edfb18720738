// Stand-in for the mPaaS dynamic-release SDK (not served): the bundle patcher's 7-zip operator. 7-zip
// packing is off here, so bundles are unpacked as zips only.
package com.alipay.android.phone.mobilecommon.dynamicrelease.processor.bundle.adapter;

import android.content.Context;

import com.alipay.mpaas.bundle.zip.SevenZipFileOperator;

import java.io.File;
import java.io.IOException;

public class SevenZipAdapter implements SevenZipFileOperator {
    public SevenZipAdapter(Context context) {
    }

    @Override
    public void unzip(File file, File targetDir) throws IOException {
        throw new IOException("7-zip is not enabled: " + file);
    }

    @Override
    public boolean isSevenZipEnabled() {
        return false;
    }
}
