// Stand-in for the beehive SDK (not served): the network type and its changes, handed on to the H5
// container's network watch (the connectivity broadcast); the two enums share one order.
package com.alipay.mobile.beehive.utils;

import android.content.Context;

import com.alipay.mobile.nebula.util.H5NetworkUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NetworkUtil {

    public enum Network {
        NETWORK_WIFI, NETWORK_MOBILE_FAST, NETWORK_MOBILE_MIDDLE, NETWORK_MOBILE_SLOW, NETWORK_NONE
    }

    public interface NetworkListener {
        void onNetworkChanged(Network oldNetwork, Network newNetwork);
    }

    private static final NetworkUtil instance = new NetworkUtil();
    private final Map<NetworkListener, H5NetworkUtil.NetworkListener> listeners = new ConcurrentHashMap<>();

    public static NetworkUtil getInstance() {
        return instance;
    }

    public static Network getNetworkType(Context context) {
        return Network.values()[H5NetworkUtil.getInstance().getNetwork().ordinal()];
    }

    public void addNetworkListener(final NetworkListener listener) {
        H5NetworkUtil.NetworkListener each = (o, n) -> listener.onNetworkChanged(
                Network.values()[o.ordinal()], Network.values()[n.ordinal()]);
        if (listeners.putIfAbsent(listener, each) == null) {
            H5NetworkUtil.getInstance().addListener(each);
        }
    }

    public void removeNetworkListener(NetworkListener listener) {
        H5NetworkUtil.NetworkListener each = listeners.remove(listener);
        if (each != null) {
            H5NetworkUtil.getInstance().removeListener(each);
        }
    }
}
