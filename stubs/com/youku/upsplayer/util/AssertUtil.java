// Stand-in for the Youku UPS client SDK (com.youku.upsplayer, not served): whether the app is a debuggable build.
package com.youku.upsplayer.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public final class AssertUtil {
    public static boolean isApkDebuggable(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
