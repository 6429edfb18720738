// Stand-in for the Youku uplayer SDK (com.youku.uplayer, not served): a native-player listener, as BasePlayerImpl implements it.
package com.youku.uplayer;

public interface OnConnectDelayListener {
    void onVideoConnectDelay(int ms);
    void onAdConnectDelay(int ms);
}
