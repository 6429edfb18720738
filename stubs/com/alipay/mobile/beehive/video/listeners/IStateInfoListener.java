// Stand-in for the beehive video SDK (not served): what a player controller reports to the view.
package com.alipay.mobile.beehive.video.listeners;

import android.os.Bundle;

public interface IStateInfoListener {
    void onBufferingComplete(Bundle bundle);

    void onBufferingStart();

    void onBufferingUpdate(int percent, Bundle bundle);

    void onCompletion(Bundle bundle);

    void onError(int code, String msg, Bundle extras, boolean isUpsError);

    boolean onInfo(int what, String extra, Bundle bundle);

    void onInited();

    void onPaused();

    void onPlaying();

    /** The bundle holds "duration" in ms. */
    void onPrepared(Bundle bundle);

    void onProgressUpdate(long position, long duration);

    void onRealVideoStart();

    void onReleased();

    void onSeekComplete(Bundle bundle);

    void onSeekStart();

    void onStopped();

    void onVideoFileSizeChanged(long fileSize);

    void onVideoSizeChanged(int width, int height, Bundle bundle);
}
