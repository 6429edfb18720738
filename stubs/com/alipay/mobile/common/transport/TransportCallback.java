// Stand-in for mPaaS transport (not served): hears a download's progress.
package com.alipay.mobile.common.transport;

import com.alipay.mobile.common.transport.download.DownloadRequest;

public interface TransportCallback {
    void onProgressUpdate(DownloadRequest request, double percent);
}
