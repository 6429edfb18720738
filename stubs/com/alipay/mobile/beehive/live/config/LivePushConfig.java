// Stand-in for the beehive live SDK (not served): a push's settings, as BeeLivePushView reads them.
package com.alipay.mobile.beehive.live.config;

public class LivePushConfig {
    public String pushUrl;
    public String resolution;
    public String orientation;
    public String cameraFacing;
    public String reportId;
    public String reportExtra;
    public boolean autoPush;
    public boolean mute;
    public boolean autoFocus;
    public boolean cameraEnable;
    public float beauty;

    @Override
    public String toString() {
        return "LivePushConfig{pushUrl=" + pushUrl + ", resolution=" + resolution + ", orientation=" + orientation
                + ", cameraFacing=" + cameraFacing + ", autoPush=" + autoPush + ", mute=" + mute + ", beauty=" + beauty + "}";
    }
}
