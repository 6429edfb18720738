// Stand-in for Glide (see Glide): draws the source drawable into a bitmap of the override size (its
// own size without one), runs the transformations in order and gives the target a BitmapDrawable.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.request.target.CustomTarget;

import java.util.Arrays;
import java.util.List;

public class RequestBuilder<T> {
    private final Context context;
    private Drawable source;
    private List<Transformation<Bitmap>> transformations = List.of();
    private int width = -1;
    private int height = -1;

    RequestBuilder(Context context) {
        this.context = context;
    }

    public RequestBuilder<T> load(Drawable drawable) {
        this.source = drawable;
        return this;
    }

    @SafeVarargs
    public final RequestBuilder<T> transform(Transformation<Bitmap>... transformations) {
        this.transformations = Arrays.asList(transformations);
        return this;
    }

    public RequestBuilder<T> override(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    @SuppressWarnings("unchecked")
    public void into(CustomTarget<T> target) {
        // Without a load() call, source is null and this line throws a NullPointerException; Glide
        // treats a null model as a failed load and calls the target's onLoadFailed.
        int w = width > 0 ? width : Math.max(1, source.getIntrinsicWidth());
        int h = height > 0 ? height : Math.max(1, source.getIntrinsicHeight());
        int sourceWidth = source.getIntrinsicWidth() > 0 ? source.getIntrinsicWidth() : w;
        int sourceHeight = source.getIntrinsicHeight() > 0 ? source.getIntrinsicHeight() : h;
        Bitmap bitmap = Bitmap.createBitmap(sourceWidth, sourceHeight, Bitmap.Config.ARGB_8888);
        source.setBounds(0, 0, sourceWidth, sourceHeight);
        source.draw(new Canvas(bitmap));
        Resource<Bitmap> resource = BitmapResource.obtain(bitmap, Glide.get(context).getBitmapPool());
        for (Transformation<Bitmap> transformation : transformations) {
            resource = transformation.transform(context, resource, w, h);
        }
        target.onResourceReady((T) new BitmapDrawable(context.getResources(), resource.get()), null);
    }
}
