// Stand-in for the beehive video SDK (not served): the controller's state, -1 until init.
package com.alipay.mobile.beehive.video.utils;

public class PlayerStateUtils {
    private volatile int state = -1;

    public int getState() {
        return state;
    }

    /** Whether the state changed. */
    public synchronized boolean setState(int newState) {
        if (state == newState) {
            return false;
        }
        state = newState;
        return true;
    }
}
