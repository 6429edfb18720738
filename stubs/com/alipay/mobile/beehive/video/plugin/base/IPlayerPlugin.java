// Stand-in for the beehive video SDK (not served): the player plugin interface and its listeners,
// with the members the player view and the plugins call.
package com.alipay.mobile.beehive.video.plugin.base;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;

public interface IPlayerPlugin {
    void setMute(boolean isMute);

    void updateProgress(long position, long duration, long bufferMills, int secondProgress);

    void setInitParams(Bundle bundle);

    void viewInflated(Context context, View view);

    void releaseControl();

    interface IGestureListener {
        void onScrollStart(int type);

        void onScroll(int type, int direction, Point touchPoint, float distanceX, float distanceY);

        void onScrollEnd();

        void onClicked(Point clickPoint);
    }

    interface IOperListener {
        void onPlay();

        void onPause();

        void onStop();

        void onFullScreen();

        void onReplay();
    }

    class BaseOperListener implements IOperListener {
        @Override public void onPlay() {}
        @Override public void onPause() {}
        @Override public void onStop() {}
        @Override public void onFullScreen() {}
        @Override public void onReplay() {}
    }

    interface ISeekOperListener {
    }
}
