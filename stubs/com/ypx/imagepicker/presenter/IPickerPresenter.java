// Stand-in for YImagePicker (com.ypx.imagepicker, JitPack/JCenter only, not served): what the app supplies to a picker:
// thumbnails and tips.
package com.ypx.imagepicker.presenter;

import android.content.Context;
import android.view.View;

import com.ypx.imagepicker.bean.ImageItem;

import java.io.Serializable;

public interface IPickerPresenter extends Serializable {

    void displayImage(View view, ImageItem item, int size, boolean isThumbnail);

    void tip(Context context, String msg);

    void overMaxCountTip(Context context, int maxCount);
}
