// Stand-in for YImagePicker (com.ypx.imagepicker, JitPack/JCenter only, not served): pick modes.
package com.ypx.imagepicker.bean;

public class SelectMode {
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;
    public static final int MODE_CROP = 3;
}
