/*
 * Measures playback stalls and reports each qualifying one through VpmProxy. beginImpairment and
 * endImpairment work in pairs: begin records a millisecond start time, the play position and the
 * gap since the previous stall, and end stamps the end time, sends stalls shorter than 0 ms or
 * longer than 180000 ms, or at position 0 or before, to traceInvalid, and counts and reports only
 * those reaching a configured threshold. Nothing is tracked until the owning Track marks the real
 * video as started, and a begin during a seek makes the next end call return early. Auto-play
 * videos get a live-style report carrying the running total, others an on-demand report for the
 * single stall.
 */
package com.youku.playerservice.statistics;

import com.alibaba.motu.videoplayermonitor.MotuMediaInfo;
import com.alibaba.motu.videoplayermonitor.impairmentStatistics.ImpairmentStatisticsInfo;
import com.alibaba.motu.videoplayermonitor.model.MotuMediaBase;
import com.alibaba.motu.videoplayermonitor.model.MotuMediaType;
import com.youku.player.util.Logger;
import com.youku.player.util.OrangeConfigProxy;
import com.youku.playerservice.Player;
import com.youku.playerservice.PlayerConfig;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.statistics.data.Impairment;
import com.youku.playerservice.statistics.proxy.UtProxy;
import com.youku.playerservice.statistics.proxy.VpmProxy;
import com.youku.playerservice.util.MappingTable;
import com.youku.uplayer.PlayerLoadingEndMsg;
import com.youku.uplayer.PlayerLoadingMsg;

import java.util.HashMap;

public class ImpairmentTrack {

    /**
     * The stall in progress, or the last one begun; beginImpairment reads its endTime to compute
     * the next interval.
     */
    public Impairment currentImpairment;
    public boolean impairmentActive;
    /**
     * Running sum in ms of stalls that passed the threshold; the live report sends this total
     * instead of the single stall's duration.
     */
    public double totalImpairmentTime;
    /**
     * Number of stalls that passed the threshold; once above 0, new stalls get an interval, and
     * the on-demand report sends it as impairmentOrder.
     */
    public int impairmentOrder;
    public int frameLossCount;
    public Player player;
    public PlayerConfig config;
    public Track track;
    /**
     * Set when a begin is skipped because of a seek, so the matching end is ignored too.
     */
    public boolean skipNext;

    public ImpairmentTrack(Track track) {
        totalImpairmentTime = 0.0;
        impairmentOrder = 0;
        player = track.getPlayer();
        config = player.getPlayerConfig();
        this.track = track;
    }

    /*计数自增*/
    public final void countFrameLoss() {
        frameLossCount++;
    }

    public final void endImpairment(SdkVideoInfo sdkVideoInfo) {
        if (!track.realVideoStarted) {
            return;
        }

        // 刚seek过，数据不准，跳过
        if (skipNext) {
            skipNext = false;
            return;
        }

        // Without an active stall there is no start time to measure against, so unmatched end
        // calls do nothing.
        if (!impairmentActive) {
            return;
        }

        impairmentActive = false;
        // Same nanoTime-to-millisecond clock as startTime in beginImpairment; it is monotonic, so
        // wall-clock changes don't distort durations.
        currentImpairment.endTime = System.nanoTime() / 1000 / 1000;

        double duration = currentImpairment.getDuration();
        // 没有卡顿
        if (duration <= 0 || duration > 180000 || currentImpairment.position <= 0){
            // trace掉错误的impairment
            currentImpairment.traceInvalid();
            return;
        }

        // 卡顿时长须达到配置的阈值（默认40ms）
        if (duration >= Integer.parseInt(OrangeConfigProxy.getInstance().getConfig("autoQualitySwitch", "impairmentTimeLimit", "40"))){
            totalImpairmentTime += duration;
            impairmentOrder++;

            // A null sdkVideoInfo takes the on-demand path, which puts empty strings or defaults
            // in place of the video fields.
            if (sdkVideoInfo != null && sdkVideoInfo.isAutoPlayEnabled()){
                commitLiveVpmStatistic(sdkVideoInfo, currentImpairment);
            } else {
                commitVpmStatistic(sdkVideoInfo, currentImpairment);
            }
        }
    }

    public final void beginImpairment() {
        if (!track.realVideoStarted) {
            return;
        }

        // 开始seek了，不准了
        if (player.isSeeking()) {
            skipNext = true;
            return;
        }

        impairmentActive = true;
        Impairment impairment = new Impairment();

        impairment.startTime = System.nanoTime() / 1000 / 1000;
        impairment.position = player.getCurrentPosition();
        // 与上一次卡顿结束的间隔
        if (impairmentOrder > 0 && currentImpairment != null) {
            impairment.interval = impairment.startTime - currentImpairment.endTime;
        }
        currentImpairment = impairment;
    }

    /**
     * Builds the on-demand report: media info tagged VOD with string extras about stream, source,
     * CDN and decoder, plus numeric stats for this single stall. The loading messages come from
     * the Track's errorTrack; when either is null, a fresh message object stands in so its getters
     * still return values.
     */
    private void commitVpmStatistic(SdkVideoInfo sdkVideoInfo, Impairment impairment) {
        Logger.d("BreakTrack", "vpm卡顿分析,trackVpmCommitImpairmentStatistic");
        MotuMediaBase motuMediaData = new MotuMediaInfo();
        if (sdkVideoInfo != null){
            motuMediaData.videoFormat = MappingTable.videoInfoToFormat(sdkVideoInfo);
        }
        motuMediaData.mediaType = MotuMediaType.VOD;
        motuMediaData.playerCore = "12";
        motuMediaData.extInfoData = new HashMap<String, String>();

        PlayerLoadingMsg loadingMsg = track.errorTrack.loadingMsg;
        PlayerLoadingEndMsg loadingEndMsg = track.errorTrack.loadingEndMsg;

        if (loadingMsg == null){
            loadingMsg = new PlayerLoadingMsg();
        }

        motuMediaData.extInfoData.put("videoType", sdkVideoInfo != null ? sdkVideoInfo.getCtype() : "");
        // Defaults to "0" and is overwritten with the play mode when video info exists.
        motuMediaData.extInfoData.put("isRtmpe", "0");
        if (sdkVideoInfo != null) {
            motuMediaData.extInfoData.put("isRtmpe", String.valueOf(sdkVideoInfo.getPlayMode()));
        }
        motuMediaData.extInfoData.put("isAuto", "0");
        motuMediaData.extInfoData.put("vid", sdkVideoInfo != null ? sdkVideoInfo.getVid() : "");
        motuMediaData.extInfoData.put("loadingState", loadingMsg.loadingState);
        motuMediaData.extInfoData.put("playUrl", loadingMsg.playUrl);
        motuMediaData.extInfoData.put("cdnIP", loadingMsg.getCdnIP());
        motuMediaData.extInfoData.put("fileId", PlayerLoadingMsg.getFileId(loadingMsg.playUrl));
        motuMediaData.extInfoData.put("vvSource", player.getPlayVideoInfo().getExtras().getString("vvSource"));

        motuMediaData.extInfoData.put("decodingType", getDecodingType(sdkVideoInfo));
        motuMediaData.extInfoData.put("psid", sdkVideoInfo != null ? sdkVideoInfo.getPsid() : "");
        motuMediaData.extInfoData.put("videoCode", getVideoCode(sdkVideoInfo));

        motuMediaData.extInfoData.put("multiCDN", sdkVideoInfo != null ? String.valueOf(sdkVideoInfo.checkBackupStream()) : "");

        String shiftCdnCode = track.getShiftCdnCode();
        motuMediaData.extInfoData.put("shiftCDN", shiftCdnCode);
        // A fixed label is sent when the play request is a trial; otherwise the field is empty.
        motuMediaData.extInfoData.put("sourceIdentity", player.getPlayVideoInfo().trial ? "回看或预约" : "");
        Logger.d("BreakTrack", "sourceIdentity=" + (motuMediaData.extInfoData.get("sourceIdentity")));
        motuMediaData.extInfoData.put("isCDN", Track.cdnLabel);
        Logger.d("BreakTrack", "isCDN=" + (motuMediaData.extInfoData.get("isCDN")));

        ImpairmentStatisticsInfo impairmentStatisticsInfo = new ImpairmentStatisticsInfo();
        impairmentStatisticsInfo.impairmentDuration = impairment.getDuration();
        impairmentStatisticsInfo.impairmentInterval = impairment.interval;

        if (loadingEndMsg == null){
            loadingEndMsg = new PlayerLoadingEndMsg();
        }
        impairmentStatisticsInfo.extStatisticsData = new HashMap<>();
        impairmentStatisticsInfo.extStatisticsData.put("netSpeed", loadingMsg.getNetSpped());// 网速
        impairmentStatisticsInfo.extStatisticsData.put("rangeDuration", loadingMsg.getRangeDuration());// ts时长
        impairmentStatisticsInfo.extStatisticsData.put("impairmentPoint", loadingMsg.getImpairmentPoint());// 卡顿点位
        impairmentStatisticsInfo.extStatisticsData.put("impairmentVideoPosition", Double.valueOf(impairment.position));// 卡顿时播放位置
        // impairmentOrder was already incremented in endImpairment, so the first counted stall
        // reports 1.
        impairmentStatisticsInfo.extStatisticsData.put("impairmentOrder", (double) impairmentOrder);// 卡顿第几次
        impairmentStatisticsInfo.extStatisticsData.put("cpuTakeUP", loadingEndMsg.getCpuTakeUP());
        impairmentStatisticsInfo.extStatisticsData.put("networkBPS", loadingEndMsg.getNetworkBPS());
        impairmentStatisticsInfo.extStatisticsData.put("storageAvailability", loadingEndMsg.getStorageAvailability());
        impairmentStatisticsInfo.extStatisticsData.put("speedX", player.getPlaySpeed()); // 倍速

        VpmProxy.commitImpairment(motuMediaData, impairmentStatisticsInfo);
    }

    /**
     * Builds the live report, tagged LIVE, with the format left at "-1" when there is no video
     * info. Its duration is totalImpairmentTime, so after counted stalls of 100, 200 and 300 ms
     * the third report carries 600.
     */
    private void commitLiveVpmStatistic(SdkVideoInfo sdkVideoInfo, Impairment impairment) {
        Logger.d("BreakTrack", "vpm直播卡顿分析,trackVpmCommitImpairmentStatisticForLive");
        MotuMediaBase motuMediaData = new MotuMediaInfo();
        String vpmVideoFormat = "-1";
        if (sdkVideoInfo != null) {
            vpmVideoFormat = MappingTable.qualityToFormat(sdkVideoInfo.getCurrentQuality());
        }
        motuMediaData.videoFormat = vpmVideoFormat;
        motuMediaData.mediaType = MotuMediaType.LIVE;
        motuMediaData.extInfoData = new HashMap<String, String>();

        // Only the loading message is used here; a fresh object stands in when none has been
        // recorded.
        PlayerLoadingMsg loadingMsg = track.errorTrack.loadingMsg;
        if (loadingMsg == null){
            loadingMsg = new PlayerLoadingMsg();
        }

        motuMediaData.extInfoData.put("isRtmpe", "0");
        motuMediaData.extInfoData.put("isAuto", "0");
        motuMediaData.extInfoData.put("vid", sdkVideoInfo != null ? sdkVideoInfo.getVid() : "");
        motuMediaData.extInfoData.put("loadingState", loadingMsg.loadingState);
        motuMediaData.extInfoData.put("playUrl", loadingMsg.playUrl);
        motuMediaData.extInfoData.put("cdnIP", loadingMsg.getCdnIP());
        motuMediaData.extInfoData.put("fileId", PlayerLoadingMsg.getFileId(loadingMsg.playUrl));

        motuMediaData.extInfoData.put("liveId", sdkVideoInfo == null ? "" : sdkVideoInfo.getVid());
        motuMediaData.extInfoData.put("liveUrl", sdkVideoInfo == null ? "" : sdkVideoInfo.getDirectUrl());

        motuMediaData.extInfoData.put("userId", config.getTokenProvider().getValue("userId"));
        motuMediaData.extInfoData.put("utdId", UtProxy.getInstance().getUtdid());
        motuMediaData.extInfoData.put("psid", sdkVideoInfo != null ? sdkVideoInfo.getPsid() : "");
        motuMediaData.extInfoData.put("videoCode", getVideoCode(sdkVideoInfo));
        motuMediaData.extInfoData.put("sourceIdentity", "示例平台");
        motuMediaData.extInfoData.put("isCDN", Track.cdnLabel);
        Logger.d("BreakTrack", "isCDN=" + (motuMediaData.extInfoData.get("isCDN")));

        ImpairmentStatisticsInfo impairmentStatisticsInfo = new ImpairmentStatisticsInfo();
        impairmentStatisticsInfo.impairmentDuration = totalImpairmentTime;
        impairmentStatisticsInfo.impairmentInterval = impairment.interval;

        impairmentStatisticsInfo.extStatisticsData = new HashMap<>();
        impairmentStatisticsInfo.extStatisticsData.put("netSpeed", loadingMsg.getNetSpped());// 网速
        impairmentStatisticsInfo.extStatisticsData.put("rangeDuration", loadingMsg.getRangeDuration());// ts时长
        impairmentStatisticsInfo.extStatisticsData.put("impairmentPoint", loadingMsg.getImpairmentPoint());// 卡顿点位

        VpmProxy.commitImpairment(motuMediaData,impairmentStatisticsInfo);
    }

    /**
     * "HEVC" only when the current bit stream exists and reports H.265; any other case, including
     * null info, gives "H264".
     */
    public static String getVideoCode(SdkVideoInfo sdkVideoInfo) {
        return sdkVideoInfo != null && sdkVideoInfo.getCurrentBitStream() != null
                && sdkVideoInfo.getCurrentBitStream().isH265() ? "HEVC" : "H264";
    }

    /**
     * Returns "2" for hardware decoding and "1" otherwise, including when the info is null.
     */
    public static String getDecodingType(SdkVideoInfo sdkVideoInfo) {
        int type;
        if (sdkVideoInfo != null && sdkVideoInfo.isHardwareDecode()) {
            type = 2;
        } else {
            type = 1;
        }
        return type + "";
    }
}
