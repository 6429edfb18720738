// Stand-in for Alibaba's Motu video-player monitor (com.alibaba.motu.videoplayermonitor, not served): the dimensions of a play-error record.
package com.alibaba.motu.videoplayermonitor.errorStatistics;

import com.alibaba.motu.videoplayermonitor.model.MotuMediaBase;

import java.util.Map;

public class MotuVideoPlayErrInfo extends MotuMediaBase {
    public String playWay;
    public boolean isSuccess;
    public String errorMsg;
    public String errorCode;
    public String cdnIP;
    public String bussinessType;

    public Map<String, String> toMap() {
        Map<String, String> map = toBaseMap();
        put(map, "playWay", playWay);
        put(map, "isSuccess", isSuccess ? "1" : "0");
        put(map, "errorMsg", errorMsg);
        put(map, "errorCode", errorCode);
        put(map, "cdnIP", cdnIP);
        put(map, "bussinessType", bussinessType);
        return map;
    }
}
