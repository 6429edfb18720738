// Stand-in for Glide (see com.bumptech.glide.Glide): nothing is pooled here, so each bitmap asked
// for is a new, empty one.
package com.bumptech.glide.load.engine.bitmap_recycle;

import android.graphics.Bitmap;

public class BitmapPool {
    public Bitmap get(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }
}
