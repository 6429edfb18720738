/*
 * Converts SdkVideoInfo fields into the enum and string codes used by VPM statistics, and dumps a
 * VPM report to the debug log. The codec and decoding helpers treat null info as the software H264
 * case.
 */
package com.youku.playerservice.statistics;

import android.text.TextUtils;

import com.alibaba.motu.videoplayermonitor.MotuStatisticsInfo;
import com.alibaba.motu.videoplayermonitor.model.MotuMediaBase;
import com.alibaba.motu.videoplayermonitor.model.MotuVideoCode;
import com.youku.player.util.Logger;
import com.youku.playerservice.data.SdkVideoInfo;

import app.strings.StringHelper;

import java.util.Map;

public class TrackUtil {

    /**
     * HEVC only when the current bitstream exists and is H.265. A null videoInfo or bitstream
     * gives H264. getCodecName below applies the same test but returns a string.
     */
    public static MotuVideoCode getVideoCode(final SdkVideoInfo videoInfo) {
        return (videoInfo != null && videoInfo.getCurrentBitStream() != null && videoInfo.getCurrentBitStream().isH265()) ? MotuVideoCode.HEVC : MotuVideoCode.H264;
    }

    public static String getCodecName(final SdkVideoInfo videoInfo) {
        return (videoInfo != null && videoInfo.getCurrentBitStream() != null && videoInfo.getCurrentBitStream().isH265()) ? "HEVC" :"H264";
    }

    /**
     * Hardware decode yields "2". Anything else, including a null videoInfo, yields "1".
     */
    public static String getDecodingTypeCode(final SdkVideoInfo videoInfo) {
        StringBuilder builder = new StringBuilder();
        int decodingType;
        if (videoInfo != null && videoInfo.isHardwareDecode()) {
            decodingType = 2;
        } else {
            decodingType = 1;
        }
        return builder.append(decodingType).toString();
    }

    /**
     * Maps a stream type to its label. Type 99 takes the label from videoType through
     * extractSegment, and any unlisted type returns "-1".
     */
    public static String getDefinitionName(int streamType, String videoType) {
        String definition = "-1";
        switch (streamType) {
            case 0:
                definition = "超清";
                break;
            case 1:
                definition = "高清";
                break;
            case 4:
                definition = "1080P";
                break;
            case 99:
                definition = extractSegment(videoType);
                break;
            case 5:
                definition = "省流";
                break;
            case 2:
                definition = "标清";
                break;

        }
        return definition;
    }

    /**
     * Returns the text between the first and second "hd3v2" markers. For example, "xhd3v2yz" gives
     * "yz" and "ahd3v2bhd3v2c" gives "b". Null or empty input returns null.
     */
    public static String extractSegment(String str) {
        String[] parts;
        String result = null;
        if (!TextUtils.isEmpty(str)) {
            parts = str.split("hd3v2");
            if (parts != null) {
                result = parts[1];
            }
        }

        return result;
    }

    /**
     * Writes one key=value line per entry, in the map's iteration order, and skips entries whose
     * key or value is null. An empty map gives "".
     */
    public static <T> String mapToString(final Map<String, T> extInfoData) {
        StringBuffer stringBuffer = new StringBuffer();

        for (Map.Entry<String, T> entry : extInfoData.entrySet()) {
            String key = entry.getKey();
            T value = entry.getValue();
            if (key != null && value != null) {
                stringBuffer.append(key);
                stringBuffer.append("=");
                stringBuffer.append(value);
                stringBuffer.append("\n");
            }
        }
        return stringBuffer.toString();
    }

    /**
     * Frames the base fields, the impairment duration and both extension maps between start and
     * end marker lines, then logs the block at debug level. mediaBase and statisticsInfo must be
     * non-null, as must their maps, since mapToString iterates them directly.
     */
    public static boolean logVpmInfo(
            final String tag,
            final String type,
            final MotuMediaBase mediaBase,
            final MotuStatisticsInfo statisticsInfo) {

        String logInfo = StringHelper.newStringBuffer(" \n")
                .append("#################################开始 VPM ")
                .append(type)
                .append(" #####################################")
                .append("\n")
                .append("baseInfo.videoFormat=").append(mediaBase.videoFormat).append("\n")
                .append("baseInfo.videoFormat=").append(mediaBase.videoFormat).append("\n")
                .append("baseInfo.mediaType=").append(mediaBase.mediaType).append("\n")
                .append("baseInfo.playerCore=").append(mediaBase.playerCore).append("\n")
                .append("statisticsInfo.impairmentDuration=").append(statisticsInfo.impairmentDuration).append("\n")
                .append(mapToString(mediaBase.extInfoData))
                .append(mapToString(statisticsInfo.extStatisticsData))
                .append("##################################结束 VPM ")
                .append(type)
                .append(" ####################################")
                .toString();
        Logger.d(tag, logInfo);
        // Always returns true, so callers can use the call inside a boolean expression.
        return true;
    }

}
