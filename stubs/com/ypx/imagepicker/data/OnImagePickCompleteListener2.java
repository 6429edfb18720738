// Stand-in for YImagePicker (com.ypx.imagepicker, JitPack/JCenter only, not served): the picked items or why none came.
package com.ypx.imagepicker.data;

import com.ypx.imagepicker.bean.PickerError;

public interface OnImagePickCompleteListener2 extends OnImagePickCompleteListener {
    void onPickFailed(PickerError error);
}
