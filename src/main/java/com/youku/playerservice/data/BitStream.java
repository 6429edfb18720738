/*
 * Holds the description of one playable stream: its id, level, quality, type, media type, H.265
 * flag, duration and size, all fixed by the constructor. Segment list, audio and subtitle
 * languages and the m3u8 address are filled in later through setters. Fields are public, so writes
 * through a field and through a setter land in the same place.
 */
package com.youku.playerservice.data;

import java.util.List;

/**
 * Only the constructor arguments are set when the object is created. segments, audioLang,
 * subtitleLang and m3u8Url stay null until their setters run.
 */
public class BitStream {

    public String streamId;

    public int level;

    public int quality;

    public String streamType;

    public String mediaType;

    /**
     * 本资源是否为H.265编码
     */
    public boolean h265;

    public int durationMs;

    /**
     * This list stays null until setSegments is called.
     */
    public List<StreamSegItem> segments;

    public long sizeBytes;

    public String audioLang;

    public String subtitleLang;
    /**
     * 本资源的m3u8地址
     */
    public String m3u8Url;

    /**
     * Stores each argument as given, with no checks; a null streamId or a negative size is kept as
     * is.
     */
    public BitStream(String streamId, int level, int quality, String streamType, String mediaType,
            boolean h265, int durationMs, long sizeBytes) {
        this.streamId = streamId;
        this.level = level;
        this.quality = quality;
        this.streamType = streamType;
        this.mediaType = mediaType;
        this.h265 = h265;
        this.durationMs = durationMs;
        this.sizeBytes = sizeBytes;
    }

    public final String getStreamId() {
        return streamId;
    }

    public final void setAudioLang(String lang) {
        this.audioLang = lang;
    }

    /**
     * Keeps the caller's list reference itself, so later changes to that list show through
     * getSegments.
     */
    public final void setSegments(List<StreamSegItem> segments) {
        this.segments = segments;
    }

    public final int getQuality() {
        return quality;
    }

    public final void setM3u8Url(String url) {
        this.m3u8Url = url;
    }

    public final int getLevel() {
        return level;
    }

    public final void setSubtitleLang(String lang) {
        this.subtitleLang = lang;
    }

    public final long getSizeBytes() {
        return sizeBytes;
    }

    public final int getDurationMs() {
        return durationMs;
    }

    public final String getAudioLang() {
        return audioLang;
    }

    public final boolean isH265() {
        return h265;
    }

    /**
     * Returns the stored reference, which is null before setSegments and is not a copy.
     */
    public final List<StreamSegItem> getSegments() {
        return segments;
    }

}
