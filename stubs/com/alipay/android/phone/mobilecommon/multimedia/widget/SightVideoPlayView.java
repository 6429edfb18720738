// Stand-in for the mPaaS multimedia play view (not served): the video decoder and renderer are a device;
// here the view is a black frame over Android's MediaPlayer (under Robolectric, its shadow plays the
// media the host describes), and draws no frames.
package com.alipay.android.phone.mobilecommon.multimedia.widget;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.widget.FrameLayout;

import com.alipay.android.phone.mobilecommon.multimedia.video.data.VideoPlayParams;

public class SightVideoPlayView extends FrameLayout {
    public final VideoPlayParams params;
    private MediaPlayer player;

    public SightVideoPlayView(Context context, VideoPlayParams params) {
        super(context);
        this.params = params;
        setBackgroundColor(Color.BLACK);
    }

    /** The view's player, a new one after releasePlayer. */
    public MediaPlayer getMediaPlayer() {
        if (player == null) {
            player = new MediaPlayer();
        }
        return player;
    }

    public void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
