// Stand-in for the beehive video SDK (not served): the controller over the multimedia play view. It
// follows the base class's members as the player view uses them: notifyPlaying plays, onPlayingState
// plays from a position, notifySeekStart seeks. Progress is reported every 500 ms while playing.
package com.alipay.mobile.beehive.video.base;

import android.graphics.Point;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Bundle;
import android.view.View;

import com.alipay.android.phone.mobilecommon.multimedia.widget.SightVideoPlayView;
import com.alipay.mobile.beehive.urltransform.BeeIDTransUtils;

import java.io.File;

public class SightVideoPlayController extends BasePlayerProxy {
    private static final long PROGRESS_INTERVAL = 500;

    private final SightVideoPlayView playView;
    private boolean prepared, preparing, firstFrame, stalled;
    private long startPosition = -1;
    private int bufferedPercent;
    private float playRate = 1f;
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            MediaPlayer mp = playView.getMediaPlayer();
            if (prepared && mp.isPlaying()) {
                // No progress while the decoder stalls: the view takes progress as playing again.
                if (stateInfoListener != null && !stalled) {
                    stateInfoListener.onProgressUpdate(mp.getCurrentPosition(), mp.getDuration());
                }
                mainHandler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public SightVideoPlayController(SightVideoPlayView playView) {
        this.playView = playView;
    }

    @Override
    public void init(VideoConfig config) {
        videoConfig = config;
        super.init(config);
    }

    private void prepare() {
        MediaPlayer mp = playView.getMediaPlayer();
        preparing = true;
        firstFrame = stalled = false;
        try {
            mp.reset();
            mp.setDataSource(BeeIDTransUtils.generateCoreInfo(videoConfig.videoId, 0).url);
        } catch (Exception e) {
            fail(-1, String.valueOf(e.getMessage()));
            return;
        }
        mp.setOnPreparedListener(p -> onPrepared());
        mp.setOnCompletionListener(p -> onCompletion());
        mp.setOnErrorListener((p, what, extra) -> {
            fail(what, String.valueOf(extra));
            return true;
        });
        mp.setOnInfoListener((p, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                stalled = true;
                stateInfoListener.onBufferingStart();
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                stalled = false;
                stateInfoListener.onBufferingComplete(null);
            }
            return stateInfoListener.onInfo(what, String.valueOf(extra), null);
        });
        mp.setOnBufferingUpdateListener((p, percent) -> {
            bufferedPercent = percent;
            stateInfoListener.onBufferingUpdate(percent, null);
        });
        mp.setOnSeekCompleteListener(p -> stateInfoListener.onSeekComplete(null));
        mp.setOnVideoSizeChangedListener((p, w, h) -> stateInfoListener.onVideoSizeChanged(w, h, null));
        stateInfoListener.onBufferingStart();
        mp.prepareAsync();
    }

    private void onPrepared() {
        preparing = false;
        prepared = true;
        MediaPlayer mp = playView.getMediaPlayer();
        mp.setVolume(muted ? 0 : 1, muted ? 0 : 1);
        stateInfoListener.onBufferingComplete(null);
        String path = BeeIDTransUtils.generateCoreInfo(videoConfig.videoId, 0).url;
        stateInfoListener.onVideoFileSizeChanged(new File(path).length());
        Bundle bundle = new Bundle();
        bundle.putLong("duration", mp.getDuration());
        stateInfoListener.onPrepared(bundle);
        // The view may pause here (the mobile-net prompt); otherwise the play asked for goes on.
        if (getPlayerState() != 3) {
            start(startPosition);
        }
    }

    private void start(long position) {
        MediaPlayer mp = playView.getMediaPlayer();
        if (position >= 0) {
            mp.seekTo((int) position);
        }
        startPosition = -1;
        mp.start();
        if (changeState(2) && stateInfoListener != null) {
            stateInfoListener.onPlaying();
        }
        if (!firstFrame) {
            firstFrame = true;
            stateInfoListener.onRealVideoStart();
        }
        mainHandler.removeCallbacks(progress);
        mainHandler.post(progress);
    }

    private void onCompletion() {
        mainHandler.removeCallbacks(progress);
        MediaPlayer mp = playView.getMediaPlayer();
        stateInfoListener.onProgressUpdate(mp.getDuration(), mp.getDuration());
        stateInfoListener.onCompletion(null);
        // Unless the view looped, the play is over.
        if (!mp.isPlaying()) {
            changeState(4);
        }
    }

    private void fail(int code, String msg) {
        mainHandler.removeCallbacks(progress);
        prepared = preparing = false;
        playView.getMediaPlayer().reset();
        changeState(4);
        stateInfoListener.onError(code, msg, null, false);
    }

    @Override
    public void notifyPlaying() {
        play(-1);
    }

    @Override
    public void onPlayingState(int position) {
        play(position);
    }

    private void play(long position) {
        if (prepared) {
            start(position);
        } else {
            startPosition = position;
            if (!preparing) {
                prepare();
            }
        }
    }

    @Override
    public void notifyPaused() {
        mainHandler.removeCallbacks(progress);
        if (prepared && playView.getMediaPlayer().isPlaying()) {
            playView.getMediaPlayer().pause();
        }
        super.notifyPaused();
    }

    @Override
    public void notifyStopped(boolean notify) {
        mainHandler.removeCallbacks(progress);
        if (prepared || preparing) {
            playView.getMediaPlayer().reset();
        }
        prepared = preparing = false;
        super.notifyStopped(notify);
    }

    @Override
    public void notifyReleased() {
        mainHandler.removeCallbacks(progress);
        prepared = preparing = false;
        playView.releasePlayer();
        super.notifyReleased();
    }

    @Override
    public void notifySeekStart(long position) {
        super.notifySeekStart(position);
        if (prepared) {
            MediaPlayer mp = playView.getMediaPlayer();
            mp.seekTo((int) position);
            if (getPlayerState() == 2 && !mp.isPlaying()) {
                start(-1);
            }
        } else {
            startPosition = position;
        }
    }

    @Override
    public void setMute(boolean mute) {
        muted = mute;
        if (prepared) {
            playView.getMediaPlayer().setVolume(mute ? 0 : 1, mute ? 0 : 1);
        }
    }

    @Override
    public void setPlaybackRate(float rate) {
        playRate = rate;
        if (prepared) {
            playView.getMediaPlayer().setPlaybackParams(new PlaybackParams().setSpeed(rate));
        }
    }

    @Override
    public void setVideoRotation(int rotation) {
        playView.setRotation(rotation);
    }

    @Override
    public void setTouchListener(View.OnTouchListener listener) {
        playView.setOnTouchListener(listener);
    }

    @Override
    public boolean canPlayVideo(String url) {
        return url != null && new File(BeeIDTransUtils.generateCoreInfo(url, 0).url).isFile();
    }

    @Override
    public Point getVideoSize(int x, int y) {
        MediaPlayer mp = playView.getMediaPlayer();
        if (!prepared || playView.getWidth() == 0 || playView.getHeight() == 0) {
            return new Point(0, 0);
        }
        return new Point(x * mp.getVideoWidth() / playView.getWidth(), y * mp.getVideoHeight() / playView.getHeight());
    }

    @Override
    public Point getFrameSize() {
        return new Point(playView.getWidth(), playView.getHeight());
    }

    @Override
    public long getCurrentPosition() {
        return prepared ? playView.getMediaPlayer().getCurrentPosition() : 0;
    }

    @Override
    public double getBufferedRatio() {
        return bufferedPercent / 100.0;
    }

    @Override
    public double getPlayRate() {
        return playRate;
    }
}
