/*
 * Turns the stream data in an SdkVideoInfo into the string the player is given as its data source.
 * getPlaylist picks a branch by stream type: type 1 builds a playlist from the current bit
 * stream's segments and duration, type 3 from the info's own segment list and total duration, type
 * 2 returns the direct URL as is, type 4 wraps the direct URL in a one-entry playlist, and any
 * other type returns null. Both builders write M3U-style tag lines, log the text and return it.
 */
package com.youku.playerservice;

import android.text.TextUtils;

import com.youku.player.util.Logger;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.data.StreamSegItem;

import java.util.List;

public class DefaultDataSourceProcessor implements IDataSourceProcessor {
    @Override
    public final String getPlaylist(final SdkVideoInfo sdkVideoInfo) {
        if (sdkVideoInfo == null) {
            // A missing info yields an empty string, unlike an unknown stream type, which yields
            // null.
            return "";
        }
        // The stream type decides whether a segment playlist is built or a URL is handed over
        switch (sdkVideoInfo.getStreamType()) {
            case 1:
                return buildPlaylist(sdkVideoInfo, sdkVideoInfo.getCurrentBitStream().getSegments(),
                    sdkVideoInfo.getCurrentBitStream().getDurationMs());
            case 2:
                return sdkVideoInfo.getDirectUrl();
            case 3:
                List<StreamSegItem> directSegs = sdkVideoInfo.getSegItems();
                return buildPlaylist(sdkVideoInfo, directSegs, sdkVideoInfo.getDurationTotal());
            case 4:
                return buildFallbackPlaylist(sdkVideoInfo.getDirectUrl());
            default:
                return null;
        }
    }

    /**
     * sdkVideoInfo must be non-null even when segList is null or empty, because the log line reads
     * it; such a list yields only the four header lines and the end tag.
     */
    public static String buildPlaylist(final SdkVideoInfo sdkVideoInfo, final List<StreamSegItem> segList, long duration) {
        final StringBuffer buffer = new StringBuffer();
        buffer.append("#PLSEXTM3U");
        buffer.append("\n#EXT-X-TARGETDURATION:").append(duration);
        buffer.append("\n#EXT-X-VERSION:2");
        buffer.append("\n#EXT-X-DISCONTINUITY\n");
        for (int j = 0; segList != null && j < segList.size(); j++) {
            StreamSegItem seg = segList.get(j);
            buffer.append("#EXTINF:").append(seg.getDurationSeconds());
            // With the rtmp flag the segment's backup URL is used with extra query parameters
            // appended, one of them carrying the segment's time offset; otherwise the primary URL
            // is used.
            String segurl = sdkVideoInfo.isRtmpFlag() ? seg.getBackupUrl() + "&yk_demand_type=rtmpe&fileSize="
                + seg.getTimeOffset() : seg.getPrimaryUrl();
            // Only the first entry carries start and quality tags. A play start time above 1000
            // wins, so 5000 gives START_TIME 5000; at 800, with a backup stream in use and 30 head
            // seconds, the tag is START_TIME 30 instead; otherwise no start tag is written before
            // the HD tag.
            if (j == 0) {
                if (sdkVideoInfo.getPlayStartTime() > 1000) {
                    buffer.append(" START_TIME ").append(sdkVideoInfo.getPlayStartTime());
                } else if (sdkVideoInfo.isBackupStreamUsedFlag() && sdkVideoInfo.hasHead()
                    && sdkVideoInfo.getHeadSeconds() > 0) {
                    buffer.append(" START_TIME ").append(sdkVideoInfo.getHeadSeconds());
                }
                buffer.append(" HD ").append(sdkVideoInfo.getCurrentQuality());
            }
            buffer.append("\n");
            buffer.append(segurl);
            // When the backup URLs join to a non-empty string, they follow the main URL on the
            // same line after a semicolon.
            String urls = SdkVideoInfo.joinBackupUrls(seg.getUrls());
            if (!TextUtils.isEmpty(urls)) {
                buffer.append(";").append(urls);
            }
            buffer.append("\n");
        }
        buffer.append("#EXT-X-ENDLIST\n");
        Logger.d("DefaultDataSourceProcessor",
            "构建m3u8列表stream type:" + sdkVideoInfo.getCurrentQuality() + " vid:" + sdkVideoInfo.getVid());
        Logger.d("DefaultDataSourceProcessor", buffer.toString());
        return buffer.toString();
    }

    // Playlist with a single entry that wraps the given URL
    public static String buildFallbackPlaylist(final String videoUrl) {
        final StringBuffer buffer = new StringBuffer();
        buffer.append("#PLSEXTM3U").append("\n");
        // The target duration is Integer.MAX_VALUE, and the single entry's duration and HD tag are
        // fixed, so nothing here depends on the video except its URL.
        buffer.append("#EXT-X-TARGETDURATION:").append(Integer.MAX_VALUE).append("\n");
        buffer.append("#EXT-X-VERSION:2").append("\n");
        buffer.append("#EXTINF:").append("9223372036854775808").append(".000000 HD ")
            .append(2).append("\n");
        buffer.append(videoUrl).append("\n");
        buffer.append("#EXT-X-ENDLIST").append("\n");
        Logger.d("DefaultDataSourceProcessor", buffer.toString());
        return buffer.toString();
    }
}
