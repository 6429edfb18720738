/*
 * Collects timing, network and stream details for one playback and reports them through
 * VpmProxy.commitOnePlay, as a "begin" record when play starts and an "end" record when the play
 * is committed, with separate VOD and live variants. The fields are filled from outside during
 * playback. updateCosts parses the native cost string, markPlayStart, setPlayStartNow and
 * onRealVideoStart measure startup time, markPlayStart and pausePlayTime add up playing time, and
 * setSegmentIndexAndIp collects server IPs. onPlayStart chooses the live or VOD begin report. The
 * VOD begin report fills extraCosts and cdnRequestMillis, and the VOD end report reads them, then
 * clears the costs and resets playTimeTrack. firstPlay is static, so every instance in the process
 * shares it.
 */
package com.youku.playerservice.statistics;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.motu.videoplayermonitor.MotuMediaInfo;
import com.alibaba.motu.videoplayermonitor.MotuStatisticsInfo;
import com.alibaba.motu.videoplayermonitor.model.MotuMediaType;
import com.alibaba.motu.videoplayermonitor.model.MotuVideoCode;
import com.youku.player.util.Logger;
import com.youku.playerservice.PlayVideoInfo;
import com.youku.playerservice.Player;
import com.youku.playerservice.PlayerConfig;
import com.youku.playerservice.TimeTrace;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.data.StreamSegItem;
import com.youku.playerservice.statistics.proxy.UtProxy;
import com.youku.playerservice.statistics.proxy.VpmProxy;
import com.youku.playerservice.util.MappingTable;
import com.youku.playerservice.util.PlayerUtil;
import com.youku.playerservice.util.UpsSwitch;
import com.youku.upsplayer.module.UpsTimeTraceBean;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/*
 * VV 相关的播放性能埋点汇报
 */
public class VVTrack {
    /**
     * Shared by all instances; begin and end reports read it, and only the VOD end report sets it
     * to false, so only the first committed VOD play in the process reports isFirstPlay "1".
     */
    public static boolean firstPlay = true;
    public final Track track;
    public final Player player;
    public final PlayerConfig config;
    public PlayTimeTrack playTimeTrack;

    /**
     * playerTrack must already hold a player, because the player's config is read here;
     * playTimeTrack is taken once from track and may be null, which every use below checks.
     */
    public VVTrack(final PlayerTrack playerTrack, final Track track) {
        player = playerTrack.getPlayer();
        config = player.getPlayerConfig();
        this.track = track;
        playTimeTrack = track.getPlayTimeTrack();
    }

    /**
     * Native main-thread duration stored by updateCosts and reported as D_Native_MainThread by
     * fillCostMap.
     */
    public long nativeMainThread = 0;
    public String cndOpenAvio;
    public String cndOpenHeader;
    public String pipeCreate;
    public String cdnReadFirstFrame;
    public String decodeFirstFrame;
    public String cdnOnPrepareOpen;
    public String cdnOnPrepare;
    public String cdnFindStreamInfo;
    /**
     * Begin reports append ".00" before parsing, so "35" gives 35.0, while null ("null.00") or
     * "35.5" ("35.5.00") fails to parse and gives 0.
     */
    public String cdnUrlReqDuration;
    /**
     * When non-null, fillCostMap reports its ckey, network and JSON-parse times instead of the 0
     * defaults.
     */
    public UpsTimeTraceBean timeTrace;

    /**
     * Computed only by a begin report and reused by both end reports, so an end without a
     * preceding begin reports 0.
     */
    public double cdnRequestMillis;
    public double avgVideoBitrate = 0.00;
    public double videoFrameRate = 0.00;
    /**
     * Milliseconds from System.nanoTime, a monotonic clock rather than wall time; 0 means no start
     * has been marked yet.
     */
    public long playStartTime;
    /**
     * Set by onRealVideoStart and reported as both buffer latency and first-frame duration.
     */
    public long videoStartDuration;
    /**
     * buildInitializeDuration puts these durations into traceTime only when both are non-zero.
     */
    public long initializeDuration = 0;
    /**
     * Wall-clock milliseconds; endInitializeCallback turns it into initializeCallbackDuration and
     * resets it to 0.
     */
    public long callbackStartTime = 0;
    public long initializeCallbackDuration = 0;
    /**
     * Start of the current playing span on the nanoTime millisecond clock, opened by markPlayStart
     * and closed by pausePlayTime; 0 means no span is open.
     */
    public long pauseStartTime = 0;
    /**
     * Semicolon-joined list built by setSegmentIndexAndIp; getIp reports only its first entry.
     */
    public String ip = "";
    /**
     * Reported as DolbyTime only by the VOD end record; the VOD begin record always sends 0.
     */
    public long dolbyTime = 0;
    /**
     * Filled by fillCostMap during the VOD begin report, copied into the VOD end report and then
     * cleared there.
     */
    public HashMap<String, Double> extraCosts = new HashMap<>();

    /**
     * Total playing time in milliseconds; end reports cap it at 6E07.
     */
    public long playDuration = 0;
    public int unusedCount = 0;
    public int unusedIndex = 0;
    /**
     * Index into the current bit stream's segment list, used by getStreamUrl.
     */
    public int segmentIndex = 0;

    /**
     * Any parse failure (null, empty or malformed text) commits a VPM error carrying the string
     * and returns 0; "120" parses to 120.0.
     */
    public static double toDouble(String str) {
        try {
            return Double.valueOf(str);
        } catch (Exception e) {
            VpmProxy.commitError("vpm", "commitPlayKeyStatistics", "01", str);
            return 0.00;
        }
    }

    /**
     * HEVC only when the current bit stream reports H.265; a null videoInfo or stream falls back
     * to H264.
     */
    public static MotuVideoCode getVideoCode(SdkVideoInfo videoInfo) {
        if (videoInfo != null && videoInfo.getCurrentBitStream() != null
                && videoInfo.getCurrentBitStream().isH265()) {
            return MotuVideoCode.HEVC;
        } else {
            return MotuVideoCode.H264;
        }
    }

    /**
     * The result depends only on isHardwareDecode(): "2" for hardware decoding, "1" otherwise,
     * including when videoInfo is null.
     */
    public static String getDecodingType(SdkVideoInfo videoInfo) {
        StringBuilder decodingType = new StringBuilder();
        // 硬解上报 2，软解上报 1
        int type;
        if (videoInfo != null && videoInfo.isHardwareDecode()) {
            type = 2;
        } else {
            type = 1;
        }
        return decodingType.append(type).toString();
    }

    /**
     * Joins the global TimeTrace string, the initialize durations and the enableAASC flag. For
     * example, trace "t1" without durations gives "t1;enableAASC:0", and both empty give
     * ";enableAASC:0". The bundle must be non-null.
     */
    private String buildTraceTime(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(TimeTrace.getTrace())) {
            sb.append(TimeTrace.getTrace());
        }

        String ini = this.buildInitializeDuration();
        // The separator goes in only when both the trace and the durations are present, so an
        // absent part leaves no doubled semicolon.
        if (!TextUtils.isEmpty(sb.toString()) && !TextUtils.isEmpty(ini)) {
            sb.append(";");
        }

        if (!TextUtils.isEmpty(ini)) {
            sb.append(ini);
        }
        // When the bundle has no enableAASC key, the value is 0.
        sb.append(";enableAASC:").append(bundle.getInt("enableAASC", 0));
        return sb.toString();
    }

    private void setNativeMainThread(long duration) {
        this.nativeMainThread = duration;
    }

    /**
     * VOD begin record. playVideoInfo must be non-null because its extras are read unguarded.
     * Every videoInfo field has a default for when videoInfo is null.
     */
    private void trackVpmPlayStart(String playWay, PlayVideoInfo playVideoInfo,
                                   SdkVideoInfo videoInfo,
                                   String firstFrame, String videoFisrt, boolean trial) {
        Logger.d("[Statistics-Track]VVTrack", "vpm播放开始统计, trackVpmPlayStart");
        MotuMediaInfo mediaInfo = new MotuMediaInfo();
        mediaInfo.playType = "begin";
        mediaInfo.playWay = playWay;
        mediaInfo.videoCode = getVideoCode(videoInfo);
        if (videoInfo != null) {
            mediaInfo.videoFormat = MappingTable.getVideoFormat(videoInfo);
        }
        mediaInfo.mediaType = MotuMediaType.VOD;
        mediaInfo.playerCore = "12";
        mediaInfo.extInfoData = new HashMap<>();
        mediaInfo.extInfoData.put("videoType", videoInfo != null ? videoInfo.getCtype() : "");
        mediaInfo.extInfoData.put("isRtmpe", "0");
        // isRtmpe defaults to "0" and is overwritten with the play mode when videoInfo exists.
        if (videoInfo != null) {
            mediaInfo.extInfoData.put("isRtmpe", String.valueOf(videoInfo.getPlayMode()));
        }
        mediaInfo.extInfoData.put("isCDN", Track.cdnLabel);
        mediaInfo.extInfoData.put("IP", this.getIp());
        mediaInfo.extInfoData.put("vvSource", playVideoInfo.getExtras().getString("vvSource", ""));
        mediaInfo.extInfoData.put("decodingType", getDecodingType(videoInfo));
        mediaInfo.extInfoData.put("psid", videoInfo != null ? videoInfo.getPsid() : "");
        mediaInfo.extInfoData.put("preloadinfo", playVideoInfo.getExtras().getString("preloadInfo", ""));
        mediaInfo.extInfoData.put("multiCDN", videoInfo != null ? String.valueOf(videoInfo.checkBackupStream()) : "");
        mediaInfo.extInfoData.put("shiftCDN", track.getShiftCdnCode());
        mediaInfo.extInfoData.put("traceTime", this.buildTraceTime(playVideoInfo.getExtras()));
        // The URL comes from track.vvTrack rather than this, so it depends on that object's
        // segmentIndex.
        mediaInfo.extInfoData.put("URL", track.vvTrack.getStreamUrl(videoInfo));
        mediaInfo.extInfoData.put("vid", videoInfo != null ? videoInfo.getVid() : "");
        // Read but not cleared here; only the VOD end report flips firstPlay.
        mediaInfo.extInfoData.put("isFirstPlay", firstPlay ? "1" : "0");

        // 广告类型
        mediaInfo.beforeDurationAdtype = "无广告";
        // True only when the token provider returns exactly "true".
        mediaInfo.extInfoData.put("isVip", this.isVip() ? "1" : "0");
        mediaInfo.extInfoData.put("sourceIdentity", trial ? "回看或预约" : "");
        mediaInfo.extInfoData.put("isPlayFromCache", String.valueOf(playVideoInfo.getExtras().getInt("isPlayFromCache", 0)));
        mediaInfo.extInfoData.put("vvEndTime", "");
        mediaInfo.extInfoData.put("DolbyType", videoInfo != null ? videoInfo.getDolbyStreamType() : "");
        mediaInfo.extInfoData.put("compressType", UpsSwitch.getUseCompress() ? "1" : "0");

        // 测量
        MotuStatisticsInfo statisticsInfo = new MotuStatisticsInfo();
        statisticsInfo.extStatisticsData = new HashMap<>();
        // Stored in the field so the end report can send the same value without parsing again.
        cdnRequestMillis = toDouble(cdnUrlReqDuration + ".00");
        statisticsInfo.cdnUrlReqDuration = cdnRequestMillis;
        // Both arguments come from the same formatted videoStartDuration in trackPlayStart, so
        // bufferLatency equals videoFirstFrameDuration.
        statisticsInfo.bufferLatency = toDouble(videoFisrt);
        statisticsInfo.videoFirstFrameDuration = toDouble(firstFrame);
        statisticsInfo.extStatisticsData.put("degradeTimes", 0.00);
        statisticsInfo.extStatisticsData.put("FrameLossCount", (double) track.impairmentTrack.frameLossCount);

        // fillCostMap runs first, so this record carries the native and CDN costs known so far;
        // the map stays filled for the end report.
        if (extraCosts != null) {
            fillCostMap();
            statisticsInfo.extStatisticsData.putAll(extraCosts);
        }
        statisticsInfo.extStatisticsData.put("DolbyTime", 0.00);

        VpmProxy.commitOnePlay(mediaInfo, statisticsInfo);

        TrackUtil.logVpmInfo("[Statistics-Track]VVTrack", "onePlay vvbegin", mediaInfo, statisticsInfo);
    }

    /**
     * Formats the startup time with two decimals, for example 850 ms becomes "850.00". A null
     * videoInfo or auto-play goes to the live report, and any other play goes to the VOD report
     * with the network type as playWay.
     */
    private void trackPlayStart(SdkVideoInfo videoInfo, PlayVideoInfo playVideoInfo) {
        String videoStart = String.format(Locale.CHINA, "%.2f",
                (float) videoStartDuration);
        if (videoInfo == null || videoInfo.isAutoPlayEnabled()) {
            trackVpmPlayStartForLive(playVideoInfo, videoInfo);
        } else {
            trackVpmPlayStart(videoInfo.getNetworkType(), playVideoInfo, videoInfo,
                    videoStart, videoStart, playVideoInfo.trial);
        }
    }

    /**
     * Live begin record: no cost map and no first-frame times, but it still computes
     * cdnRequestMillis for the live end report.
     */
    private void trackVpmPlayStartForLive(PlayVideoInfo playVideoInfo, SdkVideoInfo videoInfo) {
        Logger.d("[Statistics-Track]VVTrack", "vpm直播埋点:播放开始统计, trackVpmPlayStartForLive");
        MotuMediaInfo mediaInfo = new MotuMediaInfo();
        mediaInfo.playType = "begin";
        mediaInfo.mediaType = MotuMediaType.LIVE;
        mediaInfo.extInfoData = new HashMap<>();
        mediaInfo.playWay = "net";
        if (videoInfo != null) {
            // Local playback reports "local"; otherwise the network type replaces the "net"
            // default.
            mediaInfo.playWay = videoInfo.isLocalPlay() ? "local" : videoInfo.getNetworkType();
        }
        mediaInfo.extInfoData.put("liveId", videoInfo == null ? "" : videoInfo.getVid());
        mediaInfo.extInfoData.put("liveUrl", videoInfo == null ? "" : videoInfo.getDirectUrl());
        mediaInfo.extInfoData.put("userId", this.getUserId());
        mediaInfo.extInfoData.put("utdId", UtProxy.getInstance().getUtdid());
        mediaInfo.extInfoData.put("isRtmpe", "0");
        mediaInfo.extInfoData.put("psid", videoInfo != null ? videoInfo.getPsid() : "");
        mediaInfo.extInfoData.put("sourceIdentity", "示例视频");
        mediaInfo.extInfoData.put("isPlayFromCache", String.valueOf(playVideoInfo.getExtras().getInt("isPlayFromCache", 0)));
        mediaInfo.extInfoData.put("isCDN", Track.cdnLabel);

        // 测量
        MotuStatisticsInfo statisticsInfo = new MotuStatisticsInfo();
        statisticsInfo.extStatisticsData = new HashMap<>();
        cdnRequestMillis = toDouble(cdnUrlReqDuration + ".00");
        statisticsInfo.cdnUrlReqDuration = cdnRequestMillis;

        VpmProxy.commitOnePlay(mediaInfo, statisticsInfo);

        TrackUtil.logVpmInfo("[Statistics-Track]VVTrack", "onePlay vvbegin", mediaInfo, statisticsInfo);
    }

    /**
     * Later steps override earlier ones: 0 defaults, then timeTrace values, then the playTimeTrack
     * map (which can overwrite any key), then the parsed native D_ costs.
     */
    private void fillCostMap() {
        this.extraCosts.put("ckeyCost", 0.00);
        this.extraCosts.put("netCost", 0.00);
        this.extraCosts.put("jsonParserCost", 0.00);

        if (this.timeTrace != null) {
            this.extraCosts.put("ckeyCost", (double) this.timeTrace.timeGetCkey);
            this.extraCosts.put("netCost", (double) this.timeTrace.timeStartParseResult);
            this.extraCosts.put("jsonParserCost", (double) this.timeTrace.timeEndParse);
        }

        if (this.playTimeTrack != null) {
            this.extraCosts.putAll(this.playTimeTrack.toTimeMap());
        }

        this.extraCosts.put("D_CDN_ONPrepare", toDouble(this.cdnOnPrepare));
        this.extraCosts.put("D_CDN_ONPrepare_open", toDouble(this.cdnOnPrepareOpen));
        this.extraCosts.put("D_CDN_Find_StreamInfo", toDouble(this.cdnFindStreamInfo));
        this.extraCosts.put("D_CDN_READ_First_Frame", toDouble(this.cdnReadFirstFrame));
        this.extraCosts.put("D_Decode_First_Frame", toDouble(this.decodeFirstFrame));
        this.extraCosts.put("D_CND_OPEN_AVIO", toDouble(this.cndOpenAvio));
        this.extraCosts.put("D_CND_OPEN_Header", toDouble(this.cndOpenHeader));
        this.extraCosts.put("D_PIPE_Create", toDouble(this.pipeCreate));
        this.extraCosts.put("D_Native_MainThread", (double) nativeMainThread);
    }

    /**
     * Returns null unless both durations were measured, which keeps them out of traceTime.
     */
    private String buildInitializeDuration() {
        if (this.initializeDuration == 0 || this.initializeCallbackDuration == 0) {
            return null;
        }

        return new StringBuilder("initializeDuration:")
                .append(this.initializeDuration).append(";initializeCallbackDuration:")
                .append(this.initializeCallbackDuration).toString();
    }

    private String getIp() {
        String tip = "";
        if (this.ip != null) {
            String arr[] = this.ip.split(";");
            tip = arr[0];
        }
        return tip;
    }

    /**
     * Reads the user id from the config's token provider and casts it to String.
     */
    public final String getUserId() {
        return (String) this.config.getTokenProvider().getValue("userId");
    }

    private boolean isVip() {
        String statusVip = (String) config.getTokenProvider().getValue("isVip");
        return statusVip.equals("true");
    }

    /**
     * 当前分片的流地址，分片下标越界时返回 null
     *
     * @return 流地址
     */
    public final String getStreamUrl(SdkVideoInfo videoInfo) {
        // Returns "" for a missing videoInfo, stream or segment, or when both URLs are empty; the
        // primary URL takes precedence over the backup.
        if (videoInfo == null) {
            return "";
        } else if (videoInfo.getCurrentBitStream() == null) {
            return "";
        }
        List<StreamSegItem> items = videoInfo.getCurrentBitStream().getSegments();
        if (items != null && items.size() > 0 && segmentIndex < items.size()) {
            StreamSegItem segmentInfo = items.get(segmentIndex);
            if (segmentInfo == null) {
                return "";
            }
            String url;
            if (!TextUtils.isEmpty(segmentInfo.getPrimaryUrl())) {
                url = segmentInfo.getPrimaryUrl();
            } else if (!TextUtils.isEmpty(segmentInfo.getBackupUrl())) {
                url = segmentInfo.getBackupUrl();
            } else {
                return "";
            }
            return url;
        } else {
            return null;
        }
    }

    /**
     * Adds the open span to playDuration, for example a start of 1000 and a now of 4000 add 3000
     * ms. Math.max keeps the sum from going down, and the reset to 0 makes a second call add
     * nothing.
     */
    public final void pausePlayTime() {
        Logger.d("[Statistics-Track]VVTrack", "pause playTime:" + playDuration);
        if (pauseStartTime > 0) {
            long now = System.nanoTime() / 1000000L;
            long dur = Math.max(now - pauseStartTime, 0);
            playDuration += dur;
        }
        pauseStartTime = 0;
    }

    public final void setSegmentIndex(int index) {
        segmentIndex = index;
    }

    public final void setSegmentIndexAndIp(int index, int order) {
        segmentIndex = index;
        String ipP = PlayerUtil.getIpByOrder(order);
        if (!TextUtils.isEmpty(ipP)) {
            if (ipP.equals("0.0.0.0")) {
                ipP = "";
            }
            if (ip.equals("")) {
                ip = ipP;
            } else {
                ip = ip + ";" + ipP;
            }

        }
    }

    /**
     * VOD end record. vvEndTime, DolbyType and videoPlayDuration read videoInfo without a null
     * check, so this method needs a non-null videoInfo.
     */
    public final void trackVpmCommitPlayKeyStatistics(PlayVideoInfo playVideoInfo,
                                                      final SdkVideoInfo videoInfo) {
        Logger.d("[Statistics-Track]VVTrack", "vpm单次播放视频核心性能统计, trackVpmCommitPlayKeyStatistics");

        String videoStart = String.format(Locale.CHINA, "%.2f",
                (float) videoStartDuration);
        String videoFisrt = String.format(Locale.CHINA, "%.2f",
                (float) videoStartDuration);

        // 埋点数据上报
        MotuMediaInfo mediaInfo = new MotuMediaInfo();
        mediaInfo.mediaType = MotuMediaType.VOD;
        mediaInfo.videoCode = getVideoCode(videoInfo);
        if (videoInfo != null) {
            mediaInfo.videoFormat = MappingTable.getVideoFormat(videoInfo);
        }
        mediaInfo.playType = "end";
        mediaInfo.playWay = "net";

        if (videoInfo != null) {
            mediaInfo.playWay = videoInfo.isLocalPlay() ? "local" : videoInfo.getNetworkType();
        }

        mediaInfo.playerCore = "12";
        mediaInfo.extInfoData = new HashMap<>();

        mediaInfo.extInfoData.put("videoType", videoInfo != null ? videoInfo.getCtype() : "");
        mediaInfo.extInfoData.put("isRtmpe", "0");
        if (videoInfo != null) {
            mediaInfo.extInfoData.put("isRtmpe", String.valueOf(videoInfo.getPlayMode()));
        }
        mediaInfo.extInfoData.put("vid", videoInfo != null ? videoInfo.getVid() : "");
        mediaInfo.extInfoData.put("isCDN", Track.cdnLabel);

        mediaInfo.extInfoData.put("vvSource", playVideoInfo.getExtras().getString("vvSource", ""));
        mediaInfo.extInfoData.put("decodingType", getDecodingType(videoInfo));
        mediaInfo.extInfoData.put("psid", videoInfo != null ? videoInfo.getPsid() : "");
        mediaInfo.extInfoData.put("preloadinfo", playVideoInfo.getExtras().getString("preloadInfo", ""));
        mediaInfo.extInfoData.put("multiCDN", videoInfo != null ? String.valueOf(videoInfo.checkBackupStream()) : "");
        mediaInfo.extInfoData.put("shiftCDN", track.getShiftCdnCode());
        mediaInfo.extInfoData.put("traceTime", this.buildTraceTime(playVideoInfo.getExtras()));
        mediaInfo.extInfoData.put("isFirstPlay", firstPlay ? "1" : "0");
        // Clears the process-wide flag after the first VOD end, so later begin and end reports
        // send "0".
        if (firstPlay) {
            firstPlay = false;
        }
        mediaInfo.extInfoData.put("isVip", this.isVip() ? "1" : "0");
        mediaInfo.extInfoData.put("sourceIdentity", playVideoInfo.trial ? "回看或预约" : "");
        mediaInfo.extInfoData.put("isPlayFromCache", String.valueOf(playVideoInfo.getExtras().getInt("isPlayFromCache", 0)));

        // 广告类型
        mediaInfo.beforeDurationAdtype = "无广告";
        mediaInfo.extInfoData.put("URL", this.getStreamUrl(videoInfo));
        mediaInfo.extInfoData.put("vvEndTime", String.valueOf(videoInfo.getPlayStartTime()));
        mediaInfo.extInfoData.put("DolbyType", videoInfo.getDolbyStreamType());
        mediaInfo.extInfoData.put("compressType", UpsSwitch.getUseCompress() ? "1" : "0");

        // 测量
        MotuStatisticsInfo statisticsInfo = new MotuStatisticsInfo();
        statisticsInfo.avgVideoBitrate = avgVideoBitrate;
        statisticsInfo.bufferLatency = toDouble(videoStart);
        statisticsInfo.impairmentDuration = track.impairmentTrack.totalImpairmentTime;
        statisticsInfo.impairmentFrequency = track.impairmentTrack.impairmentOrder;
        statisticsInfo.videoFirstFrameDuration = toDouble(videoFisrt);
        statisticsInfo.videoPlayDuration = videoInfo.getDurationMs();
        statisticsInfo.videoFrameRate = videoFrameRate;

        // 播放时间修正，上限为 6E07 毫秒
        final float cappedDuration;
        // Caps playing time at 6E07 ms (1000 minutes); 75,000,000 ms is reported as 60000000.00.
        if (playDuration > 6E07F) {
            cappedDuration = 6E07F;
        } else {
            cappedDuration = playDuration;
        }

        // This local hides the playDuration field for the rest of the method.
        String playDuration = String.format(Locale.CHINA, "%.2f", cappedDuration);
        statisticsInfo.duration = toDouble(playDuration);

        statisticsInfo.extStatisticsData = new HashMap<>();
        statisticsInfo.extStatisticsData.put("FrameLossCount", (double) track.impairmentTrack.frameLossCount);
        // Uses the value stored by the begin report, not a fresh parse of cdnUrlReqDuration.
        statisticsInfo.cdnUrlReqDuration = cdnRequestMillis;

        // Clearing after the copy makes the next play's begin report rebuild its costs from
        // scratch.
        if (extraCosts != null) {
            statisticsInfo.extStatisticsData.putAll(extraCosts);
            extraCosts.clear();
        }

        // Resetting the phase times keeps this play's values out of the next play's cost map.
        if (playTimeTrack != null) {
            playTimeTrack.resetTimes();
        }

        statisticsInfo.extStatisticsData.put("DolbyTime", (double) dolbyTime);

        // Bundle.getInt returns 0 when loopPlayIndex is missing, so the value is "0" in that case.
        mediaInfo.extInfoData.put("loopPlayIndex", "" + playVideoInfo.getExtras().getInt("loopPlayIndex"));
        VpmProxy.commitOnePlay(mediaInfo, statisticsInfo);

        TrackUtil.logVpmInfo("[Statistics-Track]VVTrack", "onePlay vvend", mediaInfo, statisticsInfo);

    }

    /**
     * Plays without a video id send no begin record.
     */
    public final void onPlayStart(SdkVideoInfo videoInfo, PlayVideoInfo playVideoInfo) {
        if (videoInfo == null || TextUtils.isEmpty(videoInfo.getVid())) {
            return;
        }
        Logger.d("[Statistics-Track]VVTrack", "Track类的onPlayStart记录的开始播放时间:" + videoInfo.getPlayStartTime());

        trackPlayStart(videoInfo, playVideoInfo);
    }

    /**
     * nativeDur is recorded even when costs is null. The input is "key=value;key=value". Entries
     * without exactly one '=' are skipped. For example, "D_CDN_ONPrepare=120;cdnUrlReqDuration=35"
     * sets those two fields and resets every other cost field to null, because map.get returns
     * null for absent keys.
     */
    public final void updateCosts(Object costs, long nativeDur) {
        this.setNativeMainThread(nativeDur);
        if (costs == null) {
            return;
        }
        try {
            // Each entry must be a single key=value pair, so "a=b=c" or "a" is skipped.
            String[] entries = costs.toString().split(";");
            if (entries == null) {
                return;
            }
            Map<String, String> map = new HashMap<String, String>();
            for (int i = 0; i < entries.length; i++) {
                if (TextUtils.isEmpty(entries[i])) {
                    continue;
                }
                String[] pair = entries[i].split("=");
                if (pair == null || pair.length != 2) {
                    continue;
                }
                map.put(pair[0], pair[1]);
            }

            this.cdnOnPrepare = map.get("D_CDN_ONPrepare");
            this.cdnOnPrepareOpen = map.get("D_CDN_ONPrepare_open");
            this.cdnFindStreamInfo = map.get("D_CDN_Find_StreamInfo");

            this.cdnReadFirstFrame = map.get("D_CDN_READ_First_Frame");
            this.decodeFirstFrame = map.get("D_Decode_First_Frame");

            this.cndOpenAvio = map.get("D_CND_OPEN_AVIO");
            this.cndOpenHeader = map.get("D_CND_OPEN_Header");
            this.pipeCreate = map.get("D_PIPE_Create");
            // Stored as text; the next begin report turns it into cdnRequestMillis.
            this.cdnUrlReqDuration = map.get("cdnUrlReqDuration");

            // These phase strings are passed to playTimeTrack too, and its time map is later
            // merged into extraCosts by fillCostMap.
            if (playTimeTrack != null) {
                playTimeTrack.setOnPrepareTotalTime(cdnOnPrepare);
                playTimeTrack.setOpenUrlProbeTime(cdnOnPrepareOpen);
                playTimeTrack.setFindDecoderParamTime(cdnFindStreamInfo);
                playTimeTrack.setReadFirstFrameTime(cdnReadFirstFrame);
                playTimeTrack.setRenderFirstFrameTime(decodeFirstFrame);
                playTimeTrack.setPlayCoreTotalTime(cdnUrlReqDuration);
                playTimeTrack.setBaseTime(nativeDur);
            }
        } catch (Exception e) {
            Logger.e("[Statistics-Track]VVTrack", e);
        } catch (Error e) {
            Logger.e("[Statistics-Track]VVTrack", e);
        }
    }

    /**
     * pauseStartTime starts a new span only when none is running, so repeated calls do not restart
     * it. playStartTime is set once per play and not while track.realVideoStarted. setPlayStartNow is the
     * only way to override it.
     */
    public final void markPlayStart() {
        if (pauseStartTime <= 0) {
            pauseStartTime = System.nanoTime() / 1000000L;
        }
        if (track.realVideoStarted || playStartTime > 0) {
            return;
        }
        playStartTime = System.nanoTime()
                / 1000000L;
    }

    /**
     * Live end record. The format falls back to "-1" without videoInfo, videoPlayDuration equals
     * the capped play time only when videoInfo exists, and unlike the VOD end report it keeps
     * extraCosts and firstPlay unchanged.
     */
    public final void trackVpmCommitPlayKeyStatisticsForLive(PlayVideoInfo playVideoInfo,
                                                             SdkVideoInfo videoInfo) {
        Logger.d("[Statistics-Track]VVTrack", "vpm直播埋点:单次播放视频核心性能统计, trackVpmCommitPlayKeyStatisticsForLive");

        MotuMediaInfo mediaInfo = new MotuMediaInfo();
        mediaInfo.mediaType = MotuMediaType.LIVE;
        mediaInfo.videoCode = getVideoCode(videoInfo);
        mediaInfo.videoFormat = "-1";

        if (videoInfo != null) {
            mediaInfo.videoFormat = MappingTable.getVideoFormatByQuality(videoInfo.getCurrentQuality());
        }
        mediaInfo.playType = "end";
        mediaInfo.playWay = "net";

        if (videoInfo != null) {
            mediaInfo.playWay = videoInfo.isLocalPlay() ? "local" : videoInfo.getNetworkType();
        }

        mediaInfo.extInfoData = new HashMap<>();
        mediaInfo.extInfoData.put("liveId", videoInfo == null ? "" : videoInfo.getVid());
        mediaInfo.extInfoData.put("liveUrl", videoInfo == null ? "" : videoInfo.getDirectUrl());
        mediaInfo.extInfoData.put("userId", this.getUserId());
        mediaInfo.extInfoData.put("utdId", UtProxy.getInstance().getUtdid());
        mediaInfo.extInfoData.put("vid", videoInfo != null ? videoInfo.getVid() : "");
        mediaInfo.extInfoData.put("isRtmpe", "0");
        mediaInfo.extInfoData.put("psid", videoInfo != null ? videoInfo.getPsid() : "");
        mediaInfo.extInfoData.put("sourceIdentity", "示例视频");
        mediaInfo.extInfoData.put("isPlayFromCache", String.valueOf(playVideoInfo.getExtras().getInt("isPlayFromCache", 0)));
        mediaInfo.extInfoData.put("isCDN", Track.cdnLabel);

        // 测量

        MotuStatisticsInfo statisticsInfo = new MotuStatisticsInfo();
        statisticsInfo.avgVideoBitrate = avgVideoBitrate;
        statisticsInfo.impairmentDuration = track.impairmentTrack.totalImpairmentTime;
        statisticsInfo.impairmentFrequency = track.impairmentTrack.impairmentOrder;
        // 播放时间修正，上限为 6E07 毫秒
        final float cappedDuration;
        if (playDuration > 6E07F) {
            cappedDuration = 6E07F;
        } else {
            cappedDuration = playDuration;
        }
        double duration = toDouble(String.format(Locale.CHINA, "%.2f", cappedDuration));
        statisticsInfo.duration = duration;
        statisticsInfo.videoPlayDuration = 0;
        if (videoInfo != null) {
            statisticsInfo.videoPlayDuration = duration;
        }
        statisticsInfo.videoFrameRate = videoFrameRate;
        statisticsInfo.cdnUrlReqDuration = cdnRequestMillis;

        statisticsInfo.extStatisticsData = new HashMap<>();
        // Sends the player's current speed as speedX.
        statisticsInfo.extStatisticsData.put("speedX", player.getPlaySpeed());

        VpmProxy.commitOnePlay(mediaInfo, statisticsInfo);

        TrackUtil.logVpmInfo("[Statistics-Track]VVTrack", "onePlay vvend", mediaInfo, statisticsInfo);
    }

    /**
     * Runs only while a callback start is pending; resetting it means a second call keeps the
     * first measurement, for example a start of 1000 and a now of 1250 give 250 ms.
     */
    public final void endInitializeCallback() {
        if (callbackStartTime != 0) {
            initializeCallbackDuration = System.currentTimeMillis()
                    - callbackStartTime;
            callbackStartTime = 0;
        }
    }

    /**
     * This measures only while track.realVideoStarted. It relies on playStartTime being set with the same
     * nanoTime/1e6 base. If playStartTime is 0, the result is just the raw clock value.
     */
    public final void onRealVideoStart() {
        if (!track.realVideoStarted) {
            return;
        }

        // With playStartTime 5000 and now 5850, the startup is 850 ms, reported as "850.00".
        videoStartDuration = System.nanoTime()
                / 1000000L - playStartTime;

        Logger.e("[Statistics-Track]VVTrack", "onRealVideoStart, start-duration=" + videoStartDuration);
    }


    /**
     * Unlike markPlayStart, this overwrites playStartTime even if it is already set or the track
     * has started its real video.
     */
    public final void setPlayStartNow() {
        playStartTime = System.nanoTime()
                / 1000000L;

    }
}
