// Stand-in for the Nebula map embed view (not served): the base of the marker styles, which measure
// and render a marker bitmap from their options.
package com.alipay.mobile.embedview.markerstyle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5Page;

import java.lang.ref.WeakReference;

public abstract class MarkerStyle {

    public interface Callback {
        void call(Bitmap bitmap, int code);
    }

    public final WeakReference<Context> contextRef;
    public final WeakReference<H5Page> pageRef;
    public int width;
    public int height;

    public MarkerStyle(H5Page page, Context context) {
        this.pageRef = new WeakReference<>(page);
        this.contextRef = new WeakReference<>(context);
    }

    public abstract MarkerStyle applyOptions(JSONObject options);

    public abstract boolean measure();

    public abstract void render(Callback callback);

    /** The matrix that scales src onto dst. */
    public static Matrix createScaleMatrix(Rect src, Rect dst) {
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(src), new RectF(dst), Matrix.ScaleToFit.FILL);
        return matrix;
    }
}
