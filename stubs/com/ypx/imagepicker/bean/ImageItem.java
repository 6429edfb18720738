// Stand-in for YImagePicker (com.ypx.imagepicker, JitPack/JCenter only, not served): one picked image or video.
package com.ypx.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public long id;
    public String mimeType;
    public String path;
    /** The cropped copy, when the pick was a crop. */
    public String cropUrl;
    public long duration;

    public boolean isVideo() {
        return mimeType != null && mimeType.startsWith("video/");
    }
}
