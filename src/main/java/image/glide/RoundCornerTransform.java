/*
 * A Glide bitmap transformation that takes a centered crop of the source at the output's aspect
 * ratio, at source resolution, and draws it into an ARGB_8888 bitmap clipped to a rounded
 * rectangle. Corner radii are given in output pixels and scaled by crop height over output height,
 * because the result keeps the crop's size rather than the output size. The result bitmap comes
 * from the shared Glide pool and is returned wrapped with that pool.
 */
package image.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.security.MessageDigest;

public class RoundCornerTransform implements Transformation<Bitmap> {
    /**
     * Taken from Glide at construction; it supplies the result bitmap and is passed with it to the
     * returned resource.
     */
    public BitmapPool bitmapPool;
    public float topLeft, bottomLeft, topRight, bottomRight;

    public RoundCornerTransform(Context context, float topLeft, float bottomLeft,
                                float topRight, float bottomRight) {
        bitmapPool = Glide.get(context).getBitmapPool();
        this.topLeft = topLeft;
        this.bottomLeft = bottomLeft;
        this.topRight = topRight;
        this.bottomRight = bottomRight;

    }

    // Center-crops the source to the output aspect ratio and rounds each corner.
    @Override
    public Resource<Bitmap> transform(Context context, Resource<Bitmap> resource,
                                      int outWidth, int outHeight) {
        Bitmap bitmap = resource.get();
        int width, height;
        // For a wide output such as 200x100 from a 1000x800 source, the crop is 1000x500. From a
        // 1000x400 source, 500 is too tall, so the crop becomes 800x400.
        if (outWidth > outHeight) {
            float heightScale = (float) outHeight / (float) outWidth;
            width = bitmap.getWidth();
            height = (int) (bitmap.getWidth() * heightScale);
            if (height > bitmap.getHeight()) {
                height = bitmap.getHeight();
                width = (int) (bitmap.getHeight() * ((float) outWidth / (float) outHeight));
            }
        } else if (outWidth < outHeight) {
            // Mirrors the wide case: the full height is used first, and the width is capped to the
            // source width if it overflows.
            float widthScale = (float) outWidth / (float) outHeight;
            width = (int) (bitmap.getHeight() * widthScale);
            height = bitmap.getHeight();
            if (width > bitmap.getWidth()) {
                width = bitmap.getWidth();
                height = (int) (bitmap.getWidth() * ((float) outHeight / (float) outWidth));
            }
        } else {
            // A square output takes the shorter source side for both sides.
            width = Math.min(bitmap.getWidth(), bitmap.getHeight());
            height = width;
        }
        // For example, a radius of 20 with a crop height of 500 and an output height of 100
        // becomes 100 in crop pixels.
        float topLeft = this.topLeft * height / outHeight;
        float bottomLeft = this.bottomLeft * height / outHeight;
        float topRight = this.topRight * height / outHeight;
        float bottomRight = this.bottomRight * height / outHeight;
        // The request is for the crop size, not the output size.
        Bitmap resultBitmap = bitmapPool.get(width, height, Bitmap.Config.ARGB_8888);
        if (resultBitmap == null) {
            resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        //初始化画布
        Canvas canvas = new Canvas(resultBitmap);
        //初始化画笔
        Paint paint = new Paint();
        // CLAMP repeats edge pixels if the shader is sampled outside the source.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Halves of the leftover margins, so 1000x400 cropped to 800x400 gives dleft 100 and dtop
        // 0.
        int dleft = (bitmap.getWidth() - width) / 2;
        int dtop = (bitmap.getHeight() - height) / 2;
        if (dleft != 0 || dtop != 0) {
            Matrix matrix = new Matrix();
            // Shifts the source so that the centered crop region lines up with the result's
            // origin.
            matrix.setTranslate(-dleft, -dtop);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        //抗锯齿
        paint.setAntiAlias(true);
        // The rectangle covers the whole result bitmap.
        RectF rectF = new RectF(0f, 0f, canvas.getWidth(), canvas.getHeight());
        // addRoundRect reads four corners clockwise from top-left, each as an x and then a y
        // radius, so every corner here is circular.
        float[] radii = {
                topLeft, topLeft,
                topRight, topRight,
                bottomRight, bottomRight,
                bottomLeft, bottomLeft
        };
        Path path = new Path();
        path.addRoundRect(rectF, radii, Path.Direction.CW);
        // Only the area inside the rounded path is painted; pixels outside it are left as they
        // are.
        canvas.drawPath(path, paint);
        // Wrapped with the pool so the bitmap can go back to it when the resource is released.
        return BitmapResource.obtain(resultBitmap, bitmapPool);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }
}
