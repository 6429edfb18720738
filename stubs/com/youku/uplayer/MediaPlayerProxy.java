// Stand-in for the Youku uplayer SDK's native player (com.youku.uplayer.MediaPlayerProxy, not served).
// A renderer is not rebuilt: this one decodes nothing and draws nothing. It follows the calls it gets:
// prepareAsync reads the segment playlist it was given (EXTINF seconds, START_TIME ms) for the
// duration and start, start runs a clock at the play speed that reports positions, and the end of
// the clock completes. Callbacks come from the clock's own thread, as a native player's do.
package com.youku.uplayer;

import android.media.MediaPlayer;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaPlayerProxy {
    private static final Pattern EXTINF = Pattern.compile("#EXTINF:([0-9.]+)(?:.*START_TIME (\\d+))?");
    private static final int TICK_MS = 100;

    private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> ticking;
    private String dataSource;
    private volatile int duration;
    private volatile double position;
    private volatile double speed = 1.0;
    private int positionFrequency = 1000;
    private long sinceReport;
    private boolean realStarted;
    private volatile boolean released;
    private boolean loop;

    private OnPreparedListener preparedListener;
    private MediaPlayer.OnCompletionListener completionListener;
    private OnRealVideoCompletionListener realVideoCompletionListener;
    private MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnSeekCompleteListener seekCompleteListener;
    private OnRealVideoStartListener realVideoStartListener;
    private OnCurrentPositionUpdateListener currentPositionUpdateListener;

    public MediaPlayerProxy(boolean ad) {
    }

    public static boolean isUplayerSupported() {
        return true;
    }

    public static boolean isHD2Supported() {
        return true;
    }

    public static boolean isHD3Supported() {
        return true;
    }

    public void setDataSource(String source) {
        dataSource = source;
    }

    public void switchDataSource(String source) {
        dataSource = source;
        readPlaylist();
    }

    public synchronized void prepareAsync() {
        readPlaylist();
        clock.execute(new Runnable() {
            @Override
            public void run() {
                if (!released) {
                    if (duration <= 0) {
                        if (errorListener != null) {
                            errorListener.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_MALFORMED);
                        }
                    } else if (preparedListener != null) {
                        preparedListener.onPrepared(MediaPlayerProxy.this);
                    }
                }
            }
        });
    }

    /** Duration: the sum of the playlist's EXTINF seconds; start: the first START_TIME, in ms. */
    private void readPlaylist() {
        double seconds = 0;
        int start = 0;
        if (dataSource != null) {
            Matcher m = EXTINF.matcher(dataSource);
            while (m.find()) {
                seconds += Double.parseDouble(m.group(1));
                if (m.group(2) != null && start == 0) {
                    start = Integer.parseInt(m.group(2));
                }
            }
        }
        duration = (int) Math.min(seconds * 1000, Integer.MAX_VALUE);
        position = Math.min(start, duration);
    }

    public synchronized void start() {
        if (released || ticking != null) {
            return;
        }
        ticking = clock.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                tick();
            }
        }, 0, TICK_MS, TimeUnit.MILLISECONDS);
    }

    private void tick() {
        if (!realStarted) {
            realStarted = true;
            if (realVideoStartListener != null) {
                realVideoStartListener.onRealVideoStart();
            }
            return;
        }
        position = Math.min(duration, position + TICK_MS * speed);
        sinceReport += TICK_MS;
        if (sinceReport >= positionFrequency || position >= duration) {
            sinceReport = 0;
            if (currentPositionUpdateListener != null) {
                currentPositionUpdateListener.onCurrentPositionUpdate((int) position, duration);
            }
        }
        if (position >= duration) {
            if (loop) {
                position = 0;
                return;
            }
            halt();
            if (realVideoCompletionListener != null) {
                realVideoCompletionListener.onRealVideoCompletion();
            }
            if (completionListener != null) {
                completionListener.onCompletion(null);
            }
        }
    }

    private synchronized void halt() {
        if (ticking != null) {
            ticking.cancel(false);
            ticking = null;
        }
    }

    public void pause() {
        halt();
    }

    public void stop() {
        halt();
        realStarted = false;
    }

    public void release() {
        halt();
        released = true;
        clock.shutdown();
    }

    public boolean isReleased() {
        return released;
    }

    public void seekTo(final int msec) {
        position = Math.max(0, Math.min(msec, duration));
        clock.execute(new Runnable() {
            @Override
            public void run() {
                if (!released && seekCompleteListener != null) {
                    seekCompleteListener.onSeekComplete(null);
                }
            }
        });
    }

    public int getCurrentPosition() {
        return (int) position;
    }

    public int getDuration() {
        return duration;
    }

    public void setPlaySpeed(double speed) {
        this.speed = speed;
    }

    public void setPositionFrequency(String frequency) {
        positionFrequency = Integer.parseInt(frequency) / 1000;
    }

    public void setIsLoopPlay(boolean loop) {
        this.loop = loop;
    }

    public boolean isUsingUMediaplayer() {
        return true;
    }

    public double getAvgVideoBitrate() {
        return 0;
    }

    public double getVideoFrameRate() {
        return 0;
    }

    // Settings the decoder and renderer would use; with neither here they are taken and dropped.
    public void prepareMidAD() { }
    public void setMidADDataSource(String source) { }
    public void closePreloadDataSource(int id) { }
    public void setTextureViewSurface(Surface surface) { }
    public void setDisplay(SurfaceHolder holder) { }
    public void setAudioStreamType(int type) { }
    public void setScreenOnWhilePlaying(boolean on) { }
    public void setHardwareDecode(boolean hardware) { }
    public void setPlayerTimeoutProperty(Map<Integer, String> properties) { }
    public void setUseAliPlayer(boolean use) { }
    public void setPursueVideoFrameType(int type) { }
    public void setLiveBufferProperty(String beforePlay, String playing) { }
    public void setStremType(int type) { }
    public void setPropertyMap(Map<Integer, String> properties) { }
    public void enableVoice(int voice) { }
    public void setCopyright_key_client(String key) { }
    public void setFirstSubtitleUrl(String url) { }
    public void setSecondSubtitleUrl(String url) { }
    public void setHLS(boolean hls) { }
    public void setDRM(boolean drm) { }
    public void setVideoRendCutMode(int mode, float start, float end) { }
    public void setLaifengTSMode(boolean mode) { }
    public void addPostADUrl(String url, double time, int retry) { }
    public void playPostAD() { }
    public void setVideoOrientation(int orientation) { }
    public void switchPlayerMode(int mode, int audioStreamIndex) { }

    public void setOnPreparedListener(OnPreparedListener l) { preparedListener = l; }
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) { completionListener = l; }
    public void setOnRealVideoCompletionListener(OnRealVideoCompletionListener l) { realVideoCompletionListener = l; }
    public void setOnErrorListener(MediaPlayer.OnErrorListener l) { errorListener = l; }
    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) { seekCompleteListener = l; }
    public void setOnRealVideoStartListener(OnRealVideoStartListener l) { realVideoStartListener = l; }
    public void setOnCurrentPositionUpdateListener(OnCurrentPositionUpdateListener l) { currentPositionUpdateListener = l; }
    // Listeners of events only a decoder or network stack raises; none is raised here.
    public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener l) { }
    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) { }
    public void setOnScreenShotFinishListener(OnScreenShotFinishListener l) { }
    public void setOnCombineVideoListener(OnCombineVideoListener l) { }
    public void setOnADPlayListener(OnADPlayListener l) { }
    public void setOnPostADPlayListener(OnPostADPlayListener l) { }
    public void setOnMidADPlayListener(OnMidADPlayListener l) { }
    public void setOnNetworkErrorListener(OnNetworkErrorListener l) { }
    public void setOnADCountListener(OnADCountListener l) { }
    public void setOnNetworkSpeedListener(OnNetworkSpeedListener l) { }
    public void setOnNetworkSpeedPerMinute(OnNetworkSpeedPerMinute l) { }
    public void setOnBufferPercentUpdateListener(OnBufferPercentUpdateListener l) { }
    public void setOnIsInitialListener(OnIsInitialListener l) { }
    public void setOnLodingStatusListener(OnLoadingStatusListener l) { }
    public void setmOnLodingStatusListenerNoTrack(OnLoadingStatusListenerNoTrack l) { }
    public void setOnVideoIndexUpdateListener(OnVideoIndexUpdateListener l) { }
    public void setOnVideoCurrentIndexUpdateListener(OnVideoCurrentIndexUpdateListener l) { }
    public void setOnCdnSwitchListener(OnCdnSwitchListener l) { }
    public void setOnVideoRealIpUpdateListener(OnVideoRealIpUpdateListener l) { }
    public void setOnTimeoutListener(OnTimeoutListener l) { }
    public void setOnPreLoadPlayListener(OnPreLoadPlayListener l) { }
    public void setOnHwDecodeErrorListener(OnHwDecodeErrorListener l) { }
    public void setOnConnectDelayListener(OnConnectDelayListener l) { }
    public void setOnHttp302DelayListener(OnHttp302DelayListener l) { }
    public void setOnQualityChangeListener(OnQualityChangeListener l) { }
    public void setOnDropVideoFramesListener(OnDropVideoFramesListener l) { }
    public void setOnInfoListener(OnInfoListener l) { }
    public void setmOnNativeShotDownListener(OnNativeShotDownListener l) { }
    public void setOnCpuUsageListener(OnCpuUsageListener l) { }
    public void setOnSliceUpdateListener(OnSliceUpdateListener l) { }
    public void setOnSubtitleListener(OnSubtitleListener l) { }
}
