// Stand-in for the beehive video SDK (not served): what the player view plays.
package com.alipay.mobile.beehive.video.base;

import com.alibaba.fastjson.JSONObject;

public class VideoConfig {
    public String appId;
    public String appVersion;
    public String businessId;
    /** A url, a local path, or a video id. */
    public String videoId;
    public String playMode;
    public JSONObject extraInfo;
    public boolean selfLooping = false;
    public boolean isLooping = false;
    public long loopingStartPos = 0;
    public long loopingStopPos = 0;
    /** Seconds, used when the player gives no duration. */
    public long videoDuration = 0;

    @Override
    public String toString() {
        return "VideoConfig{businessId=" + businessId + ", videoId=" + videoId + "}";
    }
}
