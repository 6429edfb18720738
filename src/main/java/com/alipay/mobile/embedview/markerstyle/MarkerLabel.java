/*
 * Renders a marker bitmap: a rounded text bubble with a small pointed tail, plus an optional
 * bitmap stacked below it, with the narrower of the two centered on the wider. The methods are
 * meant to be called as applyOptions, then measure, then render. applyOptions turns the JSON style
 * into pixel sizes, and measure derives the bubble and bitmap dimensions. render paints into a new
 * bitmap of that size.
 */
package com.alipay.mobile.embedview.markerstyle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.antui.utils.DensityUtil;
import com.alipay.mobile.embedview.H5MapUtils;
import com.alipay.mobile.h5container.api.H5Page;

public class MarkerLabel extends MarkerStyle{

    public int borderRadius;

    public int iconWidth;
    public int iconHeight;

    public Bitmap icon;

    public int bgColor;
    public String content;
    public int textColor;
    public int fontSize;
    public Paint paint;
    public int padding;
    public int textWidth;

    /**
     * 空白的1/2
     */
    public int halfFontSize;

    /**
     * 三角形高度
     */
    public int tailHeight;
    /**
     * label高度
     */
    public int labelHeight;

    public MarkerLabel(H5Page h5Page, Context context, Bitmap icon) {
        super(h5Page, context);

        this.icon = icon;
        // A null icon leaves both sizes at zero, so measure and the draw helpers lay out the text
        // alone.
        iconWidth = 0;
        iconHeight = 0;
        if (icon != null) {
            iconWidth = icon.getWidth();
            iconHeight = icon.getHeight();
        }

        this.paint = new Paint();
        this.paint.setTextAlign(Paint.Align.LEFT);
        Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        this.paint.setTypeface(font);
        this.paint.setAntiAlias(true);
        paint.setStrokeWidth(DensityUtil.dip2px(context, 1.5f));
    }

    @Override
    public final MarkerStyle applyOptions(JSONObject options) {
        Context context = this.contextRef.get();
        // If the Context has been released, no field is updated and earlier values (zero on a
        // fresh instance) stay in effect for measure.
        if (context == null) {
            return this;
        }
        content = options.getString("content");
        textColor = H5MapUtils.convertRGBAColor(options.getString("color"));
        // Sizes arrive in dp and are converted to pixels. The defaults are a 14 dp font, a 20 dp
        // corner radius and 10 dp padding.
        fontSize = DensityUtil.dip2px(context, options.containsKey("fontSize") ? options.getFloatValue("fontSize") : 14);
        borderRadius = DensityUtil.dip2px(context, options.containsKey("borderRadius") ? options.getFloatValue("borderRadius") : 20);
        bgColor = H5MapUtils.convertRGBAColor2(options.getString("bgColor"), "#FFFFFFFF");
        padding = DensityUtil.dip2px(context, options.containsKey("padding") ? options.getFloatValue("padding") : 10);
        halfFontSize = fontSize /2;
        tailHeight = DensityUtil.dip2px(context, 4f);

        this.paint.setColor(textColor);
        this.paint.setTextSize(fontSize);

        return this;
    }

    @Override
    public final void render(Callback callback) {
        final Bitmap bitmap = Bitmap.createBitmap(width , height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The text is painted over the bubble fill. The icon lands below the bubble because
        // drawIcon shifts it down by labelHeight.
        drawBubble(canvas);
        drawText(canvas);
        drawIcon(canvas);
        callback.call(bitmap, 0);
    }

    @Override
    public final boolean measure() {
        Rect rect = new Rect();
        paint.getTextBounds(content, 0, content.length(), rect);
        textWidth = padding + rect.width() + padding;
        // At density 1 with a 14 px font, text bounds of 50 x 12 and padding 10 give textWidth 70
        // and labelHeight 7+12+7+4 = 30. Adding a 40 x 40 icon makes the bitmap 70 x 70.
        labelHeight = halfFontSize + rect.height() + halfFontSize + tailHeight;

        width = Math.max(textWidth, iconWidth);
        height = halfFontSize + rect.height() + halfFontSize + tailHeight + iconHeight;
        return true;
    }

    private void drawBubble(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(bgColor);
        paint.setAlpha(255);
        RectF rectF = new RectF();
        rectF.set(0, 0, textWidth , labelHeight - tailHeight);
        // When the icon is wider than the text, the bubble shifts right by half the difference.
        // The tail at textWidth/2 then sits on the bitmap's horizontal center.
        int dx = textWidth >= iconWidth ? 0 : (iconWidth - textWidth)/2;
        int saveCount = canvas.save();
        canvas.translate(dx, 0);

        canvas.drawRoundRect(rectF, borderRadius, borderRadius, paint);

        int cx = textWidth / 2;
        // A square of side 2*tailHeight turned 45 degrees reaches sqrt(2)*tailHeight from its
        // center. Placing the center here puts its lower corner at labelHeight, tailHeight below
        // the bubble body, and hides its upper half inside the fill.
        int cy= labelHeight - (int) (Math.sqrt(2) * tailHeight);
        rectF.set(cx - tailHeight, cy - tailHeight, cx + tailHeight, cy + tailHeight);
        int rotateCount = canvas.save();
        canvas.rotate(45, rectF.centerX(), rectF.centerY());
        canvas.drawRoundRect(rectF, 2, 2, paint);
        canvas.restoreToCount(rotateCount);
        canvas.restoreToCount(saveCount);
    }

    private void drawText(Canvas canvas) {
        Paint.FontMetrics fontMetrics = this.paint.getFontMetrics();
        float top = fontMetrics.top;
        float bottom = fontMetrics.bottom;
        // top is negative and bottom positive, so subtracting their mean from the body's midline
        // gives a baseline that centers the glyph box.
        int ty = (int) (((labelHeight - tailHeight) / 2) - top/2 - bottom/2);
        int dx = textWidth >= iconWidth ? 0 : (iconWidth - textWidth)/2;
        canvas.drawText(content, dx + padding, ty, this.paint);
    }


    private void drawIcon(Canvas canvas) {
        if (icon == null) {
            return;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // In the example above, the 40 px icon moves (70 - 40) / 2 = 15 px right.
        int dx = iconWidth >= textWidth ? 0 : (textWidth - iconWidth)/2;
        int saveCount = canvas.save();
        canvas.translate(dx, labelHeight);
        canvas.drawBitmap(icon, 0, 0, paint);
        canvas.restoreToCount(saveCount);
    }

}
