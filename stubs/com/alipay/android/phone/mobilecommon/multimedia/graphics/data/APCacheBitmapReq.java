// Stand-in for the mPaaS multimedia SDK (not served): a cache lookup by key.
package com.alipay.android.phone.mobilecommon.multimedia.graphics.data;

public class APCacheBitmapReq {
    public final String key;

    public APCacheBitmapReq(String key) {
        this.key = key;
    }
}
