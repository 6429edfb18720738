// Stand-in for YImagePicker (com.ypx.imagepicker, JitPack/JCenter only, not served): how a picked or taken photo is cropped.
package com.ypx.imagepicker.bean.selectconfig;

import java.io.Serializable;

public class CropConfig implements Serializable {
    public static final int STYLE_FILL = 1;
    public static final int STYLE_GAP = 2;

    private int cropRatioX = 1;
    private int cropRatioY = 1;
    private boolean isCircle;
    private int cropRectMargin;
    private int cropStyle = STYLE_FILL;
    private int cropGapBackgroundColor;
    private boolean saveInDCIM;

    public void setCropRatio(int x, int y) {
        cropRatioX = x;
        cropRatioY = y;
    }

    public int getCropRatioX() {
        return cropRatioX;
    }

    public int getCropRatioY() {
        return cropRatioY;
    }

    public boolean isCircle() {
        return isCircle;
    }

    public void setCircle(boolean circle) {
        isCircle = circle;
    }

    public int getCropRectMargin() {
        return cropRectMargin;
    }

    public void setCropRectMargin(int margin) {
        cropRectMargin = margin;
    }

    public int getCropStyle() {
        return cropStyle;
    }

    public void setCropStyle(int style) {
        cropStyle = style;
    }

    public int getCropGapBackgroundColor() {
        return cropGapBackgroundColor;
    }

    public void setCropGapBackgroundColor(int color) {
        cropGapBackgroundColor = color;
    }

    public boolean isSaveInDCIM() {
        return saveInDCIM;
    }

    public void saveInDCIM(boolean saveInDCIM) {
        this.saveInDCIM = saveInDCIM;
    }
}
