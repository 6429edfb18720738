/*
 * Fetches playback details for a PlayVideoInfo from the online UPS service and reports at most one
 * outcome to the caller's Callback. requestVideoInfo builds an SdkVideoInfo from the play info,
 * configures an OnlineVideoRequest and starts it. Three paths then race to deliver: the request's
 * success, its error and, for preloads, a two-second timer on the main thread. The shared
 * callbackDone flag lets only the first of them through, and cancel suppresses whatever is
 * delivered after it.
 */
package com.youku.playerservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.youku.player.util.Logger;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.data.request.OnVideoRequestListener;
import com.youku.playerservice.data.request.OnlineVideoRequest;
import com.youku.playerservice.error.VideoRequestError;
import com.youku.playerservice.statistics.PlayTimeTrack;
import com.youku.playerservice.util.UpsSwitch;

import java.util.Map;

public class UpsVideoInfoRequest implements VideoInfoRequest {
    public PlayerConfig config;
    public Context context;
    /**
     * Set only by cancel and never cleared in this class, so one cancel silences every later
     * delivery from this instance.
     */
    public boolean canceled;
    /**
     * Shared by the success, error and timer paths; the first path to see it false sets it, and
     * the later ones do nothing.
     */
    public boolean callbackDone = false;

    /**
     * Bound to the main looper, so the preload timer runs on the main thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public boolean withSubtitle = false;
    public PlayTimeTrack timeTrack;
    public PlayVideoInfo playInfo;

    public UpsVideoInfoRequest(Context context, PlayerConfig config, PlayTimeTrack timeTrack) {
        this.context = context;
        this.timeTrack = timeTrack;
        this.config = config;
    }

    @Override
    public final void requestVideoInfo(PlayVideoInfo playInfo, final Callback callback) {
        this.playInfo = playInfo;
        final OnlineVideoRequest request = new OnlineVideoRequest(context, config, timeTrack);
        request.setWithSubtitle(withSubtitle);
        final SdkVideoInfo videoInfo = new SdkVideoInfo(playInfo);
        // Without a context the UPS v2 switch is not consulted, and neither useUpsV2 nor
        // setCompress is called.
        if (context != null && UpsSwitch.getUseUpsV2()) {
            Logger.d("UpsVideoInfoRequest", "use ups v2");
            videoInfo.useUpsV2();
            boolean useCompressV2 = UpsSwitch.shouldCompress(context);
            videoInfo.setCompress(useCompressV2);
        }
        videoInfo.resetPreferredStream();
        // Reset before the request starts so this call's first result can be delivered, even if
        // the instance was used before; an earlier call's preload timer is removed with it.
        mainHandler.removeCallbacksAndMessages(null);
        callbackDone = false;
        Map<String, String> params = playInfo.headers;
        // When skipHeaders is set, playInfo.headers is not handed to the request.
        if (!playInfo.skipHeaders) {
            request.setExtraParams(params);
        }
        request.getVideoUrl(videoInfo, "normal_load", new OnVideoRequestListener() {

            @Override
            public final void onSuccess(final SdkVideoInfo videoInfo) {
                if (!callbackDone) {
                    callbackDone = true;
                    UpsVideoInfoRequest.this.deliverInfo(videoInfo, callback);
                }
            }

            @Override
            public final void onError(final VideoRequestError error) {
                if (!callbackDone) {
                    callbackDone = true;
                    UpsVideoInfoRequest.this.deliverError(error, callback);
                }
            }
        });
        // When preloading, answer with a bare info after two seconds unless the request finished first
        if (playInfo.isPreload()) {
            // The timer is removed only by a later call. Once a result has been delivered, the
            // callbackDone check turns it into a no-op. The fallback info comes from playInfo with
            // only the show title set.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    if (!callbackDone) {
                        callbackDone = true;
                        final SdkVideoInfo info = new SdkVideoInfo(playInfo);
                        info.setVideoTitle(UpsVideoInfoRequest.this.playInfo.getShowTitle());
                        UpsVideoInfoRequest.this.deliverInfo(info, callback);
                    }
                }
            }, 2000);
        }
    }

    /**
     * The cancel check happens at delivery time, so a result that arrives after cancel is dropped,
     * even though it has already set callbackDone.
     */
    public final void deliverInfo(SdkVideoInfo info, final Callback callback) {
        if (!isCanceled()) {
            callback.onSuccess(info);
        }
    }

    public final void deliverError(final VideoRequestError error, final Callback callback) {
        // The failure is logged before the cancel check, so it is logged even when the callback is
        // skipped.
        Logger.e("UpsVideoInfoRequest", "OnlineVideoRequest 播放信息获取失败");
        if (isCanceled()) {
            Logger.d("UpsVideoInfoRequest", "playRequest isCanceled, return ");
            return;
        }
        callback.onFailure(error);
    }

    private boolean isCanceled() {
        return canceled;
    }

    @Override
    public final void cancel() {
        canceled = true;
    }

}
