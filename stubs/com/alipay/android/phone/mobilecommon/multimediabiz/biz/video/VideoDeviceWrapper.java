// Stand-in for mPaaS multimedia's device settings (not served): the live-push config and the
// uniform-frame check switch.
package com.alipay.android.phone.mobilecommon.multimediabiz.biz.video;

import android.os.Build;

public class VideoDeviceWrapper {

    public static class LiveConfig {
        /** The push bitrate; zero or below keeps the session's default. */
        public int rate;
    }

    private static final LiveConfig liveConfig = new LiveConfig();

    public static LiveConfig getLiveConfig() {
        return liveConfig;
    }

    /** A camera the user may refuse at run time delivers uniform frames when refused: check them. */
    public static boolean dynPermissionCheck() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
