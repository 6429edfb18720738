/*
 * Turns error codes into messages and quality numbers or play info into format names for the
 * statistics records. Error text comes from a fixed map. Every format lookup ends in
 * TrackUtil.getDefinitionName, and several methods are aliases that forward to another.
 */
package com.youku.playerservice.util;

import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.statistics.TrackUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Error messages by code, and format names by quality, for the statistics records.
 */
public final class MappingTable {
    /**
     * Filled once by an anonymous subclass's initializer block. It holds a message for each of the
     * twelve codes listed.
     */
    private static final Map<Integer, String> TABLE = new HashMap<Integer, String>() {
        {
            put(1, "播放器内部错误");
            put(1005, "网络连接失败");
            put(1006, "数据源错误");
            put(1008, "网络读取失败");
            put(1009, "本地文件错误");
            put(1010, "网络超时");
            put(2004, "解码错误");
            put(20400, "UPS请求错误");
            put(20500, "UPS服务错误");
            put(28001, "UPS返回信息节点异常导致解析不到播放地址");
            put(28002, "ckey生成失败");
            put(29200, "无网络");
        }
    };

    /**
     * Returns the shared map itself, so any change a caller makes is seen by getErrorMessage.
     */
    public static Map<Integer, String> getTable() {
        return TABLE;
    }

    public static String getErrorMessage(int code) {
        String message = TABLE.get(code);
        // An unlisted code falls back to its decimal text, so 404 gives "404".
        return message != null ? message : String.valueOf(code);
    }

    /**
     * No stream type is passed, so a quality of 99 is named without one.
     */
    public static String qualityToFormat(int quality) {
        return TrackUtil.getDefinitionName(quality, null);
    }

    /**
     * Both this and getVideoFormatByQuality are aliases of qualityToFormat.
     */
    public static String getFormatName(int quality) {
        return qualityToFormat(quality);
    }

    public static String getVideoFormatByQuality(int quality) {
        return qualityToFormat(quality);
    }

    public static String videoInfoToFormat(SdkVideoInfo videoInfo) {
        return getVideoFormat(videoInfo);
    }

    /** 99 (Dolby) is named from its stream type. */
    public static String getVideoFormat(SdkVideoInfo videoInfo) {
        // A null video info gives the text "-1" rather than null.
        if (videoInfo == null) {
            return "-1";
        }
        int quality = videoInfo.getCurrentQuality();
        String streamType = videoInfo.getCurrentBitStream() != null ? videoInfo.getCurrentBitStream().streamType : null;
        // The stream type is passed only for 99; every other quality is named from its number
        // alone.
        return TrackUtil.getDefinitionName(quality, quality == 99 ? streamType : null);
    }
}
