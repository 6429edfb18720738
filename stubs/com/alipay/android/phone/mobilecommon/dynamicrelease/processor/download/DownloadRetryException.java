// Stand-in for the mPaaS dynamic-release SDK (not served): a download to try again later.
package com.alipay.android.phone.mobilecommon.dynamicrelease.processor.download;

import java.io.IOException;

public class DownloadRetryException extends IOException {
    public DownloadRetryException(String message) {
        super(message);
    }
}
