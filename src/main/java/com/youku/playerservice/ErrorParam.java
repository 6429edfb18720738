/*
 * Bundles the four values of one player error into final fields that are set once in the
 * constructor.
 */
package com.youku.playerservice;

/**
 * The payload of the error chains: the player's error codes and message.
 */
public class ErrorParam {
    public final int what;
    public final int extra;
    public final int msg;
    public final Object obj;

    public ErrorParam(int what, int extra, int msg, Object obj) {
        this.what = what;
        this.extra = extra;
        this.msg = msg;
        this.obj = obj;
    }
}
