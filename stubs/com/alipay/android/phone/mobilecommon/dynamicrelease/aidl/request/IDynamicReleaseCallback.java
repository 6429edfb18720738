// Stand-in for the mPaaS dynamic-release SDK (not served): hears a resource's download progress.
package com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request;

public interface IDynamicReleaseCallback {
    void onProgress(String resId, boolean isDiff, int percent);
}
