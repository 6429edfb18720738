// Stand-in for Glide (the served AAR needs AndroidX at run time, which this build only has as
// stand-ins): loads a drawable for a view synchronously, at the requested size, through the given
// bitmap transformations, and hands the result to the target.
package com.bumptech.glide;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public class Glide {
    private static final Glide INSTANCE = new Glide();
    private final BitmapPool bitmapPool = new BitmapPool();

    public static Glide get(Context context) {
        return INSTANCE;
    }

    public static RequestManager with(View view) {
        return new RequestManager(view.getContext());
    }

    public BitmapPool getBitmapPool() {
        return bitmapPool;
    }
}
