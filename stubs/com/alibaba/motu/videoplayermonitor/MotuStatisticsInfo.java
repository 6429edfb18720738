// Stand-in for Alibaba's Motu video-player monitor (com.alibaba.motu.videoplayermonitor, not served): the measures of an onePlay record.
package com.alibaba.motu.videoplayermonitor;

import java.util.HashMap;
import java.util.Map;

public class MotuStatisticsInfo {
    public double cdnUrlReqDuration;
    public double bufferLatency;
    public double videoFirstFrameDuration;
    public double avgVideoBitrate;
    public double impairmentDuration;
    public double impairmentFrequency;
    public double videoPlayDuration;
    public double videoFrameRate;
    public double duration;
    public Map<String, Double> extStatisticsData;

    public Map<String, Double> toMap() {
        Map<String, Double> map = new HashMap<>();
        if (extStatisticsData != null) {
            map.putAll(extStatisticsData);
        }
        map.put("cdnUrlReqDuration", cdnUrlReqDuration);
        map.put("bufferLatency", bufferLatency);
        map.put("videoFirstFrameDuration", videoFirstFrameDuration);
        map.put("avgVideoBitrate", avgVideoBitrate);
        map.put("impairmentDuration", impairmentDuration);
        map.put("impairmentFrequency", impairmentFrequency);
        map.put("videoPlayDuration", videoPlayDuration);
        map.put("videoFrameRate", videoFrameRate);
        map.put("duration", duration);
        return map;
    }
}
