// Stand-in for the beehive video SDK (not served): what the player view shows, read by the view and
// the plugin manager.
package com.alipay.mobile.beehive.video.base;

import android.graphics.drawable.Drawable;

public class UIConfig {
    /** 0 none, 1 a hint on mobile data, 2 and above a prompt that pauses. */
    public int mobileNetHintLevel = 0;
    public boolean needGestureOper = true;
    public boolean needProgressGesture = true;
    public boolean alwaysShowBottomBar = false;
    public boolean showBottomBarWhenStarted = true;
    public boolean showControlBar = true;
    public boolean needBottomToolbar = true;
    public boolean showMuteBtn = true;
    public boolean showFullScreenBtn = true;
    public boolean showPlayBtn = true;
    public boolean useUserBackground = false;
    public boolean showFlowRate = true;
    public boolean needSliceProgress = false;
    public boolean needCenterPlayBtn = true;
    public boolean needBufferingView = true;
    public boolean needErrorHint = true;
    public boolean needCloseBtn = false;
    public boolean needBackView = false;
    public boolean needYoukuWaterMark = false;
    public boolean showCenterPlayBtnWhenStarted = true;
    public boolean showCloseBtnWhenStarted = false;
    public String seekbarForeColor;
    public String placeHolderId;
    public Drawable placeHolderDefaultDrawable;
    public Drawable bottomBackground;

    @Override
    public String toString() {
        return "UIConfig{mobileNetHintLevel=" + mobileNetHintLevel + ", placeHolderId=" + placeHolderId + "}";
    }
}
