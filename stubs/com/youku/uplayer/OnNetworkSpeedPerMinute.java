// Stand-in for the Youku uplayer SDK (com.youku.uplayer, not served): a native-player listener, as BasePlayerImpl implements it.
package com.youku.uplayer;

public interface OnNetworkSpeedPerMinute {
    void onNetWorkIncome(int income);
    void onNetWorkSpeed(Object speed);
    void onSpeedUpdate(int speed);
}
