// Stand-in for the mPaaS dynamic-release SDK (not served): one fetch, its trace id and its downloads.
package com.alipay.android.phone.mobilecommon.dynamicrelease.processor;

import com.alipay.mobile.common.transport.download.DownloadRequest;

import java.util.ArrayList;
import java.util.List;

public class FetchRequest {
    public String traceId;
    public final List<DownloadRequest> downloadRequests = new ArrayList<>();

    public FetchRequest(String traceId) {
        this.traceId = traceId;
    }

    public void addDownloadRequest(DownloadRequest request) {
        downloadRequests.add(request);
    }
}
