// Stand-in for the mPaaS dynamic-release SDK (not served): a resource's network type is "WIFI" (wifi
// only) or anything else (any connected network).
package com.alipay.android.phone.mobilecommon.dynamicrelease.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtil2 {
    public static boolean isNetworkTypeMatched(Context context, String networkType) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        return !isWifiOnly(networkType) || info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifiOnly(String networkType) {
        return "WIFI".equalsIgnoreCase(networkType);
    }
}
