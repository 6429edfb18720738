// Stand-in for the beehive video SDK (not served): the player view's listener, as the view and its
// plugins call it.
package com.alipay.mobile.beehive.video.listeners;

import android.graphics.Point;
import android.os.Bundle;

public interface BeeVideoPlayerListener {
    void playerStateChanged(int newState, int oldState);

    void onProgressUpdate(long position, long playedTime, long duration);

    void onViewClicked(Point viewPoint, Point videoPoint);

    void onFirstFrameRendered();

    void playerToolbarAction(String action, boolean value);

    void playerBuffering();

    void playerBufferingEnd();

    void playerPlayCompletion();

    void playerError(int code, String msg, Bundle extras);

    void onPlayerInfo(int what, String extra, Bundle bundle);

    void playerPaused();

    void playerPlaying();

    void playerPrepared(Bundle bundle);

    void playerSeekComplete(boolean success);

    void playerSeeking();

    void playerStopped();

    void onVideoSizeChanged(int width, int height, Bundle bundle);

    /** Whether the close button stops and releases the player. */
    boolean onStopClicked();
}
