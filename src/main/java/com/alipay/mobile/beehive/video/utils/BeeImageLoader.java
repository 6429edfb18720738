/*
 * Fetches placeholder images, frames keyed by an id, and first frames of videos through the
 * multimedia image service that the launcher's micro-application context provides. Placeholders go
 * straight into an ImageView once it has a size. Id-keyed frames are captured by a custom
 * displayer that turns the displayed drawable into a Bitmap. Video frames come from a local path
 * or URL, or from a CDN address first resolved through the player service's UPS request; they are
 * read on an IO executor with MediaMetadataRetriever behind a disk cache keyed by a source id.
 * Results and errors return through ILoadListener.
 */
package com.alipay.mobile.beehive.video.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.alipay.android.phone.mobilecommon.multimedia.api.MultimediaImageService;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.APDisplayer;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.APImageDownLoadCallback;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APCacheBitmapReq;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageDownloadRsp;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageLoadRequest;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.CacheImageOptions;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.load.DisplayImageOptions;
import com.alipay.mobile.beehive.utils.LogUtils;
import com.alipay.mobile.beehive.utils.MicroServiceUtil;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.service.common.TaskScheduleService;
import com.youku.playerservice.PlayVideoInfo;
import com.youku.playerservice.PlayerConfig;
import com.youku.playerservice.UpsVideoInfoRequest;
import com.youku.playerservice.VideoInfoRequest;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.error.VideoRequestError;
import com.youku.playerservice.statistics.PlayTimeTrack;
import com.youku.playerservice.util.concurrent.Callable;

import java.io.IOException;
import java.util.HashMap;

public class BeeImageLoader {
    private final String TAG = "[VideoInfoPlugin]BeeImageLoader";

    /**
     * Filled by the constructor's lookup. loadFrameFromJungleId and extractVideoFrame read this
     * field directly rather than through getImageService, so they rely on that first lookup having
     * succeeded.
     */
    public MultimediaImageService imageService;
    /**
     * Sent with placeholder requests. loadBitmapFromUrl has a parameter with the same name that
     * shadows this field and is used there as the video id.
     */
    public String businessId;

    public BeeImageLoader(String businessId) {
        this.businessId = businessId;
        // Called here so the service is already stored before any method reads the field directly.
        getImageService();
    }

    /**
     * Looks the service up lazily and stores it. While the field is still null, each call repeats
     * the lookup.
     */
    private MultimediaImageService getImageService() {
        if (imageService == null) {
            imageService = LauncherApplicationAgent
                    .getInstance().getMicroApplicationContext()
                    .getExtServiceByInterface(MultimediaImageService.class.getName());
        }
        return imageService;
    }

    /**
     * Loads at once if the view already has a positive width and height. Otherwise it waits for
     * the first pre-draw, so the request can carry the measured size.
     */
    public final void showPlaceHolder(final ImageView imageView, final String placeHolderIdStr, final Drawable defaultDrawable) {
        if (imageView.getWidth() > 0 && imageView.getHeight() > 0) {
            LogUtils.logDebug(TAG, "loadPlaceHolder, call loadPlaceHolder directly");
            loadPlaceHolder(imageView, placeHolderIdStr, defaultDrawable);
        } else {
            LogUtils.logDebug(TAG, "loadPlaceHolder, add TreeObserver");
            imageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removing the listener first makes the deferred load run once, not on every
                    // frame.
                    imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                    LogUtils.logDebug(TAG, "loadPlaceHolder, onPreDraw, call loadPlaceHolder now");
                    loadPlaceHolder(imageView, placeHolderIdStr, defaultDrawable);
                    // Returning false cancels this drawing pass. The view is drawn on a later
                    // pass, after the load has started.
                    return false;
                }
            });
        }
    }

    /**
     * Builds one image request bound to the view and hands it to the service, which fills the view
     * itself. The callback below only logs progress.
     */
    private void loadPlaceHolder(ImageView imageView, String placeHolderIdStr, Drawable defaultDrawable) {
        LogUtils.logDebug(TAG, "loadPlaceHolder, placeHolderId=" + placeHolderIdStr);

        APImageLoadRequest apImageLoadRequest = new APImageLoadRequest();
        apImageLoadRequest.imageView = imageView;
        // Size hints are set only when both sides are positive. A view that is still 0x0 leaves
        // the request's width and height at their defaults.
        if (imageView != null && imageView.getWidth() > 0 && imageView.getHeight() > 0) {
            LogUtils.logDebug(TAG, "loadPlaceHolder, view dimension=" + imageView.getWidth() + "x" + imageView.getHeight());
            apImageLoadRequest.width = imageView.getWidth();
            apImageLoadRequest.height = imageView.getHeight();
        }
        // The placeholder id string is passed as the path for the service to resolve.
        // defaultDrawable is what the request carries as its default image.
        apImageLoadRequest.path = placeHolderIdStr;
        apImageLoadRequest.defaultDrawable = defaultDrawable;
        apImageLoadRequest.businessId = businessId;
        apImageLoadRequest.setBizType("beehive");
        apImageLoadRequest.callback = new APImageDownLoadCallback() {
            @Override
            public void onProcess(String url, int percent) {
                LogUtils.logDebug(TAG, "loadPlaceHolder, onProcess, percent=" + percent);
            }

            @Override
            public void onSucc(APImageDownloadRsp apImageDownloadRsp) {
                LogUtils.logDebug(TAG, "loadPlaceHolder, onSucc, rsp=" + apImageDownloadRsp);
            }

            @Override
            public void onError(APImageDownloadRsp apImageDownloadRsp, Exception e) {
                LogUtils.logErrorWithThrowable(TAG, "loadPlaceHolder, onError, rsp=" + apImageDownloadRsp, e);
            }
        };
        getImageService().loadImage(apImageLoadRequest, businessId);
    }

    /**
     * No view is passed to the service. The result is caught by a custom APDisplayer, which draws
     * the delivered drawable into a new Bitmap and reports it under jungleId. Failures reported by
     * the service go out through the callback's onError instead.
     */
    public final void loadFrameFromJungleId(final String jungleId, final ILoadListener listener) {
        APDisplayer apDisplayer = new APDisplayer() {
            @Override
            public void display(View imageView, Drawable drawable, String imageUrl) {
                LogUtils.logError(TAG, "loadFrameFromJungleId, in display");
                // A null drawable returns without calling the listener, so the caller gets neither
                // success nor failure.
                if (drawable != null) {
                    try {
                        Bitmap bitmap = null;
                        //获取图片宽度
                        int width = drawable.getIntrinsicWidth();
                        //获取图片高度
                        int height = drawable.getIntrinsicHeight();
                        LogUtils.logError(TAG, "loadFrameFromJungleId, in display, dimension=" + width + "x" + height);
                        //获取图片颜色设置
                        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
                        //创建一个bitmap
                        bitmap = Bitmap.createBitmap(width, height, config);
                        //创建一个bitmap画布
                        Canvas canvas = new Canvas(bitmap);
                        //将drawable 内容画到画布中
                        drawable.setBounds(0, 0, width, height);
                        drawable.draw(canvas);

                        if (null != bitmap) {
                            LogUtils.logWarn(TAG, "loadFrameFromJungleId, bitmap size=" + bitmap.getWidth() + "x" + bitmap.getHeight());
                            if (listener != null) {
                                listener.onLoadSucceeded(jungleId, bitmap);
                            }
                        } else {
                            if (listener != null) {
                                listener.onLoadFailed(-100, null);
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.logException(TAG, e);
                        if (listener != null) {
                            listener.onLoadFailed(-100, null);
                        }
                    }
                }

            }
        };

        DisplayImageOptions options = new DisplayImageOptions.Builder().displayer(apDisplayer).build();
        // onSucc only logs here, because success is already delivered from the displayer.
        imageService.loadCustomImage(jungleId, null, options, new APImageDownLoadCallback() {
            @Override
            public void onProcess(String url, int percent) {
            }

            @Override
            public void onSucc(APImageDownloadRsp apImageDownloadRsp) {
                LogUtils.logDebug(TAG, "loadFrameFromJungleId, loadCustomImage, onSucc");
            }

            @Override
            public void onError(APImageDownloadRsp apImageDownloadRsp, Exception e) {
                LogUtils.logDebug(TAG, "loadFrameFromJungleId, loadCustomImage, onError");
                if (listener != null) {
                    // The error code is read from the response's return message, so it is the
                    // service's own code rather than one of this class's negative codes.
                    listener.onLoadFailed(apImageDownloadRsp.getRetmsg().getCode().value(), e);
                }
            }
        }, "beevideo");
    }

    /**
     * 直接加载
     */
    public final void loadBitmapFromUrlOrLocalPath(String url, final ILoadListener listener) {
        // The URL or path is both the source to read and the cache key, so the same string finds
        // the frame cached on the next call.
        realLoadBitmap(url, url, listener);
    }


    /**
     * 异步加载
     */
    public final void loadBitmapFromUrl(final Context currentActivityContext,final String businessId,
                                  final String commonParamSignature,final ILoadListener listener) {

        // Takes two IO hops. The first task resolves a CDN address. On success, realLoadBitmap
        // schedules a second task to read the frame. The incoming businessId is used as the video
        // id and becomes the cache key, in place of the CDN address.
        TaskScheduleService ts = MicroServiceUtil.getService(TaskScheduleService.class);
        if (ts != null) {
            ts.acquireExecutor(TaskScheduleService.ScheduleType.IO).execute(new Runnable() {
                public void run() {
                    requestVideoUrl(currentActivityContext, businessId, commonParamSignature, new IRequestListener() {
                        @Override
                        public void onRequestSucceeded(String videoId, String cdnUrl) {
                            realLoadBitmap(cdnUrl, videoId, listener);
                        }

                        @Override
                        public void onRequestFailed(int error) {
                            if (listener != null) {
                                listener.onLoadFailed(error, null);
                            }
                        }
                    });
                }
            });
        } else {
            listener.onLoadFailed(-100, null);
        }
    }

    /**
     * Returns the host package's versionName. Any exception during the lookup yields an empty
     * string.
     */
    public static String getAppVersion() {
        try {
            Application app = LauncherApplicationAgent.getInstance().getApplicationContext();
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Asks the player service for the video's stream info and reports the first segment's primary
     * URL. All failures map to -100, except the error code carried by the service's own failure.
     */
    private void requestVideoUrl(final Context currentActivityContext,final String videoId,
                                 String commonParamsSignature, final IRequestListener listener) {

        PlayVideoInfo playVideoInfo = new PlayVideoInfo();
        playVideoInfo.setVideoId(videoId);

        // 调用playerservice，请求ups地址
        String platform = getAppVersion();
        // Built as "AlipayPlayerSdk;<versionName>;Android;<OS release>;<device model>". An empty
        // versionName leaves an empty field between the semicolons.
        String clientName = "AlipayPlayerSdk;" + platform + ";Android;" + Build.VERSION.RELEASE + ";" + Build.MODEL;

        PlayerConfig playerConfig = new PlayerConfig().setPid("01010112")
                .setClientId(clientName).setPlatform(platform).setTokenProvider(new Callable<String>() {
                    @Override
                    public String call(String name) {
                        return "";
                    }
                });
        // setPid is called a second time only when a signature is present. Otherwise only the pid
        // set in the chain is applied.
        if (!TextUtils.isEmpty(commonParamsSignature))
            playerConfig.setPid(commonParamsSignature);

        UpsVideoInfoRequest upsVideoInfoRequest = new UpsVideoInfoRequest(currentActivityContext, playerConfig, new PlayTimeTrack());
        upsVideoInfoRequest.requestVideoInfo(playVideoInfo, new VideoInfoRequest.Callback() {
            @Override
            public void onSuccess(SdkVideoInfo sdkVideoInfo) {

                LogUtils.logDebug(TAG, "loadBitmapFromUrlOrLocalPath, do ups onSuccess");

                // A CDN address is taken only when there is info, a current bit stream, and at
                // least one segment. Only segment 0 is used.
                if (sdkVideoInfo != null && sdkVideoInfo.getCurrentBitStream() != null &&
                        sdkVideoInfo.getCurrentBitStream().getSegments() != null &&
                        sdkVideoInfo.getCurrentBitStream().getSegments().size() > 0) {
                    String cdnUrl = sdkVideoInfo.getCurrentBitStream().getSegments().get(0).getPrimaryUrl();
                    LogUtils.logDebug(TAG, "loadBitmapFromUrlOrLocalPath, cdnUrl="+cdnUrl);

                    if(listener!=null && !TextUtils.isEmpty(cdnUrl)){
                        listener.onRequestSucceeded(videoId, cdnUrl);
                    }else
                        listener.onRequestFailed(-100);
                } else
                    listener.onRequestFailed(-100);
            }

            @Override
            public void onFailure(VideoRequestError videoRequestError) {
                // When the error object is null, no callback is made at all.
                if (listener != null && videoRequestError != null) {
                    listener.onRequestFailed(videoRequestError.getErrorCode());
                }
            }
        });
    }

    /**
     * Runs extraction on an IO executor and maps outcomes to codes. A null frame gives -100, an
     * exception escaping extraction gives -101, and no scheduler service gives -102, reported
     * synchronously on the caller's thread.
     */
    private void realLoadBitmap(final String url,final String sourceId, final ILoadListener listener) {
        LogUtils.logDebug(TAG, "realLoadBitmapFromUrlOrLocalPath, key="+sourceId+", path="+url);

        TaskScheduleService ts = MicroServiceUtil.getService(TaskScheduleService.class);
        if (ts != null) {
            ts.acquireExecutor(TaskScheduleService.ScheduleType.IO).execute(new Runnable() {
                public void run() {
                    try {
                        // Retrieval exceptions are caught inside extractVideoFrame and returned as
                        // null. A failed decode on a cache miss therefore arrives here as -100,
                        // not -101.
                        Bitmap bitmap = extractVideoFrame(url, sourceId);
                        if (bitmap != null) {
                            LogUtils.logDebug(TAG, "loadBitmapFromUrlOrLocalPath, bitmap size="+bitmap.getWidth()+"x"+bitmap.getHeight());
                            // The success callback receives sourceId, the key the frame is cached under.
                            if (listener != null)
                                listener.onLoadSucceeded(sourceId, bitmap);
                        } else {
                            if (listener != null)
                                listener.onLoadFailed(-100, null);
                        }
                    } catch (Exception e) {
                        LogUtils.logException(TAG, e);
                        if (listener != null) {
                            listener.onLoadFailed(-101, e);
                        }
                    }
                }
            });
        } else {
            LogUtils.logError(TAG, "loadBitmapFromUrlOrLocalPath failed, ts is null!");
            if (listener != null) {
                listener.onLoadFailed(-102, null);
            }
        }
    }

    /**
     * Returns the cached bitmap for key if the image service has one. Otherwise it decodes a frame
     * from path and stores the result on disk under the same key. Decode errors return null.
     */
    private Bitmap extractVideoFrame(String path, String key) throws IOException {
        // 先从缓存中获取，如果有的话就直接返回
        APCacheBitmapReq apCacheBitmapReq = new APCacheBitmapReq(key);
        Bitmap bitmap = imageService.loadCacheBitmap(apCacheBitmapReq);
        if (bitmap != null) {
            LogUtils.logError(TAG, "getVideoFrame, has cache for key=" + key);
            return bitmap;
        }

        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            // The prefix check also matches "https". Such paths use the overload that takes a
            // header map, here empty, which is meant for network sources. Anything else is opened
            // as a local path.
            if (path.startsWith("http")) {
                mediaMetadataRetriever.setDataSource(path, new HashMap<String, String>());
            } else {
                mediaMetadataRetriever.setDataSource(path);
            }

            // Time 0 microseconds with OPTION_PREVIOUS_SYNC selects the sync frame at or before
            // the start, in practice the first keyframe.
            bitmap = mediaMetadataRetriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
            if (bitmap != null) {
                LogUtils.logError(TAG, "getVideoFrame, save bitmap to cache");
                CacheImageOptions cacheImageOptions = new CacheImageOptions();
                // Caching on disk lets a later call with the same key skip the retriever,
                // including across a network fetch.
                cacheImageOptions.setCacheInDisk(true);
                imageService.saveImageCache(bitmap, key, cacheImageOptions, "beevideo");
            }
            return bitmap;
        } catch (IllegalArgumentException e) {
            LogUtils.logException(TAG, e);
            return null;
        } catch (Exception e) {
            LogUtils.logException(TAG, e);
            return null;
        } finally {
            // Release runs on every path, including early null returns. A RuntimeException from
            // release is logged and swallowed, so it cannot replace the returned bitmap.
            try {
                mediaMetadataRetriever.release();
            } catch (RuntimeException e) {
                LogUtils.logException(TAG, e);
            }
        }
    }

    /**
     * Callback for the CDN lookup. Success carries the video id that was passed in, together with
     * the resolved address.
     */
    public interface IRequestListener {
        void onRequestSucceeded(String videoId, String cdnUrl);

        void onRequestFailed(int error);
    }

    /**
     * resultCacheKey is jungleId for id-keyed frames, the URL or path for direct loads, and the
     * video id for loads resolved through the player service.
     */
    public interface ILoadListener {
        void onLoadSucceeded(String resultCacheKey, Bitmap bitmap);

        void onLoadFailed(int error, Exception e);
    }
}
