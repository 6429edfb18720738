/*
 * Classifies a stream type string, by prefix and substring tests, into a MediaFormat holding its
 * quality number and an H.265 flag. It also lists the Dolby types as one comma-joined string. The
 * tests run in a fixed order, so a type matching several patterns gets the first match.
 */
package com.youku.playerservice.data;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

/**
 * What a UPS stream type names: its quality (as SdkVideoInfo weighs them: 5 data saving, 2 standard,
 * 1 high, 0 super, 4 1080P, 99 Dolby) and whether it is H.265 ("mp5..." types).
 */
public final class MediaMap {
    /**
     * This list's order is also the order getDolbyType joins the types in.
     */
    private static final List<String> DOLBY = Arrays.asList("mp4hd3v2sdr_dolby", "mp5hd3v2vision_atmos",
        "mp5hd3v2vision_dolby", "mp5hd3v2hdr_dolby", "mp5hd3v2hdr_atmos", "mp4hd3v2sdr_atmos");

    public static class MediaFormat {
        public String streamType;
        public int quality;
        public boolean h265;
        public int formatCode;

        MediaFormat(String streamType, int quality) {
            this.streamType = streamType;
            this.quality = quality;
            // Set only from the "mp5" prefix: "mp5hd2" is H.265, while "mp4hd2" is not.
            this.h265 = streamType.startsWith("mp5");
            // The format code is always the same number as the quality.
            this.formatCode = quality;
        }
    }

    /** Null for a type that names no video quality. */
    public static MediaFormat getMediaFormat(String streamType) {
        if (TextUtils.isEmpty(streamType)) {
            return null;
        }
        // Dolby is tested first because these names also contain "hd3" and would otherwise get 4.
        if (DOLBY.contains(streamType)) {
            return new MediaFormat(streamType, 99);
        }
        if (streamType.startsWith("3gp")) {
            return new MediaFormat(streamType, 5);
        }
        if (streamType.startsWith("flv") || streamType.contains("sd")) {
            return new MediaFormat(streamType, 2);
        }
        // "hd3" and "hd2" are tested before "hd" because "hd" is inside both. So "mp4hd3v2" gives
        // 4, "mp4hd2v2" gives 0, and "mp4hd" gives 1.
        if (streamType.contains("hd3")) {
            return new MediaFormat(streamType, 4);
        }
        if (streamType.contains("hd2")) {
            return new MediaFormat(streamType, 0);
        }
        if (streamType.contains("hd")) {
            return new MediaFormat(streamType, 1);
        }
        return null;
    }

    /** The Dolby stream types asked for. */
    public static String getDolbyType() {
        return TextUtils.join(",", DOLBY);
    }
}
