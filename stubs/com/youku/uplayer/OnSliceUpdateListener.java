// Stand-in for the Youku uplayer SDK (com.youku.uplayer, not served): a native-player listener, as BasePlayerImpl implements it.
package com.youku.uplayer;

public interface OnSliceUpdateListener {
    void onVideoSliceStart(int index, int position);
    void onVideoSliceEnd(int index, int position);
}
