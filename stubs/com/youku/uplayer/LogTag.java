// Stand-in for the Youku uplayer SDK (com.youku.uplayer, not served): log tags.
package com.youku.uplayer;

public final class LogTag {
    public static final String TAG_PLAYER = "YKPlayer";
    public static final String TAG_TIME = "YKPlayer-Time";
}
