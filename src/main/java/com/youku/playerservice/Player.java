/*
 * Describes the player that callers drive and statistics tracks query. It covers playback control
 * from playVideo through seekTo, stop, release and destroy, and settings such as speed, voice and
 * orientation. It also reads back position, duration, state, video info and quality-change values.
 * Finally, it registers event and statistics listeners plus interceptors for three chains.
 */
package com.youku.playerservice;

import android.view.TextureView;

import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.statistics.PlayTimeTrack;

/**
 * A player: what its callers and the statistics tracks use of it.
 */
public interface Player {
    PlayerConfig getPlayerConfig();

    int getPendingResumeState();

    void setPlaySpeed(double speed);

    double getPlaySpeed();

    void seekTo(int msec);

    void setTextureView(TextureView textureView);

    void playVideo(PlayVideoInfo playVideoInfo);

    void start();

    void pause();

    void stop();

    void release();

    void destroy();

    void setVoice(int voice);

    void setVideoOrientation(int orientation);

    int getDuration();

    int getCurrentPosition();

    boolean isPlaying();

    boolean isSeeking();

    int getCurrentState();

    SdkVideoInfo getVideoInfo();

    PlayVideoInfo getPlayVideoInfo();

    double getAvgVideoBitrate();

    double getVideoFrameRate();

    PlayTimeTrack getPlayTimeTrack();

    int getCacheType();

    int getPlayType();

    int getChangeFrom();

    int getChangeTo();

    int getChangeType();

    void addPlayEventListener(PlayEventListener listener);

    void addPlayEventListenerFirst(PlayEventListener listener);

    void addPlayStatisticListener(PlayStatisticListener listener);

    /**
     * The start, video info and loading chains carry no payload, hence Void, unlike the error
     * chains that carry ErrorParam.
     */
    void addStartInterceptor(Interceptor<Void> interceptor);

    void addVideoInfoInterceptor(Interceptor<Void> interceptor);

    void addLoadingInterceptor(Interceptor<Void> interceptor);
}
