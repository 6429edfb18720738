// Stand-in for mPaaS Nebula H5 container (not served): the top task, as the container saw it (the
// last created or resumed activity of the app, followed since QuinoxlessFramework.setup).
package com.alipay.mobile.nebula.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;

import com.alipay.mobile.nebulacore.env.H5Environment;

public class H5TaskUtils {

    /** Never null; topActivity is null when no activity is known. */
    public static ActivityManager.RunningTaskInfo getTopTask() {
        ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
        Activity top = H5Environment.getTopActivity();
        if (top != null) {
            info.topActivity = new ComponentName(top, top.getClass());
            info.baseActivity = info.topActivity;
        }
        return info;
    }
}
