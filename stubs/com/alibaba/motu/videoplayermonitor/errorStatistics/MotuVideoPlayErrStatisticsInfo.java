// Stand-in for Alibaba's Motu video-player monitor (com.alibaba.motu.videoplayermonitor, not served): the measures of a play-error record.
package com.alibaba.motu.videoplayermonitor.errorStatistics;

import java.util.HashMap;
import java.util.Map;

public class MotuVideoPlayErrStatisticsInfo {
    public Map<String, Double> extStatisticsData;

    public Map<String, Double> toMap() {
        return extStatisticsData == null ? new HashMap<String, Double>() : new HashMap<>(extStatisticsData);
    }
}
