// Stand-in for the mPaaS dynamic-release SDK (not served): a fetch that can't go on.
package com.alipay.android.phone.mobilecommon.dynamicrelease.processor.download;

public class DynamicReleaseException extends RuntimeException {
    public DynamicReleaseException(String message) {
        super(message);
    }

    public DynamicReleaseException(Throwable cause) {
        super(cause);
    }
}
