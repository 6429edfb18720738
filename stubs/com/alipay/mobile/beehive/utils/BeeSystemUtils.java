// Stand-in for the beehive SDK (not served): the activity's volume, brightness, screen-on and system
// bars for the player's gestures. A swipe over the window's full height moves a value by 100.
package com.alipay.mobile.beehive.utils;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.view.WindowManager;

public class BeeSystemUtils {
    private final Activity activity;
    private final AudioManager audioManager;
    private int brightness = -1;

    public BeeSystemUtils(Activity activity) {
        this.activity = activity;
        this.audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    @SuppressWarnings("deprecation")
    public static void hideSystemUI(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private int step(int delta) {
        int height = activity.getWindow().getDecorView().getHeight();
        return height > 0 ? delta * 100 / height : delta;
    }

    /** The music volume after the change, 0..100. */
    public int adjustVolume(int delta) {
        int max = Math.max(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 1);
        int percent = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / max;
        percent = Math.max(0, Math.min(100, percent + step(delta)));
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(percent * max / 100f), 0);
        return percent;
    }

    /** The window's brightness after the change, 0..100 (from 50 at first). */
    public int adjustBrightness(int delta) {
        if (brightness < 0) {
            float current = activity.getWindow().getAttributes().screenBrightness;
            brightness = current < 0 ? 50 : Math.round(current * 100);
        }
        brightness = Math.max(0, Math.min(100, brightness + step(delta)));
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = brightness / 100f;
        activity.getWindow().setAttributes(lp);
        return brightness;
    }

    public void keepScreenOn() {
        activity.runOnUiThread(() -> activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
    }

    public void releaseScreenOn() {
        activity.runOnUiThread(() -> activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
    }
}
