// Stand-in for the Youku uplayer SDK (com.youku.uplayer, not served): a native-player listener, as BasePlayerImpl implements it.
package com.youku.uplayer;

public interface OnNetworkErrorListener {
    void onError(android.media.MediaPlayer mp, int what, int extra, int msg, Object obj);
}
