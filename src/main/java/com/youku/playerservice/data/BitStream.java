package com.youku.playerservice.data;

import java.util.List;

/**
 * Only the constructor arguments are set when the object is created. segments, playUrl, cdnUrl and
 * drmKey stay null until their setters run.
 */
public class BitStream {

    public String streamId;

    public int level;

    public int bandwidth;

    public String codec;

    public String profile;

    /**
     * 本资源是否加密
     */
    public boolean encrypted;

    public int segmentCount;

    /**
     * This list is set apart from segmentCount. Nothing keeps its size equal to that count, and it
     * stays null until setSegments is called.
     */
    public List<StreamSegItem> segments;

    public long sizeBytes;

    public String playUrl;

    public String cdnUrl;
    /**
     * 本资源的drm加密参数
     */
    public String drmKey;

    public BitStream(String streamId, int level, int bandwidth, String codec, String profile,
            boolean encrypted, int segmentCount, long sizeBytes) {
        this.streamId = streamId;
        this.level = level;
        this.bandwidth = bandwidth;
        this.codec = codec;
        this.profile = profile;
        this.encrypted = encrypted;
        this.segmentCount = segmentCount;
        this.sizeBytes = sizeBytes;
    }

    public final String getStreamId() {
        return streamId;
    }

    public final void setPlayUrl(String url) {
        this.playUrl = url;
    }

    public final void setSegments(List<StreamSegItem> segments) {
        this.segments = segments;
    }

    public final int getBandwidth() {
        return bandwidth;
    }

    public final void setDrmKey(String key) {
        this.drmKey = key;
    }

    public final int getLevel() {
        return level;
    }

    public final void setCdnUrl(String url) {
        this.cdnUrl = url;
    }

    public final long getSizeBytes() {
        return sizeBytes;
    }

    public final int getSegmentCount() {
        return segmentCount;
    }

    public final String getPlayUrl() {
        return playUrl;
    }

    public final boolean isEncrypted() {
        return encrypted;
    }

    public final List<StreamSegItem> getSegments() {
        return segments;
    }

}
