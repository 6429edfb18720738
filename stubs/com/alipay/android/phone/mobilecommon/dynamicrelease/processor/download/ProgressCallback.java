// Stand-in for the mPaaS dynamic-release SDK (not served): hands a download's progress to the caller.
package com.alipay.android.phone.mobilecommon.dynamicrelease.processor.download;

import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request.IDynamicReleaseCallback;
import com.alipay.mobile.common.transport.TransportCallback;
import com.alipay.mobile.common.transport.download.DownloadRequest;

public class ProgressCallback implements TransportCallback {
    private final String resId;
    private final boolean isDiff;
    private final IDynamicReleaseCallback callback;

    public ProgressCallback(String resId, boolean isDiff, IDynamicReleaseCallback callback) {
        this.resId = resId;
        this.isDiff = isDiff;
        this.callback = callback;
    }

    @Override
    public void onProgressUpdate(DownloadRequest request, double percent) {
        if (callback != null) {
            callback.onProgress(resId, isDiff, (int) percent);
        }
    }
}
