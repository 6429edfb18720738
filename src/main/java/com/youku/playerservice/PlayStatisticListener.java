/*
 * Combines the native player's measurement listeners into one type, registered through
 * Player.addPlayStatisticListener. These cover info, connect and redirect delays, dropped frames,
 * network errors, preload, CDN switches and CPU use. The onStartLoading here takes an object,
 * which makes it an overload of the no-argument onStartLoading from the loading listener. A class
 * implementing both interfaces must define each.
 */
package com.youku.playerservice;

import com.youku.uplayer.OnCdnSwitchListener;
import com.youku.uplayer.OnConnectDelayListener;
import com.youku.uplayer.OnCpuUsageListener;
import com.youku.uplayer.OnDropVideoFramesListener;
import com.youku.uplayer.OnHttp302DelayListener;
import com.youku.uplayer.OnInfoListener;
import com.youku.uplayer.OnIsInitialListener;
import com.youku.uplayer.OnNetworkErrorListener;
import com.youku.uplayer.OnPreLoadPlayListener;
import com.youku.uplayer.OnVideoCurrentIndexUpdateListener;
import com.youku.uplayer.OnVideoIndexUpdateListener;
import com.youku.uplayer.OnVideoRealIpUpdateListener;

/**
 * The native player's measurements that a player hands to its statistics listeners.
 */
public interface PlayStatisticListener extends OnInfoListener, OnVideoIndexUpdateListener, OnVideoRealIpUpdateListener,
        OnConnectDelayListener, OnHttp302DelayListener, OnIsInitialListener, OnDropVideoFramesListener,
        OnNetworkErrorListener, OnPreLoadPlayListener, OnVideoCurrentIndexUpdateListener, OnCdnSwitchListener,
        OnCpuUsageListener {
    void onStartLoading(Object obj);
}
