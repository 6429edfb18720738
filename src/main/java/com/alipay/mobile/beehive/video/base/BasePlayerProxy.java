/*
 * Base for video players that keeps the playback state in PlayerStateUtils and reports its
 * transitions. init, notifyPlaying, onPlayingState, notifyPaused and notifyStopped each call
 * changeState with a state code (1, 2, 3 and 4; isIdle tests -1) and call the matching
 * stateInfoListener method on the calling thread only when the state actually changed. The same
 * change also posts the new and old state to stateChangedListener on the main thread. Most other
 * methods are empty or constant defaults for subclasses to override, and getFrameSize and
 * getCurrentPosition must be supplied.
 */
package com.alipay.mobile.beehive.video.base;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.alipay.android.phone.mobilecommon.multimedia.api.MultimediaVideoService;
import com.alipay.mobile.beehive.utils.LogUtils;
import com.alipay.mobile.beehive.utils.event.BeeEventBus;
import com.alipay.mobile.beehive.video.listeners.IStateInfoListener;
import com.alipay.mobile.beehive.video.statistics.VideoReportEvent;
import com.alipay.mobile.beehive.video.utils.PlayerStateUtils;
import com.alipay.mobile.framework.LauncherApplicationAgent;

public abstract class BasePlayerProxy {
    /**
     * isMuted returns this field; the base setMute leaves it untouched.
     */
    public boolean muted = false;
    // event总线，主要用于事件传递
    public BeeEventBus eventBus;
    public MultimediaVideoService mMultimediaVideoService;

    public interface IStateChangedListener {
        void onStateChanged(int newState, int oldState);
    }
    public IStateInfoListener stateInfoListener;
    public IStateChangedListener stateChangedListener;
    public VideoConfig videoConfig;
    public VideoReportEvent reportEvent;
    /**
     * Bound to the main looper, so posted state callbacks run on the UI thread whichever thread
     * reports the change.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public PlayerStateUtils stateUtils = new PlayerStateUtils();

    public String appId = "";

    public String appTag = "";

    private boolean notifyStateChange(final int state) {
        // Read before setState so the callback gets the previous state; reading it afterwards
        // would pass the new state twice.
        final int oldState = this.stateUtils.getState();
        boolean hasChange = this.stateUtils.setState(state);
        // 当且仅当状态有变化的时候才抛出事件
        if (hasChange) {
            // 通知上层状态有变化（状态机外部）
            if (this.stateChangedListener != null) {
                this.mainHandler.post(new Runnable() {
                    public final void run() {
                        // The field is read again when the Runnable runs, so a listener cleared or
                        // replaced after posting is the one that applies.
                        if (BasePlayerProxy.this.stateChangedListener != null) {
                            BasePlayerProxy.this.stateChangedListener.onStateChanged(state, oldState);
                        }
                    }
                });
            }
        }
        return hasChange;
    }

    public Point getVideoSize(int screenWidth, int screenHeight) {
        return new Point(0, 0);
    }

    public void notifyPlaying() {
        // changeState is evaluated first and moves the state even with no listener. onPlaying fires
        // only on an actual change, so repeated calls report once.
        if (changeState(2) && this.stateInfoListener != null) {
            this.stateInfoListener.onPlaying();
        }
    }

    public void setPlaybackRate(float rate) {
    }

    /**
     * Same transition as notifyPlaying; position is not used here.
     */
    public void onPlayingState(int position) {
        if (changeState(2) && this.stateInfoListener != null) {
            this.stateInfoListener.onPlaying();
        }
    }

    /**
     * Only forwards the callback; the state is not changed.
     */
    public void notifySeekStart(long position) {
        if (this.stateInfoListener != null) {
            this.stateInfoListener.onSeekStart();
        }
    }

    public void setTouchListener(View.OnTouchListener listener) {
    }

    public void setEventBus(BeeEventBus eventBus) {
        this.eventBus = eventBus;
    }

    public final void setStateChangedListener(IStateChangedListener listener) {
        this.stateChangedListener = listener;
    }

    public void init(VideoConfig config) {
        // Moves to state 1 and reports onInited only on an actual change, so a second init with
        // the state already 1 is silent.
        if (changeState(1) && this.stateInfoListener != null) {
            this.stateInfoListener.onInited();
        }
    }

    public final void setStateInfoListener(IStateInfoListener listener) {
        this.stateInfoListener = listener;
    }

    public final void setReportEvent(VideoReportEvent event) {
        this.reportEvent = event;
    }

    public void setVideoUrl(String url) {
    }

    public final void setAppId(String appId, String tag) {
        LogUtils.logDebug("BasePlayerProxy", "setAppId, appId=" + appId);
        this.appId = appId;
        this.appTag = tag;
    }

    public void notifyStopped(boolean notify) {
        // The state moves to 4 even when notify is false; only the onStopped callback is
        // suppressed.
        if (changeState(4) && notify && this.stateInfoListener != null) {
            this.stateInfoListener.onStopped();
        }
    }

    public void notifyPaused() {
        if (changeState(3) && this.stateInfoListener != null) {
            this.stateInfoListener.onPaused();
        }
    }

    public void setVideoRotation(int rotation) {
    }

    public void setMute(boolean mute) {
    }

    public boolean canPlayVideo(String url) {
        return false;
    }

    public abstract Point getFrameSize();

    public abstract long getCurrentPosition();

    /**
     * The base returns -1, outside any real ratio; players that can measure buffering override
     * this.
     */
    public double getBufferedRatio() {
        return -1;
    }

    public double getPlayRate() {
        return -1;
    }

    /**
     * Reports release without touching the state.
     */
    public void notifyReleased() {
        if (this.stateInfoListener != null) {
            this.stateInfoListener.onReleased();
        }
    }

    /**
     * Sets the state and returns whether the state changed.
     */
    public final boolean changeState(int state) {
        return notifyStateChange(state);
    }

    public final boolean isMuted() {
        return this.muted;
    }

    public final String getAppId() {
        return this.appId;
    }

    public final String getAppTag() {
        return this.appTag;
    }

    public final boolean isPlaying() {
        // State 2 is the one set by notifyPlaying and onPlayingState.
        return getPlayerState() == 2;
    }

    public final boolean isPaused() {
        return getPlayerState() == 3;
    }

    public boolean isLive() {
        return false;
    }

    public boolean isIdle() {
        return getPlayerState() == -1;
    }

    public boolean isVideoSupported() {
        // Without a config nothing is playable; otherwise the answer comes from canPlayVideo,
        // which is false in the base.
        if (this.videoConfig == null) {
            return false;
        }
        return canPlayVideo(this.videoConfig.videoId);
    }

    public final MultimediaVideoService getMultimediaVideoService() {
        // Looked up once and cached; if the lookup returns null the next call tries again.
        if (this.mMultimediaVideoService == null) {
            this.mMultimediaVideoService = LauncherApplicationAgent.getInstance().getMicroApplicationContext().getExtServiceByInterface(MultimediaVideoService.class.getName());
        }
        return this.mMultimediaVideoService;
    }

    public final int getPlayerState() {
        return this.stateUtils.getState();
    }
}
