// Stand-in for the mPaaS multimedia SDK (not served): how an image is cached.
package com.alipay.android.phone.mobilecommon.multimedia.graphics.data;

public class CacheImageOptions {
    public boolean cacheInDisk;

    public void setCacheInDisk(boolean cacheInDisk) {
        this.cacheInDisk = cacheInDisk;
    }
}
