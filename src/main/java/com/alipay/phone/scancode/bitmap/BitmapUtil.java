/*
 * Decodes an image from a content URI into a Bitmap, returning null instead of throwing when the
 * stream cannot be opened or decoded.
 */
package com.alipay.phone.scancode.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.alipay.mobile.common.logging.api.LoggerFactory;

import java.io.InputStream;

/**
 * Bitmap工具类
 */
public final class BitmapUtil {
   public static String TAG = "BitmapUtil";

   /**
    * 通过uri获取bitmap
    */
   public static Bitmap uriToBitmap(Context context, Uri uri) {
      Bitmap bitmap = null;

      try {
         // Returns null when the resolver gives no stream or an exception is logged; decodeStream
         // itself returns null for data it cannot decode.
         InputStream is = context.getContentResolver().openInputStream(uri);
         if(is != null) {
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
         }
      } catch (Exception e) {
         LoggerFactory.getTraceLogger().error(TAG, "uri2Bitmap: Exception " + e.getMessage());
      }

      return bitmap;
   }
}
