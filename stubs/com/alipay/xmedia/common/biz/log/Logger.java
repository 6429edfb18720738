// Stand-in for the mPaaS xmedia log (not served): written to android.util.Log.
package com.alipay.xmedia.common.biz.log;

import android.util.Log;

public class Logger {
    public static void D(String tag, String msg) {
        Log.d(tag, msg);
    }
}
