// Stand-in for mPaaS transport (not served): a file download, its url and target path.
package com.alipay.mobile.common.transport.download;

import com.alipay.mobile.common.transport.TransportCallback;

public class DownloadRequest {
    final String url;
    String path;
    boolean onlyWifi;
    TransportCallback callback;

    public DownloadRequest(String url) {
        this.url = url;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setOnlyWifiRequest(boolean onlyWifi) {
        this.onlyWifi = onlyWifi;
    }

    public void setTransportCallback(TransportCallback callback) {
        this.callback = callback;
    }
}
