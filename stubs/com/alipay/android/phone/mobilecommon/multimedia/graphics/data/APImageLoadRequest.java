// Stand-in for the mPaaS multimedia SDK (not served): what to load into which view.
package com.alipay.android.phone.mobilecommon.multimedia.graphics.data;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.alipay.android.phone.mobilecommon.multimedia.graphics.APImageDownLoadCallback;

public class APImageLoadRequest {
    public ImageView imageView;
    public int width, height;
    public String path;
    public Drawable defaultDrawable;
    public String businessId;
    public APImageDownLoadCallback callback;
    public String bizType;

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }
}
