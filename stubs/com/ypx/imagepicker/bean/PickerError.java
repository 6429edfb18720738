// Stand-in for YImagePicker (com.ypx.imagepicker, JitPack/JCenter only, not served): why a pick ended without a result.
package com.ypx.imagepicker.bean;

public enum PickerError {
    CANCEL(-1),
    MIMETYPES_EMPTY(-2),
    TAKE_PHOTO_FAILED(-3),
    CROP_FAILED(-4);

    private final int code;

    PickerError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static PickerError valueOf(int code) {
        for (PickerError error : values()) {
            if (error.code == code) return error;
        }
        return CANCEL;
    }
}
