/*
 * Wraps a media player proxy so that start, pause, seek, stop, prepare and release run on a
 * dedicated handler thread, and logs any of these calls that take more than 15 ms. The public
 * methods check the stopping, releasing, data-source and surface flags first, then post a numbered
 * message that handleInternalMessage turns into the matching superclass call. Error and info
 * callbacks pass through wrappers that remap codes before they reach the caller. Loading start and
 * end arrive as buffering info, and video size changes are cached in videoWidth and videoHeight.
 * Static counters and a per-instance tag tell instances apart in the logs.
 */
package app.player.proxy;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Surface;

import com.alipay.android.phone.mobilecommon.multimediabiz.biz.config.ConfigManager;
import com.youku.player.util.Logger;
import com.youku.player.util.OrangeConfigProxy;
import com.youku.uplayer.MediaPlayerProxy;
import com.youku.uplayer.OnLoadingStatusListener;
import com.youku.uplayer.OnPreparedListener;

import java.util.concurrent.atomic.AtomicBoolean;

public class YkPlayerProxy extends MediaPlayerProxy implements OnLoadingStatusListener {
    /**
     * Volatile because the setters write these and player callbacks read them, possibly on other
     * threads.
     */
    public volatile ErrorListener errorListener = null;
    public volatile InfoListener infoListener = null;
    public volatile InfoCallback infoCallback = null;
    /**
     * Replaced on each setPreparedCallback call, so only the latest callback is forwarded.
     */
    public PreparedListenerWrapper preparedListener;
    /**
     * 纹理surface是否设置
     */
    public boolean textureSurfaceSet = false;

    /**
     * 视频正在停止
     */
    public boolean stopping = false;
    /**
     * 视频正在释放
     */
    public boolean releasing = false;
    /**
     * setDataSource是否设置完毕
     */
    public boolean dataSourceSet = false;
    /**
     * 是否忽略音频解码错误，首次使用时从配置读取
     */
    public AtomicBoolean ignoreAudioDecodeError;

    /**
     * Bound to mHandlerThread's looper, so all posted player calls run one at a time in posting
     * order.
     */
    public Handler handler;
    public HandlerThread mHandlerThread;

    /**
     * Shared by every instance and registered again with the config proxy singleton on each
     * construction.
     */
    public static OrangeConfigAdapter configProxy = new OrangeConfigAdapter();

    /**
     * Set by VideoSizeChangedWrapper before it forwards the event; zero until the first size
     * change.
     */
    public int videoWidth;
    public int videoHeight;

    //for debug
    public static volatile int setDataCount = 0;
    /**
     * Static and shared across instances, so the release log reports totals for the whole process.
     */
    public static volatile int releaseCount = 0;
    public static volatile int instanceCount = 0;
    /**
     * Completed in the constructor; for the third instance created it becomes "YKPlayerProxy[3]".
     */
    public String tag = "YKPlayerProxy[";

    /**
     * 播放器错误回调接口声明
     *
     */
    public interface ErrorListener extends MediaPlayer.OnErrorListener {
    }

    /**
     * 播放器Info回调接口声明
     *
     */
    public interface InfoListener extends MediaPlayer.OnInfoListener {
    }

    /**
     * 支持扩展的Info回调
     *
     */
    public interface InfoCallback {
        /**
         * type is the raw info code that triggered the call; in this class it is only 50006.
         */
        void onSpecialInfo(MediaPlayer mediaPlayer, int type);
    }

    /**
     * 扩展MediaPlayerProxy，使得更多回调支持得以扩展（例如VideoSizeChanged）
     *
     * @param isFeedsMode feeds流模式
     */
    public YkPlayerProxy(boolean isFeedsMode) {
        super(isFeedsMode);
        // The thread must be started before getLooper is called, otherwise the Handler would have
        // no looper to bind to.
        mHandlerThread = new HandlerThread("YKPlayerThread");
        mHandlerThread.start();
        handler = new Handler(mHandlerThread.getLooper()) {
            public void handleMessage(Message msg) {
                YkPlayerProxy.this.handleInternalMessage(msg);
            }
        };
        // Routes loading events through onStartLoading and onEndLoading into infoListener.
        setOnLodingStatusListener(this);
        OrangeConfigProxy.getInstance().setProxy(configProxy);
        // Not atomic, so instances created at the same time on different threads may share a
        // number.
        instanceCount ++;
        tag += instanceCount +"]";
        Logger.d(tag, "Created, isFeedsMode=" + isFeedsMode);
    }

    /**
     * Returns 0 instead of propagating anything getDuration throws, so callers cannot tell a zero
     * duration from a failure.
     */
    public int safeDuration() {
        try {
            return super.getDuration();
        } catch (Throwable t) {

        }
        return 0;
    }

    /**
     * Null-tolerant forwarder: a null callback turns onPrepared into a no-op.
     */
    public class PreparedListenerWrapper implements OnPreparedListener {
        public OnPreparedListener callback;

        public PreparedListenerWrapper(OnPreparedListener callback) {
            this.callback = callback;
        }

        @Override
        public void onPrepared(MediaPlayerProxy mp) {
            if (callback != null) {
                callback.onPrepared(mp);
            }
        }
    }

    /** Loading start and end reach the caller's info listener as buffering start and end. */
    @Override
    public void onStartLoading() {
        if (infoListener != null) {
            infoListener.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        }
    }

    /**
     * data is ignored; both loading events pass a null player and an extra of 0.
     */
    @Override
    public void onEndLoading(Object data) {
        if (infoListener != null) {
            infoListener.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        }
    }

    /**
     * Holds a reference to the outer instance so it can record the new size there.
     */
    public class VideoSizeChangedWrapper implements MediaPlayer.OnVideoSizeChangedListener {
        public MediaPlayer.OnVideoSizeChangedListener listener;

        public VideoSizeChangedWrapper(MediaPlayer.OnVideoSizeChangedListener callback) {
            listener = callback;
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
            Logger.d(tag, "onVideoSizeChanged, mp=" + mediaPlayer + ", width=" + width
                    + ", height=" + height);
            // Stored before forwarding, so the listener can already read the new size from this
            // proxy.
            videoWidth = width;
            videoHeight = height;
            if (listener != null) {
                listener.onVideoSizeChanged(mediaPlayer, width, height);
            }
        }
    }

    /**
     * 不更改播放流程，统计接口耗时
     *
     * @param msg 消息
     */
    public final void handleInternalMessage(Message msg) {
        // Measured around the superclass call only, so time spent waiting in the queue is not
        // counted.
        long startTime = System.currentTimeMillis();
        try {
            // Message codes: 0 start, 1 release, 2 seek (position in arg1), 3 pause, 4 stop, 5
            // prepare. Any other code does nothing.
            switch (msg.what) {
                case 0:
                    super.start();
                    long duration0 = System.currentTimeMillis() - startTime;
                    if (duration0 > 15) {
                        Logger.e(tag, "internalHandleMessage, start called, used " + duration0
                                + " ms");
                    }
                    break;
                case 1:
                    super.release();
                    long duration1 = System.currentTimeMillis() - startTime;
                    if (duration1 > 15) {
                        Logger.e(tag, "internalHandleMessage, release called, used " +
                                duration1 + " ms");
                    }
                    break;
                case 2:
                    // arg1 carries the millisecond position set by seekToSafely.
                    super.seekTo(msg.arg1);
                    long duration2 = System.currentTimeMillis() - startTime;
                    if (duration2 > 15) {
                        Logger.e(tag, "internalHandleMessage, seekTo called, used " + duration2
                                + " ms");
                    }
                    break;
                case 3:
                    super.pause();
                    long duration3 = System.currentTimeMillis() - startTime;
                    if (duration3 > 15) {
                        Logger.e(tag, "internalHandleMessage, pause called, used " + duration3
                                + " ms");
                    }
                    break;
                case 4:
                    // Uses the asynchronous stop, so the handler thread is not held until playback
                    // has fully stopped.
                    super.stopAsync();
                    long duration4 = System.currentTimeMillis() - startTime;
                    if (duration4 > 15) {
                        Logger.e(tag, "internalHandleMessage, stop called, used " + duration4
                                + " ms");
                    }
                    break;
                case 5:
                    super.prepareAsync();
                    long duration5 = System.currentTimeMillis() - startTime;
                    if (duration5 > 15) {
                        Logger.e(tag, "internalHandleMessage, prepareAsync called, used " +
                                duration5 + " ms");
                    }
                    break;
            }
        } catch(Exception e) {
            // Ignore
        }
    }

    /**
     * Runs on the calling thread rather than through the handler, so a slow player blocks the
     * caller; calls over 15 ms are logged.
     */
    public boolean checkPlaying() {
        long start = System.currentTimeMillis();
        boolean playing = super.isPlaying();
        long duration = System.currentTimeMillis() - start;
        if (duration > 15) {
            Logger.e(tag, "isPlaying called, used " + duration + " ms");
        }
        return playing;
    }

    /**
     * Posted, not direct, so pause runs after any start or seek already queued.
     */
    public void pauseSafely() {
        if (stopping || releasing) {
            Logger.d(tag, "pause, is Stopping or Releasing, do nothing!!");
            return;
        }
        Logger.d(tag, "pause");
        if (handler != null) {
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * Only stopping blocks this; a proxy that is being released still posts prepare.
     */
    public void prepareAsyncSafely() {
        if (stopping) {
            return;
        }
        Logger.w(tag, "prepareAsync");
        stopping = false;
        if (handler != null) {
            handler.sendEmptyMessage(5);
        }
    }

    public void releaseSafely() {
        // A second call is ignored, so release is posted to the player at most once.
        if (releasing) {
            Logger.d(tag, "reset, is Releasing, do nothing!!");
            return;
        }
        releasing = true;
        releaseCount ++;
        Logger.w(tag, "release, release_count=" + releaseCount + ", setdata_count=" + setDataCount);

        // Without a data source set, no release message is posted and only the thread is shut
        // down.
        if (handler != null && dataSourceSet) {
            handler.sendEmptyMessage(1);
        }
        try {
            if (mHandlerThread != null) {
                // quitSafely still delivers messages already due, so the release posted just above
                // runs before the looper stops.
                mHandlerThread.quitSafely();
                Logger.w(tag, "release, mHandlerThread quitSafely");
            }
            // handler keeps its reference; messages sent later go to a looper that has quit and
            // are not delivered.
            mHandlerThread = null;
        } catch (Throwable t) {
            Logger.e(tag, "release, mHandlerThread quit exp");
        }
    }

    /**
     * The position is sent in the message, because this call returns before the seek runs.
     */
    public void seekToSafely(int msec) {
        if (stopping || releasing) {
            Logger.d(tag, "seekTo, is Stopping or Releasing, do nothing!!");
            return;
        }
        Logger.d(tag, "seekTo, msec=" + msec);
        if (handler != null) {
            Message msg = new Message();
            msg.what = 2;
            msg.arg1 = msec;
            handler.sendMessage(msg);
        }
    }

    /**
     * Runs on the calling thread, unlike the posted calls, and takes effect only once per
     * instance.
     */
    public void setDataSourceSafely(String path) {
        if (stopping || releasing) {
            Logger.e(tag, "setDataSource, is Stopping or Releasing, do nothing!!");
            return;
        }
        if (dataSourceSet) {
            return;
        }
        Logger.d(tag, "setDataSource");
        long start = System.currentTimeMillis();
        setDataCount ++;
        super.setDataSource(path);
        // Set only after super.setDataSource returns; if that call throws, the flag stays false
        // and a later call may try again.
        dataSourceSet = true;
        long duration = System.currentTimeMillis() - start;
        if (duration > 15) {
            Logger.e(tag, "setDataSource called, used " + duration + " ms");
        }
    }

    public void enableHardwareDecode(boolean enable) {
        super.setHardwareDecode(enable);
    }

    /**
     * 支持播放异常回调
     *
     * @param listener 错误回调
     */
    public void setErrorCallback(final MediaPlayer.OnErrorListener listener) {
        // The wrapper is built once and captures the listener from the first call; later calls
        // register the same wrapper and keep forwarding to that first listener.
        if (errorListener == null) {
            errorListener = new ErrorListener() {
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Audio decode failures are reported as what 1002 with extra 13000, 13001 or
                    // 13002.
                    if (what == 1002
                            && (extra == 13000
                            || extra == 13001
                            || extra == 13002)) {
                        // 音频解码错误，按配置决定是否忽略
                        if (ignoreAudioDecodeError == null) {
                            // Read from configuration the first time such an error occurs and
                            // cached for the rest of this instance's life.
                            ignoreAudioDecodeError = new AtomicBoolean(ConfigManager.getInstance().getYKConfig().ignoreAudioDecodeError());
                        }
                        if (ignoreAudioDecodeError.get()) {
                            Logger.d(tag, "onError, audio decode fail and ignore it");
                            // When ignored, the caller's listener is never told about the error.
                            return false;
                        }
                    }
                    if (listener != null) {
                        // 转换为上层使用的错误码
                        int convErrorCode;
                        // Remaps player codes for the caller; for example what 1002 with extra 500
                        // arrives as -10000 with extra 500, and what 1010 arrives as -110. Codes
                        // not listed pass through unchanged.
                        switch (what) {
                            case 1:
                                convErrorCode = 1;
                                break;
                            case -2:
                            case 1002:
                            case 1005:
                            case 1006:
                            case 1008:
                            case 1009:
                            case 1023:
                            case 1111:
                            case 2004:
                            case 2200:
                            case 2201:
                                convErrorCode = -10000;
                                break;
                            case 3002:
                            case 30000:
                            case 70000:
                                convErrorCode = -1010;
                                break;
                            case 1007:
                                convErrorCode = -1;
                                break;
                            case 1010:
                                convErrorCode = -110;
                                break;
                            default:
                                convErrorCode = what;
                                break;
                        }
                        CodeConverter.logger.d("convErrorCode what=" + what + ";extra=" + extra + ";code=" + convErrorCode);
                        return listener.onError(mp, convErrorCode, extra);
                    }
                    return false;
                }
            };
        }
        super.setOnErrorListener(errorListener);
    }

    /**
     * 支持信息回调
     *
     * @param listener 信息回调
     */
    public void setInfoCallback(final MediaPlayer.OnInfoListener listener) {
        // As with errors, only the first listener is captured, and later calls register the same
        // wrapper again.
        if (infoListener == null) {
            infoListener = new InfoListener() {
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    // Code 50006 goes only to infoCallback and never reaches the info listener.
                    if (50006 == what) {
                        if (infoCallback != null) {
                            infoCallback.onSpecialInfo(mp, what);
                        }
                        return false;
                    }
                    if (listener != null) {
                        // All other codes go through CodeConverter before reaching the caller,
                        // including the buffering codes from the loading callbacks, which come
                        // with a null player.
                        return listener.onInfo(mp, CodeConverter.convertInfoCode(what), extra);
                    }
                    return false;
                }
            };
        }
        super.setOnInfoListener(infoListener);
    }

    /**
     * 设置Prepare回调
     *
     * @param callback OnPrepare回调
     */
    public void setPreparedCallback(OnPreparedListener callback) {
        // Each call builds a new wrapper, so the newest callback replaces the previous one.
        preparedListener = new PreparedListenerWrapper(callback);
        super.setOnPreparedListener(preparedListener);
    }

    /**
     * 设置VideoSizeChange回调
     */
    public void setVideoSizeListener(MediaPlayer.OnVideoSizeChangedListener listener) {
        // Each call builds a new wrapper, so only the latest listener receives size changes.
        VideoSizeChangedWrapper wrapper = new VideoSizeChangedWrapper(listener);
        super.setOnVideoSizeChangedListener(wrapper);
    }

    /**
     * 防重复设置surface
     *
     * @param surface surface
     */
    public void setTextureSurface(Surface surface) {
        if (stopping || releasing) {
            Logger.e(tag, "setTextureViewSurface, is Stopping or Releasing, do nothing!!");
            return;
        }
        // Only the first surface is applied; later calls with a different surface are ignored.
        if (!textureSurfaceSet) {
            long start = System.currentTimeMillis();
            Logger.d(tag, "setTextureViewSurface, surface=" + surface);
            super.setTextureViewSurface(surface);
            textureSurfaceSet = true;
            long duration = System.currentTimeMillis() - start;
            if (duration > 15) {
                Logger.e(tag, "setTextureViewSurface called, used " + duration + " ms");
            }
        }
    }

    /**
     * 在播放器线程中异步调用start()
     */
    public void startSafely() {
        // Posted, so this returns before playback starts, and the start runs after any queued
        // prepare or seek.
        if (stopping || releasing) {
            Logger.d(tag, "start, is Stopping or Releasing, do nothing!!");
            return;
        }
        Logger.d(tag, "start");
        if (handler != null) {
            handler.sendEmptyMessage(0);
        }
    }

    public void stopSafely() {
        if (stopping || releasing) {
            Logger.d(tag, "stop, is Stopping or Releasing, do nothing!!");
            return;
        }
        // Set before posting, so later start, pause, seek, data-source and surface calls are
        // refused even while the stop is still queued; no method here clears it.
        stopping = true;
        Logger.d(tag, "stop");
        if (handler != null) {
            handler.sendEmptyMessage(4);
        }
    }
}
