// Stand-in for the mPaaS dynamic-release SDK (not served): the bundle patcher's bspatch, through jbsdiff.
package com.alipay.android.phone.mobilecommon.dynamicrelease.processor.bundle.adapter;

import com.alipay.mobile.common.patch.BasePatcher;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mpaas.bundle.patch.BsPatcher;

import java.io.File;

public class BsPatchAdapter implements BsPatcher {
    @Override
    public boolean patch(File oldFile, File newFile, File patchFile, String entryName, String patchMd5) {
        try {
            return BasePatcher.patcher(newFile.getAbsolutePath(), oldFile.getAbsolutePath(), patchFile.getAbsolutePath(), null, patchMd5);
        } catch (Exception e) {
            LoggerFactory.getTraceLogger().error("DynamicRelease", "bspatch " + entryName, e);
            return false;
        }
    }
}
