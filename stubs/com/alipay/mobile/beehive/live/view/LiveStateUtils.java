// Stand-in for the beehive live SDK (not served): the push's state machine. States: 0 new, 1001
// initialised, 1002 prepared, 1003 pushing, 1004 paused, 1006 stopped, 1005 finished, -1 failed.
// transitTo answers whether the move is allowed (and makes it).
package com.alipay.mobile.beehive.live.view;

public class LiveStateUtils {
    private int state;

    public synchronized boolean transitTo(int next) {
        boolean active = state >= 1001 && state <= 1004;
        boolean allowed;
        switch (next) {
            case 1001: allowed = state == 0; break;
            case 1002: allowed = state == 1001; break;
            case 1003: allowed = state == 1002 || state == 1004; break;
            case 1004: allowed = state == 1003; break;
            case 1006: allowed = active; break;
            case -1: allowed = active || state == 1006; break;
            case 1005: allowed = active || state == 1006 || state == -1; break;
            default: allowed = false;
        }
        if (allowed) {
            state = next;
        }
        return allowed;
    }

    public synchronized boolean isPushing() {
        return state == 1003;
    }
}
