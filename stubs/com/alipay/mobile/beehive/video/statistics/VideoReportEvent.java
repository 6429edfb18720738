// Stand-in for the beehive video SDK (not served): one play's statistics record.
package com.alipay.mobile.beehive.video.statistics;

public class VideoReportEvent {
    public String platform, appId, festivalId, businessId, videoId, protocol, sourceType, exitReason,
            result, resolution, playMode;
    public int errorCode, subErrorCode;
    public long playedTime, duration;
    public double bufferedRatio, playRate;

    @Override
    public String toString() {
        return "VideoReportEvent{businessId=" + businessId + ", videoId=" + videoId + ", protocol=" + protocol
                + ", sourceType=" + sourceType + ", result=" + result + ", exitReason=" + exitReason
                + ", errorCode=" + errorCode + ", subErrorCode=" + subErrorCode + ", playedTime=" + playedTime
                + ", duration=" + duration + ", resolution=" + resolution + "}";
    }
}
