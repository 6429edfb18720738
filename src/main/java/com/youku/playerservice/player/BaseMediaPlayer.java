/*
 * Runs one MediaPlayerProxy on a private HandlerThread. Public calls such as start, pause, seekTo,
 * stop and release only update fields and queue messages, and handleMessage runs the matching
 * internal step on that thread. A play request fetches a URL from the data source processor, then
 * MESSAGE_PREPARE builds and configures the proxy and calls prepareAsync. The proxy's prepared
 * callback then plays, pauses or seeks, using pausePending, seekToPosition and targetState.
 * currentState decides which proxy callbacks reach the app's listeners, and error, loading and
 * timeout notices are posted to the main thread. A heartbeat message reschedules itself about
 * every second to watch playback progress.
 */
package com.youku.playerservice.player;

import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;

import com.youku.nativeplayer.Profile;
import com.youku.player.util.Logger;
import com.youku.playerservice.IDataSourceProcessor;
import com.youku.playerservice.PlayerConfig;
import com.youku.playerservice.TimeTrace;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.statistics.PlayTimeTrack;
import com.youku.playerservice.util.PlayerUtil;
import com.youku.playerservice.util.TLogUtil;
import com.youku.playerservice.view.MoveableTextureView;
import com.youku.uplayer.LogTag;
import com.youku.uplayer.MediaPlayerProxy;
import com.youku.uplayer.OnADCountListener;
import com.youku.uplayer.OnADPlayListener;
import com.youku.uplayer.OnBufferPercentUpdateListener;
import com.youku.uplayer.OnCdnSwitchListener;
import com.youku.uplayer.OnCombineVideoListener;
import com.youku.uplayer.OnConnectDelayListener;
import com.youku.uplayer.OnCpuUsageListener;
import com.youku.uplayer.OnCurrentPositionUpdateListener;
import com.youku.uplayer.OnDropVideoFramesListener;
import com.youku.uplayer.OnHttp302DelayListener;
import com.youku.uplayer.OnHwDecodeErrorListener;
import com.youku.uplayer.OnInfoListener;
import com.youku.uplayer.OnIsInitialListener;
import com.youku.uplayer.OnLoadingStatusListener;
import com.youku.uplayer.OnLoadingStatusListenerNoTrack;
import com.youku.uplayer.OnMidADPlayListener;
import com.youku.uplayer.OnNativeShotDownListener;
import com.youku.uplayer.OnNetworkErrorListener;
import com.youku.uplayer.OnNetworkSpeedListener;
import com.youku.uplayer.OnNetworkSpeedPerMinute;
import com.youku.uplayer.OnPostADPlayListener;
import com.youku.uplayer.OnPreLoadPlayListener;
import com.youku.uplayer.OnPreparedListener;
import com.youku.uplayer.OnQualityChangeListener;
import com.youku.uplayer.OnRealVideoCompletionListener;
import com.youku.uplayer.OnRealVideoStartListener;
import com.youku.uplayer.OnScreenShotFinishListener;
import com.youku.uplayer.OnSeekListener;
import com.youku.uplayer.OnSliceUpdateListener;
import com.youku.uplayer.OnSubtitleListener;
import com.youku.uplayer.OnTimeoutListener;
import com.youku.uplayer.OnUplayerPreparedListener;
import com.youku.uplayer.OnVideoCurrentIndexUpdateListener;
import com.youku.uplayer.OnVideoIndexUpdateListener;
import com.youku.uplayer.OnVideoRealIpUpdateListener;

import java.util.Map;

/**
 * Implements both SurfaceHolder.Callback and TextureView.SurfaceTextureListener, so either kind of
 * view can supply the surface that preparePlayer and internalPrepareSurface hand to the proxy.
 */
public class BaseMediaPlayer implements SurfaceHolder.Callback, TextureView.SurfaceTextureListener {
    public static final String playerTag = LogTag.TAG_PLAYER;
    public static final String handlerTag = playerTag + "[BaseMediaPlayer_Handler]";


    //=============================================
    //播放时需要的
    public volatile STATE targetState; //请求播放的状态
    /**
     * The state the internal steps act on. The player thread writes it, and so do stop() and
     * release() on the caller's thread, which is why it is volatile. Proxy callbacks that arrive
     * while it is IDLE or STOP are dropped by the wrappers below.
     */
    public volatile STATE currentState;
    /**
     * Written as PREPARE after prepareAsync, as SEEK_TO on each seek and as IDLE by release().
     */
    public volatile STATE pendingState; //播放器的状态
    public boolean autoPlay = true;

    /**
     * Render cut settings passed to the proxy at prepare. A cutMode of -1 means none is set, and
     * preparePlayer then skips setVideoRendCutMode.
     */
    public static final class RenderCutMode {
        public int cutMode = -1;
        public float cutEnd;
        public float cutStart;
    }

    /**
     * Called from heartbeat() once every heartThreshold ticks: 20 ticks for HLS, otherwise 60.
     * Ticks are about 1000 ms apart.
     */
    public interface OnPlayHeartListener {
        void onHeartbeatHls();

        void onHeartbeatNormal();
    }


    /**
     * PREPARE covers the time from the URL request until onPrepared. PREPARED means ready but not
     * started. SEEK_TO lasts until the seek-complete callback moves on to PLAY or PAUSE.
     */
    public enum STATE {
        PLAY, PAUSE, PREPARE, PREPARED, SEEK_TO, STOP, IDLE
    }

    public TextureView textureView;
    public SurfaceHolder surfaceHolder = null;
    /**
     * Built lazily by preparePlayer on the player thread, replaced by the proxy passed to
     * onPlayerPrepared and set to null by internalRelease. It is volatile because UI-thread
     * callbacks and getters read it as well.
     */
    public volatile MediaPlayerProxy mediaPlayerProxy = null;
    public int errorCount = 0;
    public boolean started = false;
    /**
     * A seek requested before the player is ready. onPlayerPrepared or internalPrepareSurface
     * consumes it once: any value above 0 starts the proxy and seeks there, and the field is then
     * reset to 0.
     */
    public int seekToPosition = 0;
    public int videoWidth = 0;
    public int videoHeight = 0;
    /**
     * heartbeat() compares cachedPosition, sampled each tick, with lastPosition from the previous
     * tick. stallCount counts consecutive ticks with no forward progress.
     */
    public int lastPosition = 0;
    public int cachedPosition = 0;
    public int stallCount = 0;
    public SdkVideoInfo videoInfo;
    public boolean hls;
    public boolean drm;
    public boolean noHardwareDecode;


    public RenderCutMode renderCutMode = new RenderCutMode();
    public Surface surface;
    public SurfaceTexture surfaceTexture = null;
    /**
     * getUrl() asks this for the play URL with no null check, so it has to be set before start()
     * triggers a URL fetch.
     */
    public IDataSourceProcessor dataSourceProcessor;
    /**
     * Applied and prepared at the next preparePlayer, then set back to null, so each mid-ad source
     * is used by only one prepare.
     */
    public String midADDataSource = null;
    /**
     * Added to the proxy at prepare only when it is non-empty; release() sets it to "" so the next
     * session skips it.
     */
    public String postADUrl = null;
    public double postADTime;
    public int postADRetry;
    public PlayTimeTrack playTimeTrack;
    public boolean hardwareDecode;
    public OnPlayHeartListener playHeartListener;
    public int streamType;
    /**
     * Applied only when a new proxy is built and the value is at least 100; see preparePlayer.
     */
    public int positionFrequency;

    //===============================================
    //切换线程时需要
    public HandlerThread playerThread;
    /**
     * True while no player thread runs. prepareLooper starts a new thread only in that case, and
     * once internalRelease sets it, handleMessage ignores every message.
     */
    public boolean threadStopped = true;
    public volatile Handler handler;
    public PlayerConfig playerConfig;
    /**
     * Set by prepareLooper when a start() overlaps a release. internalRelease then keeps the
     * thread and handler, and clears this flag together with releasing.
     */
    public boolean cancelQuitLooper = false;
    /**
     * True while internalRelease runs. It is flipped under the instance lock, and getDuration
     * stops asking the proxy while it is set.
     */
    public boolean releasing;
    /**
     * After a seek completes and playback resumes, a value above 0 causes one more seekTo with it,
     * and then it is reset to 0.
     */
    public int pendingSeekPosition = 0;
    /**
     * Counts heartbeat ticks toward heartThreshold. heartbeat() overwrites the threshold with 20
     * or 60 whenever videoInfo is set.
     */
    public int heartCount = 0;
    public int heartThreshold = 60; //心跳60次

    //==============================================
    public static final int MESSAGE_PLAY = 0;
    /**
     * Message codes for the player thread. handleMessage maps each code to one internal step, and
     * a code it does not list is ignored.
     */
    public static final int MESSAGE_HEARTBEAT = 1;
    public static final int MESSAGE_RELEASE = 2;
    public static final int MESSAGE_SEEK_TO = 3;
    public static final int MESSAGE_PAUSE = 4;
    public static final int MESSAGE_STOP = 5;
    public static final int MESSAGE_PREPARE = 6;
    public static final int MESSAGE_SWITCH_DATA_SOURCE = 7;
    public static final int MESSAGE_GET_URL = 8;
    public static final int MESSAGE_PREPARE_SURFACE = 9;


    /**
     * Set by setPlayFlags 1 or 2 and not cleared by release(). When true, the proxy is built in ad
     * mode, hardware decode cannot be chosen, and preparePlayer skips the HLS, DRM and
     * hardware-decode setup.
     */
    public boolean adPrepared = false;
    /**
     * pause() sets this before queueing its message, so a prepare that completes first still
     * pauses instead of playing. startPlayer and the end of onPlayerPrepared clear it.
     */
    public boolean pausePending = false;
    /**
     * Set by setNativeConfig and passed to the proxy on every prepare, including when an existing
     * proxy is reused.
     */
    public Map<Integer, String> propertyMap;

    /**
     * Set only through setPlayFlags 2 or 3. preparePlayer passes it to the proxy both before and
     * after prepareAsync.
     */
    public boolean loopPlay;

    /**
     * -1 means no preload source is open. internalStop and internalRelease close the open id and
     * put -1 back, so each id is closed once.
     */
    public int preloadDataSourceId = -1;


    //exposure properties
    public OnVideoCurrentIndexUpdateListener videoCurrentIndexUpdateListener;
    public OnCombineVideoListener combineVideoListener;
    public OnCdnSwitchListener cdnSwitchListener;
    public OnVideoRealIpUpdateListener videoRealIpUpdateListener;
    public OnTimeoutListener timeoutListener;
    public OnPreLoadPlayListener preLoadPlayListener;
    public OnHwDecodeErrorListener hwDecodeErrorListener;
    public OnConnectDelayListener connectDelayListener;
    public OnHttp302DelayListener http302DelayListener;
    public OnQualityChangeListener qualityChangeListener;
    public OnDropVideoFramesListener dropVideoFramesListener;
    public OnInfoListener infoListener;
    public OnNativeShotDownListener nativeShotDownListener;
    public OnCpuUsageListener cpuUsageListener;
    public OnSliceUpdateListener sliceUpdateListener;
    public OnSubtitleListener subtitleListener;
    //playback properties
    public OnVideoIndexUpdateListener videoIndexUpdateListener;
    public OnADCountListener adCountListener;
    public OnMidADPlayListener midADPlayListener;
    public OnPostADPlayListener postADPlayListener;
    public OnADPlayListener adPlayListener;
    public OnNetworkErrorListener networkErrorListener;
    public OnSeekListener seekListener;
    public OnBufferPercentUpdateListener bufferPercentUpdateListener;
    public OnNetworkSpeedListener networkSpeedListener;
    public OnNetworkSpeedPerMinute networkSpeedPerMinuteListener;
    public OnCurrentPositionUpdateListener currentPositionUpdateListener;
    public OnLoadingStatusListener loadingStatusListener;
    public OnLoadingStatusListenerNoTrack loadingStatusListenerNoTrack;
    public OnUplayerPreparedListener uplayerPreparedListener;
    public OnRealVideoStartListener realVideoStartListener;
    public OnRealVideoCompletionListener realVideoCompletionListener;
    public OnIsInitialListener isInitialListener;
    public MediaPlayer.OnCompletionListener completionListener;
    public MediaPlayer.OnErrorListener errorListener;
    public MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
    public MediaPlayer.OnSeekCompleteListener seekCompleteListener;
    public MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener;
    public MediaPlayer.OnPreparedListener preparedListener;
    public OnScreenShotFinishListener screenShotFinishListener;

    /**
     * Given to the proxy only when preparePlayer builds a new one.
     */
    public Map<Integer, String> timeoutProperties;
    //inner listeners
    public MediaPlayer.OnErrorListener internalErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public final boolean onError(MediaPlayer mp, int what, int extra) {
            // Returning true without posting swallows errors that arrive after stop or release, or
            // before any proxy exists. Otherwise handleError counts the error and posts it to the
            // main thread.
            if (mediaPlayerProxy == null || currentState == STATE.IDLE || currentState == STATE.STOP) {
                return true;
            }
            return handleError(what, extra);
        }
    };
    /**
     * Forwards loading start and end only while a proxy exists and the state is not IDLE or STOP.
     * It reads loadingStatusListener at each event and calls it directly on the proxy's calling
     * thread, unlike notifyStartLoading, which posts to the main thread.
     */
    public OnLoadingStatusListener loadingProxyListener = new OnLoadingStatusListener() {
        @Override
        public final void onEndLoading(Object data) {
            if (mediaPlayerProxy != null && currentState != STATE.IDLE && currentState != STATE.STOP
                    && loadingStatusListener != null) {
                loadingStatusListener.onEndLoading(data);
            }
        }

        @Override
        public final void onStartLoading() {
            if (mediaPlayerProxy != null && currentState != STATE.IDLE && currentState != STATE.STOP
                    && loadingStatusListener != null) {
                loadingStatusListener.onStartLoading();
            }
        }
    };
    public OnPreparedListener preparedProxyListener = new OnPreparedListener() {
        @Override
        public final void onPrepared(MediaPlayerProxy mp) {
            Logger.d(LogTag.TAG_TIME, "BaseMediaPlayer onPrepared");
            // A prepare that completes after stop() or release() returns here, so it cannot
            // restart playback.
            if (currentState == STATE.IDLE || currentState == STATE.STOP) {
                TLogUtil.logPlayFlow("onPrepared in wrong state:" + currentState);
                return;
            }

            if (preparedListener != null) {
                // The app's MediaPlayer-style listener receives null as its MediaPlayer argument.
                preparedListener.onPrepared(null);
            }

            if (isUplayerAvailable() && uplayerPreparedListener != null) {
                uplayerPreparedListener.OnUplayerPrepared();
            }
            // Listeners are told first; onPlayerPrepared then decides between pause, seek and
            // play.
            onPlayerPrepared(mp);
            Logger.d(LogTag.TAG_TIME, "BaseMediaPlayer onPrepared done");
        }

    };
    public MediaPlayer.OnSeekCompleteListener seekCompleteProxyListener = new MediaPlayer.OnSeekCompleteListener() {

        @Override
        public final void onSeekComplete(MediaPlayer mp) {

            // isActive also excludes PREPARE, so a seek completion that arrives during a fresh
            // prepare is dropped.
            if (!isActive()) {
                TLogUtil.logPlayFlow("onSeekComplete mCurrentState:" + currentState);
                return;
            }

            if (seekCompleteListener != null) {
                seekCompleteListener.onSeekComplete(mp);
            }
            TLogUtil.logPlayFlow("BaseMediaPlayer onSeekComplete, mCurrentState=" + currentState
                    + ", mTargetState=" + targetState);
            // A PAUSE target wins: the player stays paused and the target is consumed. Otherwise
            // startPlayer moves SEEK_TO to PLAY and starts the proxy.
            if (targetState == STATE.PAUSE) {
                currentState = STATE.PAUSE;
                targetState = null;
            } else {
                TLogUtil.logPlayFlow("BaseMediaPlayer onSeekComplete, call play");
                startPlayer();
                // A second position stored during the seek goes through the public seekTo, so it
                // is queued on the handler rather than run inline.
                if (pendingSeekPosition > 0) {
                    seekTo(pendingSeekPosition);
                    pendingSeekPosition = 0;
                }
            }
        }

    };
    public OnRealVideoStartListener realVideoStartProxyListener = new OnRealVideoStartListener() {

        @Override
        public final void onRealVideoStart() {
            // Filtered the same way as the loading callbacks. The app listener is read at event
            // time, so setting it after the proxy exists still takes effect.
            if (mediaPlayerProxy != null && currentState != STATE.IDLE && currentState != STATE.STOP) {
                if (realVideoStartListener != null) {
                    realVideoStartListener.onRealVideoStart();
                }
            }

        }
    };
    public OnCurrentPositionUpdateListener currentPositionProxyListener = new OnCurrentPositionUpdateListener() {
        @Override
        public final void onCurrentPositionUpdate(int positionMS, int durationMS) {
            // Position reports pass only in PREPARED, PLAY, PAUSE and SEEK_TO with a proxy
            // present, which keeps stale reports after stop out of the UI.
            if (isActive() && currentPositionUpdateListener != null) {
                currentPositionUpdateListener.onCurrentPositionUpdate(positionMS, durationMS);
            }
        }

    };
    /**
     * Passed to enableVoice on every prepare and again through setVoice; 1 by default.
     */
    public int voice = 1;
    /**
     * -1 leaves the proxy untouched. 1 sends true, and any other value sends false; for example, 0
     * calls setLaifengTSMode(false).
     */
    public int laifengTSMode = -1;
    /**
     * -1 means unset, and preparePlayer then skips setPursueVideoFrameType; release() puts it back
     * to -1.
     */
    public int pursueVideoFrameType = -1;
    //载入时缓冲区的时间
    public String liveBufferBeforePlay = "";
    //播放时缓冲区的时间
    public String liveBufferPlaying = "";
    /**
     * Guards surface between the TextureView callbacks on the UI thread and the player thread.
     * Each user re-checks surface inside the lock, so a Surface that onSurfaceTextureDestroyed has
     * released is not handed to the proxy afterwards.
     */
    public Object surfaceLock = new Object();
    /**
     * The notify and postError helpers post here, so their listener calls run on the main thread
     * rather than the player thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());


    /**
     * Called directly on the player thread from heartbeat(), not posted to the main thread.
     */
    private void notifyVideoQualityChange() {
        if (timeoutListener != null) {
            timeoutListener.onNotifyChangeVideoQuality();
        }
    }

    /**
     * If not yet started, it starts a full fetch-and-prepare. If the state is PAUSE or PREPARED,
     * it starts the proxy. In any other state it only records PLAY as the target, which replaces a
     * pending PAUSE target read at prepare or seek completion.
     */
    private void requestPlay() {
        if (!started) {
            resetToIdle();
        } else {
            if (currentState == STATE.PAUSE || currentState == STATE.PREPARED) {
                startPlayer();
            } else {
                targetState = STATE.PLAY;
            }
        }
    }

    private void startPlayer() {
        Logger.d(LogTag.TAG_TIME, "BaseMediaPlayer play");
        pausePending = false;
        // PLAY is a no-op. PREPARED, PAUSE and SEEK_TO start the existing proxy. IDLE, STOP and
        // PREPARE all fall to the last branch and queue a fresh URL fetch.
        if (currentState == STATE.PLAY) {
            //do nothing
        } else if (currentState == STATE.PREPARED || currentState == STATE.PAUSE || currentState == STATE.SEEK_TO) {
            // The state is set before start is called. If start throws, an error with what=1 and
            // extra=1 is posted to the main thread and the state stays PLAY.
            currentState = STATE.PLAY;
            try {
                if (mediaPlayerProxy != null) {
                    Logger.d(LogTag.TAG_TIME, "BaseMediaPlayer player start");
                    TLogUtil.logPlayFlow("internalStart");
                    mediaPlayerProxy.start();
                    TimeTrace.mark("BaseMediaPlayerStart");
                }
            } catch (Exception e) {
                postError(1, 1);
            }
        } else {
            // Queued rather than called inline, so a seek stored right after this in
            // internalSeekTo is still in place when the prepare finishes.
            currentState = STATE.PREPARE;
            if (handler != null) {
                handler.sendEmptyMessage(MESSAGE_GET_URL);
            }
        }
    }

    private void notifyEndLoading() {
        // The listener is read when the Runnable runs on the main thread, so one cleared in
        // between is skipped.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (loadingStatusListener != null) {
                    loadingStatusListener.onEndLoading(null);
                }
            }
        });
    }

    private void notifyStartLoading() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (loadingStatusListener != null) {
                    loadingStatusListener.onStartLoading();
                }
            }
        });
    }

    private void notifyTimeOut() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (timeoutListener != null) {
                    timeoutListener.onTimeOut();
                }
            }
        });
    }

    /**
     * Builds the thread and handler on the first start or after a completed release. If a release
     * is queued or running, it instead sets cancelQuitLooper, so the release frees the proxy but
     * keeps the thread. Example: release() then start() before the thread runs: hasMessage is true
     * and releasing false. RELEASE still runs first and frees the proxy, sees the flag and
     * returns. The PLAY that start() queued then runs with started false and prepares again.
     */
    private void prepareLooper() {
        boolean hasMessage = handler != null && handler.hasMessages(MESSAGE_RELEASE);
        Logger.d(handlerTag, "prepareLooper 1" + releasing + " hasmessage" + hasMessage);
        if (!hasMessage && !this.releasing) {
            if (threadStopped) {
                Logger.d(handlerTag, "prepareLooper 2");
                this.threadStopped = false;
                playerThread = new HandlerThread("PlayerThread");
                playerThread.start();
                Logger.d(handlerTag, "prepareLooper 3");
                // Every send path of Handler, including post and delayed sends, goes through
                // sendMessageAtTime, so the override below logs each queued message.
                handler = new Handler(playerThread.getLooper()) {
                    @Override
                    public final void handleMessage(Message msg) {
                        BaseMediaPlayer.this.handleMessage(msg);
                    }

                    @Override
                    public final boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                        Logger.d(getHandlerTag(), "sendMessage, msg.what=" + msg.what);
                        return super.sendMessageAtTime(msg, uptimeMillis);
                    }
                };
            }
        } else {
            Logger.d(handlerTag, "prepareLooper cancelQuitLooper");
            this.cancelQuitLooper = true;
            // A queued release is removed only when one is also in progress; a release already
            // running sees cancelQuitLooper instead.
            if (hasMessage && releasing) {
                Logger.d(handlerTag, "prepareLooper 1");
                handler.removeMessages(MESSAGE_RELEASE);
            }
        }
    }

    //stop
    private void internalStop() {
        Logger.d(handlerTag, "internalStop, cancelQuitLooper:" + cancelQuitLooper);
        TLogUtil.logPlayFlow("BaseMediaPlayer internalStop() mCurrentPlayer:" + (mediaPlayerProxy == null));
        // Preload data is closed before stop, and the id is reset so it is closed only once.
        if (mediaPlayerProxy != null && preloadDataSourceId != -1) {
            //取消数据预读
            Logger.d(playerTag, ("closePreloadDataSource:" + preloadDataSourceId));
            mediaPlayerProxy.closePreloadDataSource(preloadDataSourceId);
            preloadDataSourceId = -1;
        }

        // Stop errors are logged and swallowed. Unlike internalRelease, the proxy object is kept,
        // so the next preparePlayer reuses it and only reapplies its per-prepare settings.
        try {
            if (mediaPlayerProxy != null) {
                mediaPlayerProxy.stop();
            }
        } catch (Exception e) {
            TLogUtil.logPlayFlow("BaseMediaPlayer internalStop() error:" + PlayerUtil.exceptionToString(e));
            Logger.e(playerTag, e);
        }
    }

    private void internalRelease() {
        Logger.e(handlerTag + "-ReleaseCall", "BaseMediaPlayer, internalRelease, cancelQuitLooper:" + cancelQuitLooper);
        TLogUtil.logPlayFlow("BaseMediaPlayer internalRelease() mCurrentPlayer:" + (mediaPlayerProxy == null));
        // Flipped under the instance lock, the same lock start() holds while prepareLooper reads
        // releasing and sets cancelQuitLooper.
        synchronized (this) {
            releasing = true;
        }
        Logger.e(handlerTag + "-ReleaseCall", "BaseMediaPlayer, internalRelease, mCurrentPlayer=" + mediaPlayerProxy);
        if (mediaPlayerProxy != null && preloadDataSourceId != -1) {
            //取消数据预读
            Logger.e(playerTag, ("closePreloadDataSource:" + preloadDataSourceId));
            mediaPlayerProxy.closePreloadDataSource(preloadDataSourceId);
            preloadDataSourceId = -1;
        }

        try {
            if (mediaPlayerProxy != null) {
                Logger.e(handlerTag + "-ReleaseCall", "BaseMediaPlayer, internalRelease, 2");
                mediaPlayerProxy.release();
                Logger.e(handlerTag + "-ReleaseCall", "BaseMediaPlayer, internalRelease, 3");
                // Cleared only after release returns. If release throws, the field keeps the old
                // proxy.
                mediaPlayerProxy = null;
            }
        } catch (Exception e) {
            TLogUtil.logPlayFlow("BaseMediaPlayer internalRelease() error:" + PlayerUtil.exceptionToString(e));
            Logger.e(handlerTag + "-ReleaseCall", e);
        }

        // Under the lock, a cancelQuitLooper set by an overlapping start() keeps the thread and
        // its queue. Otherwise the thread quits, pending messages are cleared, and threadStopped
        // turns any message still delivered into a no-op.
        synchronized (this) {
            Logger.e(handlerTag + "-ReleaseCall", "BaseMediaPlayer, internalRelease, 4");
            if (cancelQuitLooper) {
                Logger.e(handlerTag + "-ReleaseCall", "internalRelease, cancelQuitLooper is true, return");
                cancelQuitLooper = false;
                releasing = false;
                return;
            }
            Logger.e(handlerTag + "-ReleaseCall", "BaseMediaPlayer, internalRelease, 5");
            threadStopped = true;
            playerThread.quit();

            Logger.e(handlerTag + "-ReleaseCall", "BaseMediaPlayer, internalRelease, 6");
            handler.removeCallbacksAndMessages(null);
            Logger.e(handlerTag + "-ReleaseCall", "BaseMediaPlayer, internalRelease, 7");
            releasing = false;
        }
        Logger.e(handlerTag + "-ReleaseCall", "BaseMediaPlayer, internalRelease finished, mCurrentPlayer=" + mediaPlayerProxy);
    }

    private void prepareMidAD() {
        try {
            // Without a proxy there is nothing to prepare, and proxy errors are only logged so the
            // main prepare goes on.
            if (mediaPlayerProxy == null) {
                return;
            }
            mediaPlayerProxy.prepareMidAD();
        } catch (Exception e) {
            Logger.e(playerTag, Log.getStackTraceString(e));
        }
    }

    /**
     * Hardware decode is allowed only with video info present, no RTMP flag, no forced disable, no
     * ad mode and auto-play not enabled. For example, an ad-prepared player always gets false.
     */
    private boolean canUseHardwareDecode() {
        if (videoInfo == null) {
            return false;
        }
        return !videoInfo.isRtmpFlag() && !noHardwareDecode && !adPrepared && !videoInfo.isAutoPlayEnabled();
    }

    /**
     * The single result is pushed both to the proxy and to videoInfo, so the player and the data
     * model agree.
     */
    private void updateHardwareDecode() {
        hardwareDecode = canUseHardwareDecode();
        if (mediaPlayerProxy != null) {
            mediaPlayerProxy.setHardwareDecode(hardwareDecode);
        }
        if (videoInfo != null) {
            videoInfo.setHardwareDecode(hardwareDecode);
        }
    }

    private void enableLoopPlay() {
        loopPlay = true;
    }

    private void handleMessage(Message msg) {
        // After internalRelease has decided to quit, messages still dispatched before the looper
        // stops are ignored here.
        if (threadStopped) {
            return;
        }
        switch (msg.what) {
            case MESSAGE_RELEASE:
                internalRelease();
                break;
            case MESSAGE_SEEK_TO:
                internalSeekTo(msg.arg1);
                break;
            case MESSAGE_PREPARE:
                preparePlayer((String) msg.obj);
                break;
            case MESSAGE_SWITCH_DATA_SOURCE:
                switchDataSource((String) msg.obj);
                break;
            case MESSAGE_PLAY:
                requestPlay();
                break;
            case MESSAGE_HEARTBEAT:
                heartbeat();
                break;
            case MESSAGE_PAUSE:
                internalPause();
                break;
            case MESSAGE_STOP:
                internalStop();
                break;
            case MESSAGE_GET_URL:
                internalGetUrl();
                break;
            case MESSAGE_PREPARE_SURFACE:
                internalPrepareSurface();
                break;
        }
    }

    /**
     * Runs on the player thread after internalGetUrl, with the fetched URL. Its result arrives
     * later through preparedProxyListener.
     */
    private void preparePlayer(String videoUrl) {
        TimeTrace.mark("preparePlayerStart");
        Logger.d(LogTag.TAG_TIME, "BaseMediaPlayer preparePlayer");
        if (playTimeTrack != null) {
            playTimeTrack.onPreparePlayerStart();
        }
        // Listener binding and the one-time settings in this block run only when a new proxy is
        // built. After a stop the existing proxy keeps them, so later changes to streamType,
        // timeoutProperties, positionFrequency or pursueVideoFrameType wait for the next release.
        if (mediaPlayerProxy == null) {
            mediaPlayerProxy = new MediaPlayerProxy(adPrepared);
            bindListeners(mediaPlayerProxy);

            // The value is multiplied by 1000 and passed as a string: 250 becomes "250000", while
            // 99 or less leaves the proxy's default.
            if (this.positionFrequency >= 100) {
                mediaPlayerProxy.setPositionFrequency("" + this.positionFrequency * 1000);
            }

            mediaPlayerProxy.setPlayerTimeoutProperty(timeoutProperties);
            mediaPlayerProxy.setUseAliPlayer(true);
            if (pursueVideoFrameType != -1) {
                mediaPlayerProxy.setPursueVideoFrameType(pursueVideoFrameType);
            }

            Logger.d(LogTag.TAG_PLAYER,
                    "preparePlayer ---> buffertime_before_play :"
                            + liveBufferBeforePlay + " / buffertime_playing :"
                            + liveBufferPlaying);
            // Both live buffer strings must be non-empty; release() sets both to "", which skips
            // the call.
            if (mediaPlayerProxy != null && !TextUtils.isEmpty(liveBufferBeforePlay)
                    && !TextUtils.isEmpty(liveBufferPlaying)) {
                mediaPlayerProxy.setLiveBufferProperty(liveBufferBeforePlay, liveBufferPlaying);
            }

            mediaPlayerProxy.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayerProxy.setScreenOnWhilePlaying(true);
            mediaPlayerProxy.setStremType(this.streamType);
            Logger.e(handlerTag, "preparePlayer, new a player, mCurrentPlayer=" + mediaPlayerProxy);
        }

        // From here on, settings are applied on every prepare, whether the proxy is new or reused.
        mediaPlayerProxy.setPropertyMap(propertyMap);
        mediaPlayerProxy.enableVoice(voice);
        if (videoInfo != null && videoInfo.getLocalUrlOrDrmKey() != null) {
            String drmKey = videoInfo.getLocalUrlOrDrmKey();
            // The key itself is never logged, only "***" or an empty string.
            Logger.d("drm", "传给播放器内核层的drmEncrpt:" + (TextUtils.isEmpty(drmKey) ? "" : "***"));
            if (!TextUtils.isEmpty(drmKey))
                mediaPlayerProxy.setCopyright_key_client(drmKey);
        }
        if (videoInfo != null && videoInfo.getFirstSubtitleUrl() != null) {
            mediaPlayerProxy.setFirstSubtitleUrl(videoInfo.getFirstSubtitleUrl());
        }
        if (videoInfo != null && videoInfo.getSecondSubtitleUrl() != null) {
            mediaPlayerProxy.setSecondSubtitleUrl(videoInfo.getSecondSubtitleUrl());
        }

        String currentUrl = videoUrl;
        try {
            // An empty or null URL posts error 1006/28001 to the main thread and returns without
            // preparing; pendingState is left as it was.
            if (TextUtils.isEmpty(currentUrl)) {
                Logger.e(LogTag.TAG_PLAYER, "设置播放地址--> null");
                TLogUtil.logPlayFlow("设置播放地址--> null");
                postError(1006, 28001);
                return;
            }

            // Collapses CRLF line breaks to LF, so "a\r\nb" becomes "a\nb" before the proxy sees
            // it.
            currentUrl = currentUrl.replaceAll("\r\n", "\n");
            Logger.e(LogTag.TAG_PLAYER, "设置播放地址-->\n" + currentUrl);
            TLogUtil.logPlayFlow("设置播放地址-->" + currentUrl);
            // In ad mode the HLS, DRM and hardware-decode flags are not touched.
            if (!adPrepared) {
                mediaPlayerProxy.setHLS(hls);
                mediaPlayerProxy.setDRM(drm);
                updateHardwareDecode();
                Logger.d(LogTag.TAG_PLAYER, "usingHardwareDecode:" + hardwareDecode);
            }

            Logger.d(LogTag.TAG_PLAYER, "preparePlayer ---> mPursueType :" + pursueVideoFrameType);
            Logger.d(LogTag.TAG_PLAYER, "setMidADDataSource" + midADDataSource);
            // The mid-ad source has to be set before the main data source. Its prepare runs after
            // prepareAsync further down.
            if (midADDataSource != null) {
                setMidADSource(midADDataSource);
            }
            mediaPlayerProxy.setDataSource(currentUrl);

            if (renderCutMode != null && renderCutMode.cutMode != -1) {
                mediaPlayerProxy.setVideoRendCutMode(renderCutMode.cutMode,
                        renderCutMode.cutStart, renderCutMode.cutEnd);
            }

            if (laifengTSMode != -1) {
                mediaPlayerProxy
                        .setLaifengTSMode(this.laifengTSMode == 1 ? true : false);
            }

            if (loopPlay) {
                mediaPlayerProxy.setIsLoopPlay(loopPlay);
            }

            addPostAD();

            if (playTimeTrack != null) {
                playTimeTrack.onPreparePlayerDone();
            }

            // A TextureView surface is preferred over a SurfaceHolder. The surface is re-checked
            // under surfaceLock because the UI thread may release it between the outer check and
            // the lock.
            if (surface != null) {
                synchronized (surfaceLock) {
                    if (surface != null && mediaPlayerProxy != null && !mediaPlayerProxy.isReleased()) {
                        mediaPlayerProxy.setTextureViewSurface(surface);
                    }
                }
            } else if (surfaceHolder != null) {
                mediaPlayerProxy.setDisplay(surfaceHolder);
            }

            mediaPlayerProxy.prepareAsync();

            // Loop play is passed again after prepareAsync, so the flag is set on both sides of
            // the prepare call.
            if (loopPlay) {
                mediaPlayerProxy.setIsLoopPlay(loopPlay);
            }
            if (midADDataSource != null) {
                prepareMidAD();
                // Cleared after use, so later prepares do not re-add the same mid-ad source.
                midADDataSource = null;
            }


            pendingState = STATE.PREPARE;
            TimeTrace.mark("preparePlayerDone");
        } catch (Exception e) {
            Logger.e(playerTag, Log.getStackTraceString(e));
            TLogUtil.logPlayFlow("MEDIA_ERROR_UNKNOWN:" + Log.getStackTraceString(e));
            postPrepareError();
        }
        Logger.d(LogTag.TAG_TIME, "BaseMediaPlayer preparePlayer done");
    }

    /**
     * Profile.USE_SYSTEM_PLAYER is static, so setting it false affects every instance in the
     * process. skipHeartCheck is reset here as well.
     */
    private void applyPlaybackFlags(boolean hls, boolean drm, boolean forceDisableDemux) {
        this.hls = hls;
        this.drm = drm;
        this.skipHeartCheck = false;
        Profile.USE_SYSTEM_PLAYER = false;
        this.noHardwareDecode = forceDisableDemux;
    }

    /**
     * Six links are the internal wrappers, which filter by state and read the app's listener at
     * event time. The rest pass the app's listener straight to the proxy, so a listener set after
     * the proxy exists reaches it only when a new proxy is built.
     */
    private void bindListeners(MediaPlayerProxy mediaPlayerProxy) {

        mediaPlayerProxy.setOnPreparedListener(preparedProxyListener);
        mediaPlayerProxy.setOnVideoSizeChangedListener(videoSizeChangedListener);
        mediaPlayerProxy.setOnCompletionListener(completionListener);
        mediaPlayerProxy.setOnRealVideoCompletionListener(realVideoCompletionListener);
        mediaPlayerProxy.setOnErrorListener(internalErrorListener);
        mediaPlayerProxy.setOnBufferingUpdateListener(bufferingUpdateListener);
        mediaPlayerProxy.setOnSeekCompleteListener(seekCompleteProxyListener);
        mediaPlayerProxy.setOnScreenShotFinishListener(screenShotFinishListener);
        mediaPlayerProxy.setOnCombineVideoListener(combineVideoListener);
        mediaPlayerProxy.setOnADPlayListener(adPlayListener);
        mediaPlayerProxy.setOnPostADPlayListener(postADPlayListener);
        mediaPlayerProxy.setOnMidADPlayListener(midADPlayListener);
        mediaPlayerProxy.setOnNetworkErrorListener(networkErrorListener);
        mediaPlayerProxy.setOnADCountListener(adCountListener);
        mediaPlayerProxy.setOnNetworkSpeedListener(networkSpeedListener);
        mediaPlayerProxy.setOnNetworkSpeedPerMinute(networkSpeedPerMinuteListener);
        mediaPlayerProxy.setOnBufferPercentUpdateListener(bufferPercentUpdateListener);
        mediaPlayerProxy.setOnIsInitialListener(isInitialListener);
        mediaPlayerProxy.setOnRealVideoStartListener(realVideoStartProxyListener);
        mediaPlayerProxy.setOnLodingStatusListener(loadingProxyListener);
        mediaPlayerProxy.setmOnLodingStatusListenerNoTrack(loadingStatusListenerNoTrack);
        mediaPlayerProxy.setOnCurrentPositionUpdateListener(currentPositionProxyListener);
        mediaPlayerProxy.setOnVideoIndexUpdateListener(videoIndexUpdateListener);
        mediaPlayerProxy.setOnVideoCurrentIndexUpdateListener(videoCurrentIndexUpdateListener);
        mediaPlayerProxy.setOnCdnSwitchListener(cdnSwitchListener);
        mediaPlayerProxy.setOnVideoRealIpUpdateListener(videoRealIpUpdateListener);
        mediaPlayerProxy.setOnTimeoutListener(timeoutListener);
        mediaPlayerProxy.setOnPreLoadPlayListener(preLoadPlayListener);
        mediaPlayerProxy.setOnHwDecodeErrorListener(hwDecodeErrorListener);
        mediaPlayerProxy.setOnConnectDelayListener(connectDelayListener);
        mediaPlayerProxy.setOnHttp302DelayListener(http302DelayListener);
        mediaPlayerProxy.setOnQualityChangeListener(qualityChangeListener);
        mediaPlayerProxy.setOnDropVideoFramesListener(dropVideoFramesListener);
        mediaPlayerProxy.setOnInfoListener(infoListener);
        mediaPlayerProxy.setmOnNativeShotDownListener(nativeShotDownListener);
        mediaPlayerProxy.setOnCpuUsageListener(cpuUsageListener);
        mediaPlayerProxy.setOnSliceUpdateListener(sliceUpdateListener);
        mediaPlayerProxy.setOnSubtitleListener(subtitleListener);
    }

    private void setMidADSource(String source) {
        try {
            // Without a proxy the call is a no-op, and proxy exceptions are logged rather than
            // thrown.
            if (mediaPlayerProxy == null)
                return;
            mediaPlayerProxy.setMidADDataSource(source);
        } catch (Exception e) {
            Logger.e(playerTag, Log.getStackTraceString(e));
        }
    }


    /**
     * Switches the stream of an existing proxy without a new prepare; the hardware-decode choice
     * is recomputed first. Without a proxy the request is dropped.
     */
    private void switchDataSource(String source) {
        try {
            if (mediaPlayerProxy == null)
                return;
            updateHardwareDecode();
            mediaPlayerProxy.switchDataSource(source);
        } catch (Exception e) {
            Logger.e(playerTag, Log.getStackTraceString(e));
        }
    }

    /**
     * Posted so the app's error listener always runs on the main thread, with null in place of the
     * MediaPlayer.
     */
    private void postError(final int what, final int extra) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (errorListener != null) {
                    errorListener.onError(null, what, extra);
                }
            }
        });
    }

    /**
     * PLAY and PAUSE seek the proxy at once. IDLE and STOP begin a prepare and store the target.
     * PREPARE only stores it, so the latest value wins. SEEK_TO seeks again. In PREPARED no branch
     * matches and the request has no effect.
     */
    private void internalSeekTo(int msec) {

        try {
            if (currentState == STATE.PLAY || currentState == STATE.PAUSE) {
                TLogUtil.logPlayFlow("internalSeekTo");
                mediaPlayerProxy.seekTo(msec);
                currentState = STATE.SEEK_TO;
                pendingState = STATE.SEEK_TO;
            } else if (currentState == STATE.IDLE || currentState == STATE.STOP) {
                //说明还没播放，这里先起来播放
                startPlayer();
                // startPlayer only queues the URL fetch, so storing the position after it is still
                // in time for onPlayerPrepared.
                seekToPosition = msec;
            } else if (currentState == STATE.PREPARE) {
                seekToPosition = msec;
            } else if (currentState == STATE.SEEK_TO) {
                mediaPlayerProxy.seekTo(msec);
                currentState = STATE.SEEK_TO;
                pendingState = STATE.SEEK_TO;
            }
        } catch (Exception e) {
            Logger.e(playerTag, e);
        }
    }

    /**
     * Returns 0 both without a proxy and when the proxy throws.
     */
    private int getCurrentPositionSafe() {
        if (mediaPlayerProxy == null) {
            return 0;
        }
        try {
            return mediaPlayerProxy.getCurrentPosition();
        } catch (Exception e) {
            Logger.e(playerTag, e);
            return 0;
        }
    }

    /**
     * Static accessors for the log tags, used by the handler's logging override.
     */
    public static String getHandlerTag() {
        return handlerTag;
    }

    public static String getPlayerTag() {
        return playerTag;
    }

    /**
     * Forcing IDLE makes startPlayer take its fetch-and-prepare branch, whatever state was left
     * from the previous session.
     */
    private void resetToIdle() {
        this.currentState = STATE.IDLE;
        startPlayer();
        this.started = true;
    }

    private void internalPrepareSurface() {
        Logger.d(playerTag, "BaseMediaPlayer internalPrepareSurface mSurfaceHolder " + surfaceHolder + " mSurfaceTexture " + surfaceTexture);

        // With neither a holder nor a TextureView surface, the step re-queues itself with no delay
        // and repeats until a surface callback supplies one.
        if (surfaceHolder == null && surface == null) {
            handler.sendEmptyMessage(MESSAGE_PREPARE_SURFACE);
            return;
        }
        if (this.surfaceHolder != null) {
            mediaPlayerProxy.setDisplay(this.surfaceHolder);
        } else if (surface != null) {
            synchronized (surfaceLock) {
                if (surface != null && mediaPlayerProxy != null && !mediaPlayerProxy.isReleased()) {
                    mediaPlayerProxy.setTextureViewSurface(this.surface);
                }
            }
        }

        if (seekToPosition > 0) {
            //如果在准备时调用seek，播放器底层必须处于start状态
            //否则音画跳转到seek位置，但是画面停在seek前状态.
            if (MediaPlayerProxy.isUplayerSupported()) {
                mediaPlayerProxy.start();
            }
            currentState = STATE.SEEK_TO;
            mediaPlayerProxy.seekTo(seekToPosition);
            seekToPosition = 0;
        } else {
            // Once a surface is attached, the same choice as in onPlayerPrepared applies: a stored
            // seek first, then a pending PAUSE target, otherwise play.
            if (targetState == STATE.PAUSE) {
                currentState = STATE.PAUSE;
                targetState = null;
            } else {
                startPlayer();
            }
        }
    }

    /**
     * False without a proxy, so heartbeat() runs its own stall checks until a proxy reports that
     * it uses UMediaplayer.
     */
    private boolean usesUMediaPlayer() {
        if (mediaPlayerProxy != null) {
            return mediaPlayerProxy.isUsingUMediaplayer();
        } else {
            return false;
        }

    }

    /**
     * When true, heartbeat() runs its own stall checks even with UMediaplayer. applyPlaybackFlags
     * resets it to false.
     */
    public boolean skipHeartCheck;

    /**
     * The state becomes PAUSE even when no proxy exists, so a later prepare or play sees the
     * paused state.
     */
    private void internalPause() {
        Logger.d(LogTag.TAG_TIME, "BaseMediaPlayer internalPause,mCurrentPlayer=" + mediaPlayerProxy);
        try {
            TLogUtil.logPlayFlow("internalPause");
            if (mediaPlayerProxy != null)
                mediaPlayerProxy.pause();

            currentState = STATE.PAUSE;
        } catch (Exception e) {
            Logger.e(playerTag, e);
        }
    }

    /**
     * Runs on the player thread, so a slow playlist lookup blocks every later message until it
     * returns.
     */
    private String getUrl() {
        String url = dataSourceProcessor.getPlaylist(videoInfo);

        return url;
    }

    /**
     * Used only for exceptions thrown during preparePlayer's set-up sequence.
     */
    private void postPrepareError() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (errorListener != null)
                    errorListener.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 1);
            }
        });
    }

    private void setAdPrepared() {
        this.adPrepared = true;
    }

    /**
     * A failure to add the post-ad is printed and does not stop the main prepare.
     */
    private void addPostAD() {
        if (!TextUtils.isEmpty(postADUrl)) {
            try {
                mediaPlayerProxy.addPostADUrl(postADUrl, postADTime, postADRetry);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * The URL is fetched first, then the queue is checked: if a release or stop was queued
     * meanwhile, the prepare is not sent, and that queued step runs next.
     */
    private void internalGetUrl() {
        Logger.e(playerTag, "BaseMediaPlayer internalGetUrl");
        String videoUrl = getUrl();
        if (handler != null) {
            if ((handler.hasMessages(MESSAGE_RELEASE) || handler.hasMessages(MESSAGE_STOP))) {
                Logger.e(playerTag, "mHandler has release message, return");
            } else {
                handler.sendMessage(handler.obtainMessage(BaseMediaPlayer.MESSAGE_PREPARE, videoUrl));
            }
        }

    }

    /**
     * Runs on the player thread about every 1000 ms; each branch reschedules itself except the
     * timeout branch.
     */
    private void heartbeat() {
        heartCount = heartCount + 1;
        if (null != videoInfo) {
            // Reset on every tick once videoInfo is set. For example, HLS content with heartCount
            // reaching 20 calls onHeartbeatHls and restarts the count at 0.
            heartThreshold = hls ? 20 : 60;
        }
        if (heartCount >= heartThreshold) {
            heartCount = 0;
            //统计播放状态
            if (playHeartListener != null) {
                if (hls) {
                    playHeartListener.onHeartbeatHls();
                } else {
                    playHeartListener.onHeartbeatNormal();
                }
            }
        }

        // Stall detection runs only when skipHeartCheck is set or the proxy is not UMediaplayer.
        // Otherwise the tick just reschedules.
        if (skipHeartCheck || !usesUMediaPlayer()) { //不是UMediaplayer，需要我们观察播放进度来和loadingview
            if (currentState == STATE.PAUSE || targetState == STATE.PAUSE) { //非播放状态，取消载入中的状态
                stallCount = 0;
                notifyEndLoading();
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(BaseMediaPlayer.MESSAGE_HEARTBEAT, 1000);//定时统计状态
                }
                return;
            }

            //取到当前位置
            try {
                // Positions are sampled only in PLAY or SEEK_TO. During PREPARE cachedPosition
                // stays equal to lastPosition, so every tick counts as a stall: the quality notice
                // is suppressed, but the timeout still fires after 20 ticks.
                if (currentState == STATE.PLAY || currentState == STATE.SEEK_TO) {
                    cachedPosition = getCurrentPositionSafe();
                }
            } catch (Exception e) {
                Logger.e(playerTag, e);
            }

            //1.没有播放，延时统计；
            if (currentState == STATE.IDLE && handler != null) {
                handler.sendEmptyMessageDelayed(BaseMediaPlayer.MESSAGE_HEARTBEAT, 1000);//定时统计状态
                return;
            }

            // Trace with the position stuck at 30000 ms: stallCount reaches 10 and the quality
            // notice is sent on each tick from 10 to 19. At 20 the timeout is posted and the
            // method returns without rescheduling, which ends the heartbeat until start() is
            // called again.
            if (currentState == STATE.IDLE || cachedPosition <= lastPosition) {//播放卡住
                stallCount += 1;
                if (stallCount >= 10 && currentState != STATE.PREPARE) { //没有播放的时候就不提示
                    notifyVideoQualityChange();
                }

                if (stallCount >= 20) { //超时还没有缓冲出来
                    notifyTimeOut();
                    return;
                }

                if (stallCount > 0) {
                    //发送出了loadingview
                    notifyStartLoading();
                }
            } else {
                //缓冲情况良好
                stallCount = 0;
                // Progress resets the stall count. Example: a move from 10000 to 11000 is a 1000
                // ms step and is reported; a jump from 10000 to 60000 exceeds 2000 and is not
                // reported, and neither is any change while in SEEK_TO.
                notifyEndLoading();

                //4.是否是快退或快进产生的位置改变，是 则播放进度不会继续走。
                if (currentState != STATE.SEEK_TO) {
                    if ((cachedPosition - lastPosition) <= 2000) {
                        if (currentPositionUpdateListener != null) {
                            currentPositionUpdateListener.onCurrentPositionUpdate(cachedPosition, getDuration());
                        }
                    }
                }
            }

            // Saved after every checked tick, so each comparison is against the position one tick
            // earlier.
            lastPosition = cachedPosition;
            if (handler != null) {
                handler.sendEmptyMessageDelayed(BaseMediaPlayer.MESSAGE_HEARTBEAT, 1000);//定时统计状态
            }
        } else {
            if (handler != null) {
                handler.sendEmptyMessageDelayed(BaseMediaPlayer.MESSAGE_HEARTBEAT, 1000);//定时统计状态
            }
        }
    }

    /**
     * 设置倍速播放
     *
     * @param speed 播放速度
     */
    public final void setPlaySpeed(final double speed) {
        // With no player thread the speed is dropped, not stored. Otherwise it is applied on the
        // player thread, and an IllegalStateException from the proxy is only logged.
        if (handler == null) return;
        handler.post(new Runnable() {
            public void run() {
                try {
                    if (mediaPlayerProxy != null) {
                        mediaPlayerProxy.setPlaySpeed(speed);
                    }
                } catch (IllegalStateException localIllegalStateException) {
                    Logger.d(LogTag.TAG_PLAYER, Log.getStackTraceString(localIllegalStateException));
                }
            }
        });
    }


    public final void seekTo(int msec) {
        if (handler == null) return;
        // Only the newest queued seek survives. Calls with 1000, 5000 and 9000 before the thread
        // runs leave just 9000. The seek listener fires at once on the caller's thread, before the
        // seek is done.
        handler.removeMessages(MESSAGE_SEEK_TO);
        Message msg = Message.obtain();
        msg.what = MESSAGE_SEEK_TO;
        msg.arg1 = msec;
        handler.sendMessage(msg);
        if (seekListener != null) {
            seekListener.onSeek();
        }
    }

    /**
     * The setters in this group only store the reference. Buffering, completion and size-change
     * listeners reach the proxy at bindListeners, while the error, prepared and seek-complete
     * listeners are read through the wrappers at each event.
     */
    public final void setBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener onbufferingupdatelistener) {
        bufferingUpdateListener = onbufferingupdatelistener;
    }

    public final void setCompletionListener(MediaPlayer.OnCompletionListener oncompletionlistener) {
        completionListener = oncompletionlistener;
    }

    public final void setErrorListener(MediaPlayer.OnErrorListener onerrorlistener) {
        errorListener = onerrorlistener;
    }

    public final void setPreparedListener(MediaPlayer.OnPreparedListener onpreparedlistener) {
        preparedListener = onpreparedlistener;
    }

    public final void setSeekCompleteListener(MediaPlayer.OnSeekCompleteListener onseekcompletelistener) {
        seekCompleteListener = onseekcompletelistener;
    }

    public final void setVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener onvideosizechangedlistener) {
        videoSizeChangedListener = onvideosizechangedlistener;
    }

    /**
     * Used only in onSurfaceTextureAvailable, where it is cast to MoveableTextureView when the
     * config's max retry equals 2.
     */
    public final void setTextureView(TextureView textureview) {
        textureView = textureview;
    }

    public final void setDataSourceProcessor(IDataSourceProcessor idatasourceprocessor) {
        dataSourceProcessor = idatasourceprocessor;
    }

    public final void setPlayerConfig(PlayerConfig playerconfig) {
        playerConfig = playerconfig;
    }

    public final void setVideoInfo(SdkVideoInfo sdkvideoinfo) {
        videoInfo = sdkvideoinfo;
    }

    public final void setPlayHeartListener(OnPlayHeartListener onplayheartlistener) {
        playHeartListener = onplayheartlistener;
    }

    public final double getAvgVideoBitrate() {
        // The proxy's average bitrate and frame rate are read directly on the caller's thread, and
        // both return 0.0 without a proxy.
        if (mediaPlayerProxy != null) {
            return mediaPlayerProxy.getAvgVideoBitrate();
        }
        return 0.0D;
    }

    public final double getVideoFrameRate() {
        if (mediaPlayerProxy != null) {
            return mediaPlayerProxy.getVideoFrameRate();
        }
        return 0.0D;
    }

    public final void onPlayerPrepared(MediaPlayerProxy mediaPlayerProxy) {
        // Runs from preparedProxyListener. The proxy given here replaces the stored one, so later
        // calls use the instance that reported prepared.
        Logger.e(handlerTag, "onPrepared， mp=" + mediaPlayerProxy + ", mCurrentPlayer=" + mediaPlayerProxy);

        TimeTrace.mark("onPrepared");
        this.mediaPlayerProxy = mediaPlayerProxy;
        // A pause requested during prepare queues a pause message instead of starting, and the
        // state is left for internalPause to set.
        if (pausePending) {
            pause();
        } else {
            currentState = STATE.PREPARED;
            // A seek stored during prepare is applied first. The state becomes SEEK_TO, and the
            // seek-complete callback later chooses between play and pause.
            if (seekToPosition > 0) {
                //如果在准备时调用start和seek。则播放器底层必须处于start状态。
                //调用seek时播放器底层调用start后不进入播放状态，显示上是seek后画面停在seek时间上
                if (MediaPlayerProxy.isUplayerSupported()) {
                    this.mediaPlayerProxy.start();
                }
                currentState = STATE.SEEK_TO;
                this.mediaPlayerProxy.seekTo(seekToPosition);
                seekToPosition = 0;
            } else {
                if (targetState == STATE.PAUSE) {
                    currentState = STATE.PAUSE;
                    targetState = null;
                } else {
                    // Play goes through the queue: requestPlay then sees started and PREPARED and
                    // calls startPlayer.
                    if (handler != null) {
                        handler.sendEmptyMessage(MESSAGE_PLAY);
                    }

                    // Without UMediaplayer the real-start event is raised here directly, right
                    // after play is queued.
                    if (!usesUMediaPlayer() && realVideoStartListener != null) {
                        realVideoStartListener.onRealVideoStart();
                    }
                }
            }
        }
        pausePending = false;
    }

    /**
     * The setters from here to setVideoRealIpUpdateListener store a reference that bindListeners
     * reads. A proxy that already exists keeps what it was given, apart from listeners the
     * wrappers read at each event.
     */
    public final void setAdCountListener(OnADCountListener adCountListener) {
        this.adCountListener = adCountListener;
    }

    public final void setAdPlayListener(OnADPlayListener adPlayListener) {
        this.adPlayListener = adPlayListener;
    }

    public final void setCdnSwitchListener(OnCdnSwitchListener cdnSwitchListener) {
        this.cdnSwitchListener = cdnSwitchListener;
    }

    public final void setCombineVideoListener(OnCombineVideoListener combineVideoListener) {
        this.combineVideoListener = combineVideoListener;
    }

    public final void setConnectDelayListener(OnConnectDelayListener connectDelayListener) {
        this.connectDelayListener = connectDelayListener;
    }

    public final void setCpuUsageListener(OnCpuUsageListener cpuUsageListener) {
        this.cpuUsageListener = cpuUsageListener;
    }

    /**
     * Read at each position event by currentPositionProxyListener and by heartbeat(), so replacing
     * it takes effect at once.
     */
    public final void setCurrentPositionListener(OnCurrentPositionUpdateListener currentPositionListener) {
        this.currentPositionUpdateListener = currentPositionListener;
    }

    public final void setDropVideoFramesListener(OnDropVideoFramesListener dropVideoFramesListener) {
        this.dropVideoFramesListener = dropVideoFramesListener;
    }

    public final void setHttp302DelayListener(OnHttp302DelayListener http302DelayListener) {
        this.http302DelayListener = http302DelayListener;
    }

    public final void setInfoListener(OnInfoListener infoListener) {
        this.infoListener = infoListener;
    }

    public final void setIsInitialListener(OnIsInitialListener isInitialListener) {
        this.isInitialListener = isInitialListener;
    }

    /**
     * Read at each event by loadingProxyListener and by the notify helpers, so replacing it takes
     * effect at once.
     */
    public final void setLoadingStatusListener(OnLoadingStatusListener loadingStatusListener) {
        this.loadingStatusListener = loadingStatusListener;
    }

    public final void setLoadingStatusListenerNoTrack(OnLoadingStatusListenerNoTrack loadingStatusListenerNoTrack) {
        this.loadingStatusListenerNoTrack = loadingStatusListenerNoTrack;
    }

    public final void setMidAdPlayListener(OnMidADPlayListener midAdPlayListener) {
        this.midADPlayListener = midAdPlayListener;
    }

    public final void setNetworkErrorListener(OnNetworkErrorListener networkErrorListener) {
        this.networkErrorListener = networkErrorListener;
    }

    public final void setNetworkSpeedListener(OnNetworkSpeedListener networkSpeedListener) {
        this.networkSpeedListener = networkSpeedListener;
    }

    public final void setNetworkSpeedPerMinuteListener(OnNetworkSpeedPerMinute networkSpeedPerMinuteListener) {
        this.networkSpeedPerMinuteListener = networkSpeedPerMinuteListener;
    }

    public final void setPostAdPlayListener(OnPostADPlayListener postAdPlayListener) {
        this.postADPlayListener = postAdPlayListener;
    }

    public final void setPreLoadPlayListener(OnPreLoadPlayListener preLoadPlayListener) {
        this.preLoadPlayListener = preLoadPlayListener;
    }

    public final void setQualityChangeListener(OnQualityChangeListener qualityChangeListener) {
        this.qualityChangeListener = qualityChangeListener;
    }

    public final void setRealVideoCompletionListener(OnRealVideoCompletionListener realVideoCompletionListener) {
        this.realVideoCompletionListener = realVideoCompletionListener;
    }

    public final void setRealVideoStartListener(OnRealVideoStartListener realVideoStartListener) {
        this.realVideoStartListener = realVideoStartListener;
    }

    public final void setScreenShotFinishListener(OnScreenShotFinishListener screenShotFinishListener) {
        this.screenShotFinishListener = screenShotFinishListener;
    }

    public final void setSliceUpdateListener(OnSliceUpdateListener sliceUpdateListener) {
        this.sliceUpdateListener = sliceUpdateListener;
    }

    public final void setSubtitleListener(OnSubtitleListener subtitleListener) {
        this.subtitleListener = subtitleListener;
    }

    public final void setTimeoutListener(OnTimeoutListener timeoutListener) {
        this.timeoutListener = timeoutListener;
    }

    public final void setVideoCurrentIndexUpdateListener(OnVideoCurrentIndexUpdateListener videoCurrentIndexUpdateListener) {
        this.videoCurrentIndexUpdateListener = videoCurrentIndexUpdateListener;
    }

    public final void setVideoIndexUpdateListener(OnVideoIndexUpdateListener videoIndexUpdateListener) {
        this.videoIndexUpdateListener = videoIndexUpdateListener;
    }

    public final void setVideoRealIpUpdateListener(OnVideoRealIpUpdateListener videoRealIpUpdateListener) {
        this.videoRealIpUpdateListener = videoRealIpUpdateListener;
    }

    public final void setTimeoutProperties(Map<Integer, String> timeoutProperties) {
        this.timeoutProperties = timeoutProperties;
    }

    /**
     * demuxType becomes streamType, which reaches the proxy only when preparePlayer builds a new
     * one.
     */
    public final void applyPlaybackConfig(boolean isHLS, boolean isDRM,
                                          boolean isForceDisableHardcodec, int demuxType) {
        applyPlaybackFlags(isHLS, isDRM, isForceDisableHardcodec);
        streamType = demuxType;
    }


    public final boolean isAdPrepared() {
        return this.adPrepared;
    }

    /**
     * errorCount only grows; the error is reported on the main thread, and returning true marks it
     * as handled for the proxy.
     */
    public final boolean handleError(int what, int extra) {
        errorCount += 1;
        postError(what, extra);
        return true;
    }

    public final int getPlayerPosition() {
        // With a proxy its live position is returned. Without one, the last position sampled by
        // heartbeat is returned. If the proxy throws, 0 is returned.
        int res = 0;
        try {
            if (mediaPlayerProxy != null)
                res = mediaPlayerProxy.getCurrentPosition();
            else
                res = cachedPosition;
        } catch (Exception e) {
            return 0;
        }
        return res;
    }

    public final void setVideoOrientation(int orientation) {
        // Runs on the caller's thread, not through the queue; without a proxy the call is a no-op.
        try {
            if (mediaPlayerProxy == null) {
                return;
            }
            mediaPlayerProxy.setVideoOrientation(orientation);
        } catch (Exception e) {
            Logger.e(playerTag, Log.getStackTraceString(e));
        }
    }

    /**
     * Takes height first, then width.
     */
    public final void setVideoSize(int height, int width) {
        videoWidth = width;
        videoHeight = height;
    }

    public final void pause() {
        Logger.d(LogTag.TAG_TIME, "BaseMediaPlayer send pause");
        // The flag is set before queueing, so onPlayerPrepared can see it if prepare completes
        // ahead of the pause message.
        pausePending = true;
        if (handler != null) {
            handler.sendEmptyMessage(MESSAGE_PAUSE);
        }
    }

    public final void setVoice(final int voice) {
        // Stored first, so a voice set before the thread exists is still applied by the next
        // preparePlayer.
        this.voice = voice;
        if (handler != null) {
            handler.post(new Runnable() {
                public void run() {
                    try {
                        if (mediaPlayerProxy != null) {
                            mediaPlayerProxy.enableVoice(voice);
                        }
                    } catch (IllegalStateException e) {
                        Logger.e(playerTag, Log.getStackTraceString(e));
                    }
                }
            });
        }

    }

    /**
     * Posted to the player thread and dropped when no thread exists; an IllegalStateException is
     * only logged.
     */
    public final void switchPlayerMode(final int modeCode, final int audioStreamIndex) {
        if (handler != null) {
            handler.post(new Runnable() {
                public void run() {
                    try {
                        if (mediaPlayerProxy != null) {
                            mediaPlayerProxy.switchPlayerMode(modeCode, audioStreamIndex);
                        }
                    } catch (IllegalStateException localIllegalStateException) {
                        Logger.d(LogTag.TAG_PLAYER, Log.getStackTraceString(localIllegalStateException));
                    }
                }
            });
        }
    }

    /**
     * Synchronized with internalRelease's locked blocks, so prepareLooper reads releasing and sets
     * cancelQuitLooper under the same lock.
     */
    public final synchronized void start() {
        new StringBuilder("BaseMediaPlayer start ").append(videoInfo != null ? videoInfo.getVid() : "");
        Logger.d(LogTag.TAG_TIME, "BaseMediaPlayer start");
        prepareLooper();
        Logger.d(LogTag.TAG_TIME, "BaseMediaPlayer prepareLooper donehandler" + handler);
        if (handler != null) {
            handler.sendEmptyMessage(MESSAGE_PLAY);
            // Removing any queued heartbeat before scheduling one keeps a single chain; calling
            // start() twice still gives one tick per second.
            handler.removeMessages(MESSAGE_HEARTBEAT);
            handler.sendEmptyMessageDelayed(BaseMediaPlayer.MESSAGE_HEARTBEAT, 1000);
        }
    }

    /**
     * Flags only add behaviour: 1 sets ad mode, 3 sets loop play, 2 sets both, and any other value
     * changes nothing. release() clears neither.
     */
    public final void setPlayFlags(int i) {
        if (i == 1) {
            //广告
            setAdPrepared();
        } else if (i == 3) {
            //循环播放
            enableLoopPlay();
        } else if (i == 2) {
            //广告 + 循环播放
            setAdPrepared();
            enableLoopPlay();
        }
    }

    /**
     * currentState is set to STOP at once so late proxy callbacks are ignored. Every queued
     * message, including the heartbeat, is dropped before the stop message is sent, and a seek
     * stored for the prepare with it. started becomes false, so the next play re-fetches the URL.
     */
    public final void stop() {
        this.started = false;
        this.currentState = STATE.STOP;
        this.seekToPosition = 0;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessage(MESSAGE_STOP);
        }
    }

    public final void release() {
        // Fields are reset at once on the caller's thread. The proxy and thread are torn down
        // later by MESSAGE_RELEASE on the player thread.
        Logger.e(playerTag + "-ReleaseCall", "BaseMediaPlayer, release, mHandler=" + handler);
        TLogUtil.logPlayFlow("BaseMediaPlayer release() mHandler:" + (handler == null));
        this.cachedPosition = 0;
        this.lastPosition = 0;
        this.stallCount = 0;
        this.heartCount = 0;
        this.seekToPosition = 0;
        this.pendingState = STATE.IDLE;
        this.currentState = STATE.IDLE;
        this.started = false;
        this.stallCount = 0;
        // An empty post-ad URL, -1 modes and empty buffer strings each make preparePlayer skip the
        // matching setter on the next session.
        this.postADUrl = "";
        this.postADTime = 0;
        this.laifengTSMode = -1;
        this.pursueVideoFrameType = -1;
        this.liveBufferBeforePlay = "";
        this.liveBufferPlaying = "";
        try {
            if (handler != null) {
                // Clearing the queue drops any heartbeat, play or prepare before RELEASE is sent,
                // so RELEASE is the only message left.
                handler.removeCallbacksAndMessages(null);
                Logger.e(playerTag + "-ReleaseCall", "BaseMediaPlayer, send RELEASE message");
                handler.sendEmptyMessage(MESSAGE_RELEASE);
            }
        } catch (Exception e) {
            TLogUtil.logPlayFlow("BaseMediaPlayer release() error " + PlayerUtil.exceptionToString(e));
        }
        Logger.e(playerTag + "-ReleaseCall", "BaseMediaPlayer, release finished");
    }

    /**
     * While no proxy exists or a release is running, the duration comes from videoInfo, or 0
     * without it. An IllegalStateException from the proxy also gives 0.
     */
    public final synchronized int getDuration() {
        int res = 0;
        if (mediaPlayerProxy == null || releasing) {
            //如果还没有播放，就读系统返回的时间
            if (videoInfo != null) {
                res = videoInfo.getDurationMs();
            }
        } else {
            try {
                res = mediaPlayerProxy.getDuration();
            } catch (IllegalStateException e) {
                Logger.e(LogTag.TAG_PLAYER, Log.getStackTraceString(e));
            }

        }
        return res;
    }

    /**
     * With a proxy it reports what the proxy actually uses; without one it reports whether
     * UMediaplayer is supported at all.
     */
    public final boolean isUplayerAvailable() {
        if (mediaPlayerProxy != null) {
            return mediaPlayerProxy.isUsingUMediaplayer();
        }
        return MediaPlayerProxy.isUplayerSupported();
    }


    /**
     * True only in PREPARED, PLAY, PAUSE or SEEK_TO with a proxy present.
     */
    public final boolean isActive() {
        return mediaPlayerProxy != null && currentState != STATE.PREPARE
                && currentState != STATE.IDLE && currentState != STATE.STOP;
    }

    public final int getVoice() {
        return this.voice;
    }

    public final void playPostAD() {
        // Without a proxy the request is dropped, not stored for later.
        if(mediaPlayerProxy != null)
            mediaPlayerProxy.playPostAD();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        Logger.d(playerTag, "onSurfaceTextureAvailable");
        TLogUtil.logPlayFlow("onSurfaceTextureAvailable:surface" + texture.toString());
        surfaceTexture = texture;
        // When the config's max retry equals 2, the texture is also cached on the view, which must
        // then be a MoveableTextureView for the cast to succeed.
        if (playerConfig.getMaxRetry() == 2) {
            ((MoveableTextureView) textureView).setCacheSurfaceTexture(surfaceTexture);
        }
        // A new Surface wraps the texture under the lock and goes to the proxy only if the proxy
        // is present and not released. Otherwise the next prepare picks it up.
        synchronized (surfaceLock) {
            surface = new Surface(surfaceTexture);
            if (mediaPlayerProxy != null && !mediaPlayerProxy.isReleased()) {
                mediaPlayerProxy.setTextureViewSurface(surface);
            }
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Logger.d(playerTag, "onSurfaceTextureDestroyed");
        TLogUtil.logPlayFlow("onSurfaceTextureDestroyed:surface" + surface.toString());
        // The Surface is released and cleared under the lock so the player thread cannot pass it
        // on. Returning false tells TextureView not to release the SurfaceTexture itself.
        synchronized (surfaceLock) {
            if (this.surface != null) {
                this.surface.release();
                this.surface = null;
            }
            surfaceTexture = null;
        }
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Logger.d(playerTag, "onSurfaceTextureSizeChanged width:" + width + " height:" + height);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.d(playerTag, "surfaceCreated:" + holder.getSurface());
        TLogUtil.logPlayFlow("BaseMediaPlayer surfaceCreated()");
        // Only the first holder is kept here; surfaceChanged replaces it. A live proxy gets it at
        // once, and errors from setDisplay are logged.
        if (this.surfaceHolder == null) {
            this.surfaceHolder = holder;
        }
        if (mediaPlayerProxy != null && !mediaPlayerProxy.isReleased()) {
            TLogUtil.logPlayFlow("BaseMediaPlayer surfaceCreated() setDisplay");
            try {
                mediaPlayerProxy.setDisplay(this.surfaceHolder);
            } catch (Exception e) {
                Logger.e(LogTag.TAG_PLAYER, Log.getStackTraceString(e));
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.d(playerTag, "surfaceDestroyed");
        TLogUtil.logPlayFlow("BaseMediaPlayer surfaceDestroyed()");
        // Only clears the holder; the proxy is not called, and the next prepare falls back to a
        // TextureView surface if one exists.
        this.surfaceHolder = null;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.d(playerTag, "surfaceChanged width:" + width + " height:" + height);
        // Replaces the stored holder on every change, but passes nothing to the proxy.
        this.surfaceHolder = holder;
    }

    public int playerOption;
    public boolean playbackConfigLocked;

    public final void setPlayerOption(int option) {
        this.playerOption = option;
    }

    public final boolean isPlaybackConfigLocked() {
        return playbackConfigLocked;
    }

    /** The native config the player computed; handed to the proxy at the next prepare. */
    public final void setNativeConfig(Map<Integer, String> config) {
        this.propertyMap = config;
    }
}
