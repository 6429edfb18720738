/*
 * Gathers into one type the Android MediaPlayer callbacks, the player heartbeat, the request
 * events and the native player's listeners for ads, loading, quality, slices, subtitles and more.
 * It adds the player's own lifecycle calls: start, pause, stop, seeking, preparing and destroy. A
 * listener given to Player.addPlayEventListener must implement every one of these.
 * SimplePlayerAllEventListener supplies empty bodies to start from.
 */
package com.youku.playerservice;

import android.media.MediaPlayer;

import com.youku.playerservice.player.BaseMediaPlayer;
import com.youku.uplayer.OnADCountListener;
import com.youku.uplayer.OnADPlayListener;
import com.youku.uplayer.OnCombineVideoListener;
import com.youku.uplayer.OnCurrentPositionUpdateListener;
import com.youku.uplayer.OnLoadingStatusListener;
import com.youku.uplayer.OnMidADPlayListener;
import com.youku.uplayer.OnNetworkSpeedListener;
import com.youku.uplayer.OnPostADPlayListener;
import com.youku.uplayer.OnQualityChangeListener;
import com.youku.uplayer.OnRealVideoCompletionListener;
import com.youku.uplayer.OnRealVideoStartListener;
import com.youku.uplayer.OnScreenShotFinishListener;
import com.youku.uplayer.OnSliceUpdateListener;
import com.youku.uplayer.OnSubtitleListener;
import com.youku.uplayer.OnTimeoutListener;

/**
 * The play events a player's listeners get: the player's own and the native player's.
 */
public interface PlayEventListener extends MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnVideoSizeChangedListener, BaseMediaPlayer.OnPlayHeartListener, OnPlayRequestEvent,
        OnNoTrackLoadingStatusListener, OnRealVideoCompletionListener, OnCurrentPositionUpdateListener,
        OnScreenShotFinishListener, OnCombineVideoListener, OnADPlayListener, OnPostADPlayListener,
        OnADCountListener, OnMidADPlayListener, OnRealVideoStartListener, OnLoadingStatusListener,
        OnTimeoutListener, OnNetworkSpeedListener, OnQualityChangeListener, OnSliceUpdateListener,
        OnSubtitleListener {
    void onStart();

    void onPause();

    void onStop();

    void onSeeking();

    void onDestroy();

    void onPreparing();

    /**
     * All four values are passed through untyped, so how arg1, arg2 and obj are read depends on
     * what.
     */
    void onPlayInfo(int what, int arg1, int arg2, Object obj);
}
