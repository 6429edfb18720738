// Stand-in for the Youku uplayer SDK (com.youku.uplayer, not served): a native-player listener, as BasePlayerImpl implements it.
package com.youku.uplayer;

public interface OnScreenShotFinishListener {
    void onPreviewChange(Object preview);
    void onPreviewEnd();
    void onScreenShotError(int code);
    void onScreenShotFinished();
    void onScreenShotProgress(int progress);
}
