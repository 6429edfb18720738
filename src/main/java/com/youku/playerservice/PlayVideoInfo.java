/*
 * Holds the request for one playback: what to play, how to start it, and what the service layer
 * returns for it. Callers fill it through public fields or chained setters, each of which returns
 * this, and later stages read it through getters; UpsVideoInfoRequest, for instance, reads its
 * headers, its preload flag and its show title. No method here checks or converts a value.
 */
package com.youku.playerservice;

import android.os.Bundle;

import com.youku.playerservice.data.StreamSegItem;
import com.youku.playerservice.data.request.UpsProxyInfo;
import com.youku.playerservice.statistics.AutoPlayInfo;
import com.youku.upsplayer.module.VideoInfo;

import java.util.List;
import java.util.Map;

public class PlayVideoInfo {
    /**
     * Static, so one value is shared by every instance, and a change affects all of them.
     */
    public static String playMode = "inline";
    public String originalUrl;
    public String playUrl;
    public boolean preload;
    public int retryCount = 3;
    public boolean autoPlay;
    public boolean fullScreen;
    public String videoId;
    public String showId;
    public String showTitle;
    public String title;
    public String lang;
    public boolean mute;
    public String codec = null;
    public int quality;
    public boolean trial;
    public String definition;

    /**
     * Starts at -1; setResumePosition overwrites it with any value, negative included, and
     * getResumePosition returns it unchanged.
     */
    public int resumePosition = -1;
    /**
     * When true, UpsVideoInfoRequest does not pass headers to the online request.
     */
    public boolean skipHeaders;


    public boolean autoStart = true;

    public int priority = 0;
    public int flags = 7;
    public List<StreamSegItem> segments;
    public AutoPlayInfo autoPlayInfo;
    public int sourceType;
    public int playerType;
    public String drmToken;
    /**
     * Passed to the online request as extra parameters unless skipHeaders is set.
     */
    public Map<String, String> headers;
    public String playbackPath;
    public boolean rtmpe;
    public boolean live;
    public long startPosition;
    public UpsProxyInfo proxyInfo;
    /**
     * Each instance gets its own Bundle, and getExtras returns that same object, so changes made
     * through it show up here.
     */
    public Bundle extras = new Bundle();

    @Deprecated
    public boolean cacheEnabled = true;
    @Deprecated
    public int legacyMode = 0;
    @Deprecated
    public long cacheTime = 0;

    /**
     * Builds an instance with the default field values and a fresh AutoPlayInfo, so autoPlayInfo
     * is not null until a caller replaces it.
     */
    @Deprecated
    public PlayVideoInfo() {
        autoPlayInfo = new AutoPlayInfo();
    }

    public final PlayVideoInfo setResumePosition(int position) {
        resumePosition = position;
        return this;
    }

    public final PlayVideoInfo setVideoId(String videoId) {
        this.videoId = videoId;
        return this;
    }

    /**
     * enableAutoPlay and enablePreload only switch their flags on; only a direct field write
     * switches them back off.
     */
    public final PlayVideoInfo enableAutoPlay() {
        autoPlay = true;
        return this;
    }

    public final PlayVideoInfo enablePreload() {
        preload = true;
        return this;
    }

    public final PlayVideoInfo setMute(boolean mute) {
        this.mute = mute;
        return this;
    }

    public final PlayVideoInfo setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public final PlayVideoInfo setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
        return this;
    }

    /**
     * Sets sourceType to 4; no value is checked here.
     */
    public final PlayVideoInfo markAsOffline() {
        this.sourceType = 4;
        return this;
    }

    public final PlayVideoInfo setLang(String lang) {
        this.lang = lang;
        return this;
    }

    public final PlayVideoInfo setTitle(String title) {
        this.title = title;
        return this;
    }

    public final String getPlaybackPath() {
        return playbackPath;
    }

    public final String getPlayUrl() {
        return playUrl;
    }

    /**
     * In UpsVideoInfoRequest this title becomes the video title of the bare info sent when a
     * preload times out.
     */
    public final String getShowTitle() {
        return showTitle;
    }

    public final String getTitle() {
        return title;
    }

    public final String getVideoId() {
        return videoId;
    }

    public final long getStartPosition() {
        return startPosition;
    }

    public final String getOriginalUrl() {
        return originalUrl;
    }

    public final String getShowId() {
        return showId;
    }

    /**
     * A true value makes UpsVideoInfoRequest start its two-second fallback timer.
     */
    public final boolean isPreload() {
        return preload;
    }

    public final int getQuality() {
        return quality;
    }

    public final String getDefinition() {
        return definition;
    }

    public final String getLang() {
        return lang;
    }

    public final int getRetryCount() {
        return retryCount;
    }

    public final int getResumePosition() {
        return resumePosition;
    }

    public final boolean isAutoPlay() {
        return autoPlay;
    }

    public final boolean isFullScreen() {
        return fullScreen;
    }

    public final boolean isRtmpe() {
        return rtmpe;
    }

    public final Bundle getExtras() {
        return extras;
    }

    public final List<StreamSegItem> getSegments() {
        return segments;
    }

    public final int getPriority() {
        return priority;
    }

    public final int getPlayerType() {
        return playerType;
    }

    public final int getSourceType() {
        return sourceType;
    }

    public final UpsProxyInfo getProxyInfo() {
        return proxyInfo;
    }

    public final String getDrmToken() {
        return drmToken;
    }

    // What a local play and a pre-cached UPS reply carry (SdkVideoInfo and BasePlayerImpl read them).
    public boolean seekable;
    public boolean backupStreamUsed;
    public String extraParam;
    public boolean isAlternateUrlType;
    public long durationTotal;
    public boolean upsPreCached;
    public VideoInfo upsInfo;
    public String cacheSource;
    public String ckey;
    public String psid;
    public String clientInfo;
    /**
     * Starts at 2, unlike the other fields in this group, which start at false, null or zero.
     */
    public int playUrlType = 2;
    public String playUrlExtra;
    public String source;
    public String playParams;
    /**
     * A map separate from headers; no method here reads or writes it.
     */
    public Map<String, String> extraParams;

    public final boolean isSeekable() {
        return seekable;
    }

    public final boolean isBackupStreamUsed() {
        return backupStreamUsed;
    }

    public final String getExtraParam() {
        return extraParam;
    }

    public final long getDurationTotal() {
        return durationTotal;
    }

    public final boolean isUpsPreCached() {
        return upsPreCached;
    }

    /**
     * Returns the UPS reply object stored in upsInfo, or null when none was stored.
     */
    public final VideoInfo getUpsInfo() {
        return upsInfo;
    }

    public final String getCkey() {
        return ckey;
    }

    public final String getPsid() {
        return psid;
    }

    public final String getClientInfo() {
        return clientInfo;
    }

    public final int getPlayUrlType() {
        return playUrlType;
    }

    public final String getPlayUrlExtra() {
        return playUrlExtra;
    }

    public final String getSource() {
        return source;
    }

    public final String getPlayParams() {
        return playParams;
    }
}
