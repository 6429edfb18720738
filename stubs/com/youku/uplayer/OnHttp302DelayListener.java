// Stand-in for the Youku uplayer SDK (com.youku.uplayer, not served): a native-player listener, as BasePlayerImpl implements it.
package com.youku.uplayer;

public interface OnHttp302DelayListener {
    void onVideo302Delay(int ms);
    void onAd302Delay(int ms);
}
