// Stand-in for mPaaS Nebula H5 container (not served): progress and end of an H5 package download.
package com.alipay.mobile.nebula.appcenter.download;

public abstract class H5DownloadCallback {

    public void onProgress(H5DownloadRequest request, int progress) {
    }

    public void onFailed(H5DownloadRequest request, int statusCode, String msg) {
    }

    public void onFinish(H5DownloadRequest request, String oldVersion) {
    }
}
