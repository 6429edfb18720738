// Stand-in for AntUI (not served): its log, written to android.util.Log.
package com.alipay.mobile.antui.utils;

import android.util.Log;

public final class AuiLogger {
    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
