// Stand-in for Alibaba's Motu video-player monitor (com.alibaba.motu.videoplayermonitor, not served): the dimensions of an onePlay record.
package com.alibaba.motu.videoplayermonitor;

import com.alibaba.motu.videoplayermonitor.model.MotuMediaBase;
import com.alibaba.motu.videoplayermonitor.model.MotuVideoCode;

import java.util.Map;

public class MotuMediaInfo extends MotuMediaBase {
    public String playType;
    public String playWay;
    public MotuVideoCode videoCode;
    public String beforeDurationAdtype;

    public Map<String, String> toMap() {
        Map<String, String> map = toBaseMap();
        put(map, "playType", playType);
        put(map, "playWay", playWay);
        put(map, "videoCode", videoCode == null ? null : videoCode.getValue());
        put(map, "beforeDurationAdtype", beforeDurationAdtype);
        return map;
    }
}
