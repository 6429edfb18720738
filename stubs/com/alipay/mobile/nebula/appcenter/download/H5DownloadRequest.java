// Stand-in for mPaaS Nebula H5 container (not served): an H5 package download (app and version).
package com.alipay.mobile.nebula.appcenter.download;

public class H5DownloadRequest {

    private final String appId;
    private final String version;

    public H5DownloadRequest(String appId, String version) {
        this.appId = appId;
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return appId + " " + version;
    }
}
