// Stand-in for YImagePicker (com.ypx.imagepicker, JitPack/JCenter only, not served): the entry calls: a gallery pick
// (withMulti), a camera photo (takePhoto) and a camera photo that is cropped (takePhotoAndCrop).
package com.ypx.imagepicker;

import android.app.Activity;

import com.ypx.imagepicker.activity.multi.MultiImagePickerActivity;
import com.ypx.imagepicker.bean.selectconfig.CropConfig;
import com.ypx.imagepicker.builder.MultiPickerBuilder;
import com.ypx.imagepicker.data.OnImagePickCompleteListener;
import com.ypx.imagepicker.presenter.IPickerPresenter;

public class ImagePicker {

    public static MultiPickerBuilder withMulti(IPickerPresenter presenter) {
        return new MultiPickerBuilder(presenter);
    }

    /** imageName names the photo file (a generated name when null); isCopyInDCIM is not applied here. */
    public static void takePhoto(Activity activity, String imageName, boolean isCopyInDCIM, OnImagePickCompleteListener listener) {
        // The isCopyInDCIM flag is dropped in this stub, whereas YImagePicker copies the taken
        // photo into the DCIM album when it is true.
        MultiImagePickerActivity.takePhoto(activity, imageName, null, listener);
    }

    public static void takePhotoAndCrop(Activity activity, IPickerPresenter presenter, CropConfig cropConfig, OnImagePickCompleteListener listener) {
        MultiImagePickerActivity.takePhoto(activity, null, cropConfig, listener);
    }
}
