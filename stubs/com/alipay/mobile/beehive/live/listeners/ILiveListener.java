// Stand-in for the beehive live SDK (not served): hears a push's status, network status and errors.
package com.alipay.mobile.beehive.live.listeners;

public interface ILiveListener {
    void onStatus(int status);

    void onNetStatus(int status);

    void onError(int code, String message);
}
