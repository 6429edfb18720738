/*
 * Builds a marker bitmap in two phases. measure sizes it from the text bounds and fixed dp
 * metrics. render paints the bubble and text at once, then paints each icon onto the same canvas
 * as its load returns. iconCount and loadedCount are shared between render and the load listeners
 * to decide when the bitmap is complete. applyOptions must run before measure, since iconOffset
 * changes the width, and measure must run before render, which reads width, height and
 * bubbleWidth.
 */
package com.alipay.mobile.embedview.markerstyle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.antui.utils.DensityUtil;
import com.alipay.mobile.embedview.H5MapUtils;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.nebula.appcenter.api.H5ContentProvider;

/**
 * Draws a pill-shaped bubble with icon1, text and an optional icon2 that overlaps the left edge.
 * The icons load asynchronously, and the bitmap is handed to the callback only after every
 * requested icon has been drawn, or left out when it could not be loaded or decoded.
 */
public class MarkerStyle1 extends MarkerStyle{

    public String text;
    public String icon1Url;
    public String icon2Url;

    /**
     * iconCount is the number of icon URLs requested in the current render. loadedCount counts
     * listener replies, including those that failed.
     */
    public int iconCount;
    public int loadedCount;

    /**
     * iconOffset is half of rowIconSize when icon2 is set, otherwise 0. It is reserved on both
     * sides, so the bubble and its tail stay centered in the bitmap.
     */
    public int iconOffset;

    public int paddingH;
    public int paddingV;

    /**
     * 距离start距离
     */
    public int gap;
    /**
     * 用于底部气泡的宽度
     */
    public int bubbleWidth;

    /**
     * 图标尺寸
     */
    public int iconSize;
    /**
     * icon2 图标尺寸
     */
    public int rowIconSize;
    /**
     * 文本大小
     */
    public int textSize;
    /**
     * 底部三角形高度
     */
    public int tailHeight;

    public Paint paint;

    public MarkerStyle1(H5Page h5Page, Context context) {
        super(h5Page, context);
        this.iconOffset = 0;
        this.gap = DensityUtil.dip2px(context, 12);
        this.paddingV = DensityUtil.dip2px(context, 5);
        this.paddingH = DensityUtil.dip2px(context, 4);

        this.iconSize = DensityUtil.dip2px(context, 14);
        this.rowIconSize = DensityUtil.dip2px(context, 14);

        this.textSize = DensityUtil.dip2px(context, 12);

        this.tailHeight = DensityUtil.dip2px(context, 4f);

        this.paint = new Paint();
        this.paint.setTextSize(textSize);
        this.paint.setColor(Color.DKGRAY);
        this.paint.setTextAlign(Paint.Align.LEFT);
        Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        this.paint.setTypeface(font);
        this.paint.setAntiAlias(true);
        paint.setStrokeWidth(DensityUtil.dip2px(context, 1.5f));

    }

    @Override
    public final MarkerStyle applyOptions(JSONObject options) {
        this.icon1Url = options.getString("icon1");
        this.text = options.getString("text1");
        this.icon2Url = options.getString("icon2");

        Context context = this.contextRef.get();
        if (context != null) {
            // Only icon2 widens the layout. measure always reserves an iconSize slot for icon1,
            // whether or not its URL is set.
            iconOffset = TextUtils.isEmpty(icon2Url)? 0: rowIconSize/2;
        }
        return this;
    }


    @Override
    public final void render(final Callback callback) {

        // The icon counts are recomputed on each render from the URLs that are currently set.
        iconCount = 0;
        loadedCount = 0;
        iconCount = iconCount + (TextUtils.isEmpty(icon1Url)? 0: 1);
        iconCount = iconCount + (TextUtils.isEmpty(icon2Url)? 0: 1);


        final Bitmap bitmap = Bitmap.createBitmap(width , height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        drawBubble(canvas);
        drawText(canvas);
        // With no icons the callback fires here, before render returns. Otherwise the last
        // listener to reply delivers the bitmap.
        if (iconCount == 0) {
            callback.call(bitmap, 0);
        }

        if (!TextUtils.isEmpty(icon1Url)) {
            H5MapUtils.loadImgFromPkg(pageRef.get(), icon1Url, new H5ContentProvider.ResponseListen() {
                @Override
                public void onGetResponse(WebResourceResponse response) {
                    loadedCount++;
                    // A null response or undecodable data still counts as loaded. A failed icon
                    // therefore leaves an empty slot rather than holding back the callback.
                    Bitmap rawBitmap = response != null ? BitmapFactory.decodeStream(response.getData()) : null;
                    if (rawBitmap != null) {
                        drawLeftIcon(canvas, rawBitmap);
                    }
                    checkAndCallback(callback, bitmap);
                }
            });
        }
        if (!TextUtils.isEmpty(icon2Url)) {
            H5MapUtils.loadImgFromPkg(pageRef.get(), icon2Url, new H5ContentProvider.ResponseListen() {
                @Override
                public void onGetResponse(WebResourceResponse response) {
                    loadedCount++;
                    Bitmap rawBitmap = response != null ? BitmapFactory.decodeStream(response.getData()) : null;
                    if (rawBitmap != null) {
                        drawRightIcon(canvas, rawBitmap);
                    }
                    checkAndCallback(callback, bitmap);
                }
            });
        }


    }

    @Override
    public final boolean measure() {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);

        // At density 1 with icon2 set, iconOffset is 7. Text 40 px wide then gives width
        // 7+12+14+12+40+4+7 = 96, height 5+14+5+4 = 28 and bubbleWidth 82.
        width = iconOffset + gap + iconSize + gap + rect.width() + paddingH + iconOffset;
        height = paddingV + iconSize + paddingV + tailHeight;

        bubbleWidth = width - iconOffset*2;

        return true;
    }


    private void drawLeftIcon(Canvas canvas, Bitmap iconBitmap) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.save();
        canvas.translate(iconOffset + gap, paddingV);
        canvas.drawBitmap(iconBitmap, MarkerStyle.createScaleMatrix(new Rect(0, 0, iconBitmap.getWidth(), iconBitmap.getHeight()), new Rect(0, 0, iconSize, iconSize)), paint);
        canvas.restore();
    }

    private void drawRightIcon(Canvas canvas, Bitmap iconBitmap) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.save();
        int dx = 0;
        // Centers the icon vertically in the bubble body: with height 28 this is (28 - 4 - 14) / 2
        // = 5. At dx 0 the icon spans x 0 to 14, straddling the bubble's left edge at iconOffset
        // 7.
        int dy = (height - tailHeight - rowIconSize) / 2;
        canvas.translate(dx, dy);
        canvas.drawBitmap(iconBitmap, MarkerStyle.createScaleMatrix(new Rect(0, 0, iconBitmap.getWidth(), iconBitmap.getHeight()), new Rect(0, 0, iconSize, iconSize)), paint);
        canvas.restore();
    }

    private void drawText(Canvas canvas) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();

        float top = fontMetrics.top;
        float bottom = fontMetrics.bottom;
        // top is negative and bottom positive, so subtracting their mean from the body's midline
        // gives a baseline that centers the glyph box.
        int ty = (int) (((height - tailHeight) / 2) - top / 2 - bottom / 2);
        canvas.drawText(text, iconOffset + gap + iconSize + paddingH, ty, paint);
    }



    private void drawBubble(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#FBFBFB"));
        paint.setAlpha(255);
        RectF rectF = new RectF();
        rectF.set(0, 0, bubbleWidth, height - tailHeight);

        int saveCount = canvas.save();
        canvas.translate(iconOffset, 0);

        // A radius of half the body height turns both ends into full semicircles.
        float radius = rectF.height()/2;
        canvas.drawRoundRect(rectF, radius, radius, paint);

        int cx = bubbleWidth / 2;
        // The rotated square reaches sqrt(2)*tailHeight from its center, so its lower corner lands
        // at the bitmap bottom, tailHeight below the body. Its upper half stays inside the fill.
        int cy= height - (int) (Math.sqrt(2) * tailHeight);
        rectF.set(cx - tailHeight, cy - tailHeight, cx + tailHeight, cy + tailHeight);
        int rotateCount = canvas.save();
        canvas.rotate(45, rectF.centerX(), rectF.centerY());
        canvas.drawRoundRect(rectF, 2, 2, paint);
        canvas.restoreToCount(rotateCount);
        canvas.restoreToCount(saveCount);
    }

    private void checkAndCallback(Callback callback, Bitmap bitmap) {
        // With two icons, the first reply leaves loadedCount at 1 and does nothing. The second
        // reaches 2 and hands over the finished bitmap.
        if (iconCount <= loadedCount) {
            callback.call(bitmap, 0);
        }
    }

}
