// Stand-in for the beehive video SDK (not served): the controller over the Youku player service
// (com.youku.playerservice). Like SightVideoPlayController it follows the base class's members as the
// player view uses them (notifyPlaying plays, onPlayingState plays from a position, notifySeekStart seeks),
// and it posts the player's info on the view's event bus (beebus://playerinfo/get_video_info_success,
// real_video_start, current_position_update, with the SdkVideoInfo, on the main thread) for the watermark.
package com.alipay.mobile.beehive.video.base;

import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;

import com.alipay.mobile.beehive.utils.event.PlayerEvent;
import com.youku.playerservice.BasePlayerImpl;
import com.youku.playerservice.PlayVideoInfo;
import com.youku.playerservice.PlayerConfig;
import com.youku.playerservice.SimplePlayerAllEventListener;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.error.VideoRequestError;

public class YoukuVideoPlayController extends BasePlayerProxy {
    public final BasePlayerImpl player;
    private final TextureView playView;
    private boolean requested;
    private int startPosition = -1;

    public YoukuVideoPlayController(TextureView playView, PlayerConfig config) {
        this.playView = playView;
        player = new BasePlayerImpl(playView.getContext(), config);
        player.setTextureView(playView);
        player.addPlayEventListener(new SimplePlayerAllEventListener() {
            @Override
            public void onGetVideoInfoSuccess(SdkVideoInfo info) {
                post("beebus://playerinfo/get_video_info_success", info);
            }

            @Override
            public void onGetVideoInfoFailed(VideoRequestError error) {
                requested = false;
                changeState(4);
                stateInfoListener.onError(error.getErrorCode(), String.valueOf(error.getErrorCode()), null, true);
            }

            @Override
            public void onPrepared(MediaPlayer mp) {
                Bundle bundle = new Bundle();
                bundle.putLong("duration", player.getDuration());
                stateInfoListener.onPrepared(bundle);
                if (startPosition >= 0) {
                    player.seekTo(startPosition);
                    startPosition = -1;
                }
            }

            @Override
            public void onStart() {
                if (changeState(2)) {
                    stateInfoListener.onPlaying();
                }
            }

            @Override
            public void onRealVideoStart() {
                // An auto-started play reports no onStart: its first frame is where it plays.
                if (changeState(2)) {
                    stateInfoListener.onPlaying();
                }
                stateInfoListener.onRealVideoStart();
                post("beebus://playerinfo/real_video_start", player.getVideoInfo());
            }

            @Override
            public void onCurrentPositionUpdate(int position, int duration) {
                stateInfoListener.onProgressUpdate(position, duration);
                post("beebus://playerinfo/current_position_update", player.getVideoInfo());
            }

            @Override
            public void onStartLoading() {
                stateInfoListener.onBufferingStart();
            }

            @Override
            public void onEndLoading(Object data) {
                stateInfoListener.onBufferingComplete(null);
            }

            @Override
            public void onSeekComplete(MediaPlayer mp) {
                stateInfoListener.onSeekComplete(null);
            }

            @Override
            public void onCompletion(MediaPlayer mp) {
                requested = false;
                stateInfoListener.onCompletion(null);
                if (!requested) {
                    changeState(4);
                }
            }
        });
    }

    /** On the main thread: the bus's listeners are views. */
    private void post(String type, SdkVideoInfo info) {
        mainHandler.post(() -> {
            if (eventBus != null) {
                eventBus.post(new PlayerEvent(type, null, info));
            }
        });
    }

    @Override
    public void init(VideoConfig config) {
        videoConfig = config;
        super.init(config);
    }

    @Override
    public void notifyPlaying() {
        onPlayingState(-1);
    }

    @Override
    public void onPlayingState(int position) {
        if (!requested) {
            requested = true;
            startPosition = position;
            player.playVideo(new PlayVideoInfo().setVideoId(videoConfig.videoId));
        } else {
            if (position >= 0) {
                player.seekTo(position);
            }
            player.start();
        }
    }

    @Override
    public void notifyPaused() {
        player.pause();
        super.notifyPaused();
    }

    @Override
    public void notifyStopped(boolean notify) {
        requested = false;
        player.stop();
        super.notifyStopped(notify);
    }

    @Override
    public void notifyReleased() {
        requested = false;
        player.release();
        super.notifyReleased();
    }

    @Override
    public void notifySeekStart(long position) {
        super.notifySeekStart(position);
        player.seekTo((int) position);
    }

    @Override
    public void setMute(boolean mute) {
        muted = mute;
        if (requested) {
            player.setVoice(mute ? 0 : 1);
        }
    }

    @Override
    public void setPlaybackRate(float rate) {
        player.setPlaySpeed(rate);
    }

    @Override
    public void setTouchListener(View.OnTouchListener listener) {
        playView.setOnTouchListener(listener);
    }

    @Override
    public Point getFrameSize() {
        return new Point(playView.getWidth(), playView.getHeight());
    }

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }
}
