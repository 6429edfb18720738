// Stand-in for Alibaba's Motu video-player monitor (com.alibaba.motu.videoplayermonitor, not served): the dimensions every record shares.
package com.alibaba.motu.videoplayermonitor.model;

import java.util.HashMap;
import java.util.Map;

public class MotuMediaBase {
    public String videoFormat;
    public MotuMediaType mediaType;
    public String playerCore;
    public Map<String, String> extInfoData;

    public Map<String, String> toBaseMap() {
        Map<String, String> map = new HashMap<>();
        if (extInfoData != null) {
            map.putAll(extInfoData);
        }
        put(map, "videoFormat", videoFormat);
        put(map, "mediaType", mediaType == null ? null : String.valueOf(mediaType.getValue()));
        put(map, "playerCore", playerCore);
        return map;
    }

    protected static void put(Map<String, String> map, String key, Object value) {
        if (value != null) {
            map.put(key, String.valueOf(value));
        }
    }
}
