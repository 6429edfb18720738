// Stand-in for the mPaaS framework's trace log (not served): writes to android.util.Log.
package com.alipay.mobile.quinox.utils;

import android.util.Log;

public final class TraceLogger {
    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
