// Stand-in for mPaaS Nebula H5 container (not served): the current network as a word: "WIFI",
// "2G", "3G", "4G", "5G", "MOBILE" (other cellular), "ETHERNET", or "UNKNOWN" when not connected;
// listeners hear each change of it (the connectivity broadcast), as a Network.
package com.alipay.mobile.nebula.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.alipay.mobile.nebulacore.env.H5Environment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class H5NetworkUtil {

    public enum Network {
        NETWORK_WIFI, NETWORK_MOBILE_FAST, NETWORK_MOBILE_MIDDLE, NETWORK_MOBILE_SLOW, NETWORK_NO_CONNECTION
    }

    public interface NetworkListener {
        void onNetworkChanged(Network oldNetwork, Network newNetwork);
    }

    private final List<NetworkListener> listeners = new CopyOnWriteArrayList<>();
    private Network current;
    private Context receiving;

    private static final H5NetworkUtil instance = new H5NetworkUtil();

    public static H5NetworkUtil getInstance() {
        return instance;
    }

    @SuppressWarnings("deprecation")
    public String getNetworkString() {
        Context ctx = H5Environment.getContext();
        ConnectivityManager cm = ctx != null
                ? (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE) : null;
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return "UNKNOWN";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ETHERNET";
            case ConnectivityManager.TYPE_MOBILE:
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_GSM:
                        return "2G";
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                        return "3G";
                    case TelephonyManager.NETWORK_TYPE_LTE:
                    case TelephonyManager.NETWORK_TYPE_IWLAN:
                        return "4G";
                    case TelephonyManager.NETWORK_TYPE_NR:
                        return "5G";
                    default:
                        return "MOBILE";
                }
            default:
                return "MOBILE";
        }
    }

    public synchronized void addListener(NetworkListener listener) {
        listeners.add(listener);
        Context ctx = H5Environment.getContext();
        if (receiving != ctx && ctx != null) {
            receiving = ctx;
            current = getNetwork();
            ctx.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Network old = current;
                    current = getNetwork();
                    if (old != current) {
                        for (NetworkListener each : listeners) {
                            each.onNetworkChanged(old, current);
                        }
                    }
                }
            }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public void removeListener(NetworkListener listener) {
        listeners.remove(listener);
    }

    public Network getNetwork() {
        switch (getNetworkString()) {
            case "WIFI":
            case "ETHERNET":
                return Network.NETWORK_WIFI;
            case "4G":
            case "5G":
                return Network.NETWORK_MOBILE_FAST;
            case "3G":
                return Network.NETWORK_MOBILE_MIDDLE;
            case "UNKNOWN":
                return Network.NETWORK_NO_CONNECTION;
            default:
                return Network.NETWORK_MOBILE_SLOW;
        }
    }
}
