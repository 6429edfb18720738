// Stand-in for the Youku uplayer SDK (com.youku.uplayer, not served): a native-player listener, as BasePlayerImpl implements it.
package com.youku.uplayer;

public interface OnPostADPlayListener {
    boolean onStartPlayPostAD(int index);
    boolean onEndPlayPostAD(int index);
}
