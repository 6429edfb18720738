// Stand-in for YImagePicker (com.ypx.imagepicker, JitPack/JCenter only, not served): builds a gallery pick (pick) or a
// one-image pick that is cropped (crop).
package com.ypx.imagepicker.builder;

import android.app.Activity;

import com.ypx.imagepicker.activity.multi.MultiImagePickerActivity;
import com.ypx.imagepicker.bean.MimeType;
import com.ypx.imagepicker.bean.PickerError;
import com.ypx.imagepicker.bean.SelectMode;
import com.ypx.imagepicker.bean.selectconfig.MultiSelectConfig;
import com.ypx.imagepicker.data.OnImagePickCompleteListener;
import com.ypx.imagepicker.helper.PickerErrorExecutor;
import com.ypx.imagepicker.presenter.IPickerPresenter;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

public class MultiPickerBuilder {
    static final String TIP_MIME_TYPES_EMPTY = "没有可以加载的文件类型";

    private final MultiSelectConfig selectConfig = new MultiSelectConfig();
    private final IPickerPresenter presenter;

    public MultiPickerBuilder(IPickerPresenter presenter) {
        this.presenter = presenter;
    }

    public MultiPickerBuilder mimeTypes(Set<MimeType> mimeTypes) {
        if (mimeTypes != null && !mimeTypes.isEmpty()) selectConfig.setMimeTypes(mimeTypes);
        return this;
    }

    public MultiPickerBuilder mimeTypes(MimeType... mimeTypes) {
        return mimeTypes.length == 0 ? this : mimeTypes(EnumSet.copyOf(Arrays.asList(mimeTypes)));
    }

    public MultiPickerBuilder filterMimeTypes(Set<MimeType> mimeTypes) {
        if (mimeTypes != null) selectConfig.getMimeTypes().removeAll(mimeTypes);
        return this;
    }

    public MultiPickerBuilder filterMimeTypes(MimeType... mimeTypes) {
        return filterMimeTypes(EnumSet.copyOf(Arrays.asList(mimeTypes)));
    }

    public MultiPickerBuilder setMaxCount(int maxCount) {
        selectConfig.setMaxCount(maxCount);
        return this;
    }

    public MultiPickerBuilder setSelectMode(int selectMode) {
        selectConfig.setSelectMode(selectMode);
        return this;
    }

    public MultiPickerBuilder setPreview(boolean preview) {
        selectConfig.setPreview(preview);
        return this;
    }

    public MultiPickerBuilder setPreviewVideo(boolean preview) {
        selectConfig.setCanPreviewVideo(preview);
        return this;
    }

    public MultiPickerBuilder setVideoSinglePick(boolean singlePick) {
        selectConfig.setVideoSinglePick(singlePick);
        return this;
    }

    public MultiPickerBuilder setSinglePickImageOrVideoType(boolean singleType) {
        selectConfig.setSinglePickImageOrVideoType(singleType);
        return this;
    }

    public MultiPickerBuilder setSinglePickWithAutoComplete(boolean autoComplete) {
        selectConfig.setSinglePickAutoComplete(autoComplete);
        return this;
    }

    public MultiPickerBuilder setCropRatio(int x, int y) {
        selectConfig.setCropRatio(x, y);
        return this;
    }

    public MultiPickerBuilder cropRectMinMargin(int margin) {
        selectConfig.setCropRectMargin(margin);
        return this;
    }

    public MultiPickerBuilder cropStyle(int style) {
        selectConfig.setCropStyle(style);
        return this;
    }

    public MultiPickerBuilder cropGapBackgroundColor(int color) {
        selectConfig.setCropGapBackgroundColor(color);
        return this;
    }

    public MultiPickerBuilder cropAsCircle() {
        selectConfig.setCircle(true);
        return this;
    }

    public MultiPickerBuilder cropSaveInDCIM(boolean saveInDCIM) {
        selectConfig.saveInDCIM(saveInDCIM);
        return this;
    }

    public void pick(Activity activity, OnImagePickCompleteListener listener) {
        selectConfig.setShowVideo(false);
        selectConfig.setShowImage(false);
        for (MimeType type : selectConfig.getMimeTypes()) {
            if (MimeType.ofVideo().contains(type)) selectConfig.setShowVideo(true);
            if (MimeType.ofImage().contains(type)) selectConfig.setShowImage(true);
        }
        start(activity, listener);
    }

    public void crop(Activity activity, OnImagePickCompleteListener listener) {
        selectConfig.setMaxCount(1);
        filterMimeTypes(MimeType.ofVideo());
        selectConfig.setSinglePickAutoComplete(true);
        selectConfig.setPreview(false);
        selectConfig.setSelectMode(SelectMode.MODE_CROP);
        if (selectConfig.isCircle()) selectConfig.setCropRatio(1, 1);
        start(activity, listener);
    }

    private void start(Activity activity, OnImagePickCompleteListener listener) {
        if (selectConfig.getMimeTypes().isEmpty()) {
            PickerErrorExecutor.executeError(listener, PickerError.MIMETYPES_EMPTY.getCode());
            presenter.tip(activity, TIP_MIME_TYPES_EMPTY);
            return;
        }
        MultiImagePickerActivity.intent(activity, selectConfig, presenter, listener);
    }
}
