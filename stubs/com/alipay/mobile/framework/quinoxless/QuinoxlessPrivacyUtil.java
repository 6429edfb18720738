// Stand-in for mPaaS Quinoxless framework (not served): the user's consent to the privacy terms,
// remembered in SharedPreferences "quinoxless_privacy" (boolean "agreed").
// sendPrivacyAgreedBroadcast stores it, broadcasts ACTION_PRIVACY_AGREED within the app and lets a
// waiting QuinoxlessFramework.init() go on.
package com.alipay.mobile.framework.quinoxless;

import android.content.Context;
import android.content.Intent;

public class QuinoxlessPrivacyUtil {

    public static final String ACTION_PRIVACY_AGREED = "com.alipay.mobile.framework.quinoxless.PRIVACY_AGREED";
    private static final String PREFS = "quinoxless_privacy";
    private static final String KEY = "agreed";

    public static boolean isUserAgreed(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY, false);
    }

    public static void sendPrivacyAgreedBroadcast(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY, true).commit();
        context.sendBroadcast(new Intent(ACTION_PRIVACY_AGREED).setPackage(context.getPackageName()));
        QuinoxlessFramework.onPrivacyAgreed();
    }
}
