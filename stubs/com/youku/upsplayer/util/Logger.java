// Stand-in for the Youku UPS client SDK (com.youku.upsplayer, not served): logging, to android.util.Log.
package com.youku.upsplayer.util;

import android.util.Log;

public final class Logger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
