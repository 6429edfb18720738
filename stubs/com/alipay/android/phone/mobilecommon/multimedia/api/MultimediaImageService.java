// Stand-in for the mPaaS multimedia image service (not served): images from a local path or an http(s)
// url, decoded off the main thread and shown on it; a bitmap cache in memory, also kept on disk when asked.
package com.alipay.android.phone.mobilecommon.multimedia.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.android.phone.mobilecommon.multimedia.graphics.APImageDownLoadCallback;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APCacheBitmapReq;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageDownloadRsp;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageLoadRequest;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.CacheImageOptions;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.load.DisplayImageOptions;
import com.alipay.mobile.framework.service.ext.ExternalService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MultimediaImageService extends ExternalService {
    private final File diskCache;
    private final Map<String, Bitmap> memoryCache = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());

    public MultimediaImageService(File diskCache) {
        this.diskCache = diskCache;
    }

    private Bitmap decode(String path) throws Exception {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            try (InputStream in = new URL(path).openStream()) {
                return BitmapFactory.decodeStream(in);
            }
        }
        return BitmapFactory.decodeFile(path.startsWith("file://") ? path.substring(7) : path);
    }

    private void load(String path, java.util.function.BiConsumer<Bitmap, Exception> done) {
        if (TextUtils.isEmpty(path)) {
            done.accept(null, new IllegalArgumentException("no path"));
            return;
        }
        executor.execute(() -> {
            Bitmap bitmap = null;
            Exception error = null;
            try {
                bitmap = decode(path);
            } catch (Exception e) {
                error = e;
            }
            Bitmap b = bitmap;
            Exception err = error;
            main.post(() -> done.accept(b, err));
        });
    }

    /**
     * The request's width and height are never read, so the bitmap keeps the size it decodes to,
     * and the callback's onProcess is never called. The SDK's service scales the image to the
     * requested size and reports download progress.
     */
    public void loadImage(final APImageLoadRequest request, String business) {
        if (request.defaultDrawable != null && request.imageView != null) {
            request.imageView.setImageDrawable(request.defaultDrawable);
        }
        load(request.path, (bitmap, e) -> {
            if (bitmap != null) {
                if (request.imageView != null) {
                    request.imageView.setImageBitmap(bitmap);
                }
                if (request.callback != null) {
                    request.callback.onSucc(new APImageDownloadRsp(APImageDownloadRsp.RetCode.OK));
                }
            } else if (request.callback != null) {
                request.callback.onError(new APImageDownloadRsp(e instanceof IllegalArgumentException
                        ? APImageDownloadRsp.RetCode.PARAM_ERROR : APImageDownloadRsp.RetCode.DECODE_FAILED), e);
            }
        });
    }

    public void loadCustomImage(final String path, Object view, final DisplayImageOptions options,
                                final APImageDownLoadCallback callback, String business) {
        load(path, (bitmap, e) -> {
            if (bitmap != null) {
                Drawable drawable = new BitmapDrawable(null, bitmap);
                if (options != null && options.displayer != null) {
                    // The displayer gets null for its view, because this stub ignores the view
                    // passed to loadCustomImage; the SDK's service hands that view to the
                    // displayer.
                    options.displayer.display(null, drawable, path);
                }
                if (callback != null) {
                    callback.onSucc(new APImageDownloadRsp(APImageDownloadRsp.RetCode.OK));
                }
            } else if (callback != null) {
                callback.onError(new APImageDownloadRsp(APImageDownloadRsp.RetCode.DECODE_FAILED), e);
            }
        });
    }

    private File diskFile(String key) {
        return new File(diskCache, Integer.toHexString(key.hashCode()) + ".png");
    }

    public Bitmap loadCacheBitmap(APCacheBitmapReq req) {
        Bitmap bitmap = memoryCache.get(req.key);
        if (bitmap == null && diskCache != null && diskFile(req.key).exists()) {
            bitmap = BitmapFactory.decodeFile(diskFile(req.key).getPath());
        }
        return bitmap;
    }

    public void saveImageCache(Bitmap bitmap, String key, CacheImageOptions options, String business) {
        memoryCache.put(key, bitmap);
        if (options != null && options.cacheInDisk && diskCache != null && (diskCache.isDirectory() || diskCache.mkdirs())) {
            try (FileOutputStream out = new FileOutputStream(diskFile(key))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception ignored) {
                // the memory cache still holds it
            }
        }
    }
}
