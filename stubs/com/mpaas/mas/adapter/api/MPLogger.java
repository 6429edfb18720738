// Stand-in for mPaaS MAS logger (not served): keeps the user id and logs it and user logins to
// android.util.Log (there is no log server), as are its info and debug lines.
package com.mpaas.mas.adapter.api;

import android.util.Log;

public class MPLogger {

    private static volatile String userId;

    public static void setUserId(String id) {
        userId = id;
        Log.i("MPLogger", "userId=" + id);
    }

    public static void reportUserLogin(String id) {
        userId = id;
        Log.i("MPLogger", "user login " + id);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
