/*
 * Records startup stage timestamps for one play on a monotonic millisecond clock and turns them
 * into stage durations. Each on* method stamps a moment and subtracts an earlier stamp, so a
 * duration makes sense only if the method holding that earlier stamp ran first; for example,
 * upsUrlReqTime needs onStartReqUps before onEndReqUps. Most durations are kept only the first
 * time, guarded by a zero check, until resetTimes clears them. The play-core timings arrive as
 * strings through setters. toTimeMap exports the numeric durations under report keys, and
 * onRealVideoStart computes the total and logs a summary.
 */
package com.youku.playerservice.statistics;

import com.youku.player.util.Logger;
import com.youku.playerservice.util.TLogUtil;
import com.youku.upsplayer.module.UpsTimeTraceBean;

import java.util.HashMap;
import java.util.Map;

public class PlayTimeTrack {
    public long initTime;
    public long resetTime;
    public long startReqUpsTime;
    public long endReqUpsTime;
    public long videoGettedTime;
    public long initEndTime;
    public long playOffsetTime;
    public long prepareOffsetTime;
    public long preparePlayerStartTime;
    public long upsUrlReqTime;
    public long beforeVideoGettedTime;
    public long uiTime;
    public long chinaMobileFreeTime;
    public long makeM3u8Time;
    public long prepareDoneTime;
    public long createPrepareTime;
    public long startPlayRequestTime;
    public long upsPreRequestTime;
    public long requestVideoOffset;
    public long preAdOffsetTime;
    public long upsPreAdTime;
    public long parseAdSegStartTime;
    public long parseAdSegTime;
    public long parseAdSegOffset;
    public long upsToMainThreadTime;
    public long activityCreateTime;
    public long playTotalTime;
    public long realVideoStartTime;
    public long appTotalTime;
    public String onPrepareTotalTime;
    public String openUrlProbeTime;
    public String findDecoderParamTime;
    public String readFirstFrameTime;
    public String renderFirstFrameTime;
    public String playCoreTotalTime;
    public UpsTimeTraceBean upsTimeTraceBean;
    public long baseTime = 0L;
    /**
     * Subtracted from prepareDoneTime so time spent elsewhere is left out of the prepare stage.
     */
    public long prepareExcludedTime = 0L;
    public boolean timingEnabled = false;
    public long upsOffsetTime = 0L;

    /**
     * Keyed stage records; resetTimes leaves both maps as they are.
     */
    public Map<String, Long> timeRecords = new HashMap<>();
    public Map<String, Long> extraRecords = new HashMap<>();

    /**
     * Based on nanoTime, so values are milliseconds from an arbitrary origin: only differences
     * between them are meaningful, and they can't be mixed with System.currentTimeMillis values.
     */
    public static long currentTimeMillis() {
        return System.nanoTime() / 1000000L;
    }


    /**
     * Multi-line summary of the stage timings for the debug log written in onRealVideoStart.
     */
    private String getPlayTimeContent() {
        return "启播总耗时:" + playTotalTime +
            "\n\t\tapp总耗时:" + appTotalTime +
            "\n\t\t\t\t播放数据接口（ups）请求及解析耗时=" + upsUrlReqTime +
            "\n\t\t\t\tups请求结束到调用start耗时=" + beforeVideoGettedTime +
            "\n\t\t\t\t构造m3u8耗时=" + makeM3u8Time +
            "\n\t\t\t\t创建内核到调用prepare耗时=" + createPrepareTime +
            "\n\t\t播放内核总耗时:" + playCoreTotalTime +
            "\n\t\t\t\tonprepare总时间=" + onPrepareTotalTime +
            "\n\t\t\t\t打开url建联探测流分片头耗时=" + openUrlProbeTime +
            "\n\t\t\t\t查找流找到解码器获取参数耗时=" + findDecoderParamTime +
            "\n\t\t\t\t读第一帧数据耗时=" + readFirstFrameTime +
            "\n\t\t\t\t渲染第一帧耗时=" + renderFirstFrameTime;
    }


    /**
     * Clears the stage timestamps and durations before a new play. playTotalTime, appTotalTime,
     * realVideoStartTime, baseTime, the String core timings, upsTimeTraceBean and the record maps are not
     * cleared here.
     */
    public final void resetTimes() {
        Logger.d("PlayTimeTrack", "---------- init --------- ");
        TLogUtil.logPlayFlow("PlayTimeTrack init");
        initTime = 0;
        resetTime = 0;
        startReqUpsTime = 0;
        endReqUpsTime = 0;
        initEndTime = 0;
        playOffsetTime = 0;
        prepareExcludedTime = 0;
        upsOffsetTime = 0;
        prepareOffsetTime = 0;
        videoGettedTime = 0;
        preparePlayerStartTime = 0;
        upsUrlReqTime = 0;
        beforeVideoGettedTime = 0;
        chinaMobileFreeTime = 0;
        uiTime = 0;
        makeM3u8Time = 0;
        prepareDoneTime = 0;
        createPrepareTime = 0;
        parseAdSegStartTime = 0;
        parseAdSegTime = 0;
        parseAdSegOffset = 0;
        upsToMainThreadTime = 0;
        preAdOffsetTime = 0;
        startPlayRequestTime = 0;
        upsPreRequestTime = 0;
        requestVideoOffset = 0;
        upsPreAdTime = 0;
        activityCreateTime = 0;
    }

    public final void setOnPrepareTotalTime(String onPrepareTotalTime) {
        this.onPrepareTotalTime = onPrepareTotalTime;
    }


    public final void setBaseTime(long baseTime) {
        this.baseTime = baseTime;
    }

    public final void onStartReqUps() {
        Logger.d("PlayTimeTrack", "--------------------- onStartReqUps ---------------------");
        // endReqUpsTime is stamped too, so stages that subtract it measure from the request start
        // until onEndReqUps moves it.
        startReqUpsTime = currentTimeMillis();
        endReqUpsTime = currentTimeMillis();
        Logger.d("PlayTimeTrack", "startReqUpsTime --------->" + startReqUpsTime + " / endReqUpsTime :" + endReqUpsTime);
        Logger.d("SysTimeTrace", "onStartReqUps");

    }

    public final void setOpenUrlProbeTime(String openUrlProbeTime) {
        this.openUrlProbeTime = openUrlProbeTime;
    }

    public final void onEndReqUps() {
        Logger.d("PlayTimeTrack", "--------------------- onEndReqUps ---------------------");
        endReqUpsTime = currentTimeMillis();
        Logger.d("PlayTimeTrack", "endReqUpsTime ---------> " + endReqUpsTime);

        // Keeps only the first measurement after a reset; a repeated request moves endReqUpsTime
        // but not the duration. Example: start 1000 and end 1350 give 350. A genuine result of 0
        // looks unset and is measured again next time.
        if (0 == upsUrlReqTime) {
            upsUrlReqTime = endReqUpsTime - startReqUpsTime;
            Logger.d("PlayTimeTrack", "ups_url_req_times ---------> " + upsUrlReqTime);
            Logger.d("SysTimeTrace", "onEndReqUps");
        }
    }

    public final void setFindDecoderParamTime(String findDecoderParamTime) {
        this.findDecoderParamTime = findDecoderParamTime;
    }

    public final void onBeforeVideoInfoGetted() {
        Logger.d("PlayTimeTrack", "--------------------- onBeforeVideoInfoGetted ---------------------");
        videoGettedTime = currentTimeMillis();
        Logger.d("PlayTimeTrack", "videoGettedTime ---------> " + videoGettedTime);

        // Example: videoGettedTime 1500 minus endReqUpsTime 1350 gives 150; later calls update
        // videoGettedTime only.
        if (0 == this.beforeVideoGettedTime) {
            this.beforeVideoGettedTime = this.videoGettedTime - endReqUpsTime;
            Logger.d("PlayTimeTrack", "D_before_videogeted ---------> " + this.beforeVideoGettedTime);
        }
    }

    public final void setReadFirstFrameTime(String readFirstFrameTime) {
        this.readFirstFrameTime = readFirstFrameTime;
    }

    public final void onVideoInfoGettedDone() {
        Logger.d("PlayTimeTrack", "--------------------- onVideoInfoGettedDone ---------------------");
        // Measured from videoGettedTime, so onBeforeVideoInfoGetted has to run first.
        if (0 == uiTime) {
            uiTime = currentTimeMillis() - videoGettedTime;
            Logger.d("PlayTimeTrack", "D_ui ---------> " + uiTime);
        }
    }

    public final void setRenderFirstFrameTime(String renderFirstFrameTime) {
        this.renderFirstFrameTime = renderFirstFrameTime;
    }

    public final void onPreparePlayerDone() {
        Logger.d("PlayTimeTrack", "--------------------- onPreparePlayerDone ---------------------");
        // Not guarded, so each call recomputes it from startPlayRequestTime, unlike the durations
        // below.
        appTotalTime = currentTimeMillis() - startPlayRequestTime;

        if (0 == prepareDoneTime) {
            // Example: now 4000, endReqUpsTime 1350 and prepareExcludedTime 200 give 2450.
            prepareDoneTime = currentTimeMillis() - endReqUpsTime - prepareExcludedTime;
            Logger.d("PlayTimeTrack", "D_prepareDone ----> " + prepareDoneTime);
        }
        if (0 == createPrepareTime) {
            createPrepareTime = currentTimeMillis() - preparePlayerStartTime;
            Logger.d("PlayTimeTrack", "D_create_prepare ----> " + createPrepareTime);
        }
    }


    public final void setPlayCoreTotalTime(String playCoreTotalTime) {
        this.playCoreTotalTime = playCoreTotalTime;
    }

    public final void onPreparePlayerStart() {
        Logger.d("PlayTimeTrack", "--------------------- onPreparePlayerStart ---------------------");
        // If the request stage was never stamped, it is stamped now, so later subtractions of
        // startReqUpsTime and endReqUpsTime don't start from 0 and yield the raw clock value.
        if (0 == startReqUpsTime) {
            onStartReqUps();
        }
        preparePlayerStartTime = currentTimeMillis();
        Logger.d("PlayTimeTrack", "preparePlayerStart ----> " + preparePlayerStartTime);
    }

    public final void onPlayRequest() {
        Logger.d("PlayTimeTrack", "--------------------- onPlayRequest ---------------------");
        startPlayRequestTime = currentTimeMillis();
        Logger.d("PlayTimeTrack", "startPlayRequest ----> " + startPlayRequestTime);
        Logger.d("SysTimeTrace", "onPlayRequest");
    }

    public final void onRequestVideo() {
        Logger.d("PlayTimeTrack", "--------------------- onRequestVideo ---------------------");
        // Not guarded, so the last call before export wins.
        upsPreRequestTime = currentTimeMillis() - startPlayRequestTime;
        Logger.d("SysTimeTrace", "onRequestVideo");
    }

    /**
     * Converts the numeric durations to doubles under the reported keys; the three cost keys are
     * added only when upsTimeTraceBean is set, and the string core timings are left out.
     */
    public final HashMap<String, Double> toTimeMap() {
        HashMap<String, Double> map = new HashMap<>();
        map.put("ups_url_req_times", (double) this.upsUrlReqTime);
        map.put("D_before_videogeted", (double) this.beforeVideoGettedTime);
        map.put("D_china_mobile_free", (double) this.chinaMobileFreeTime);
        map.put("D_ui", (double) this.uiTime);
        map.put("D_makeM3u8", (double) this.makeM3u8Time);
        map.put("D_prepareDone", (double) this.prepareDoneTime);
        map.put("D_create_prepare", (double) this.createPrepareTime);
        map.put("D_UPS_Pre_Request", (double) this.upsPreRequestTime);
        map.put("D_Ups_parseAd_Seg", (double) this.parseAdSegTime);
        map.put("D_ups_toMainThread", (double) this.upsToMainThreadTime);
        map.put("D_UPS_PreAd", (double) this.upsPreAdTime);
        map.put("D_Activity_Create_time", (double) this.activityCreateTime);
        if (upsTimeTraceBean != null) {
            map.put("ckeyCost", (double) upsTimeTraceBean.timeGetCkey);
            map.put("netCost", (double) upsTimeTraceBean.timeStartParseResult);
            map.put("jsonParserCost", (double) upsTimeTraceBean.timeEndParse);
        }
        Logger.d("PlayTimeTrack", "toMap ----> " + map.toString());
        return map;
    }


    public final void onRealVideoStart() {
        realVideoStartTime = currentTimeMillis();
        // Example: startPlayRequestTime 1000 and real start 3800 give 2800; if onPlayRequest never
        // ran, startPlayRequestTime is 0 and the result is the raw clock value.
        playTotalTime = realVideoStartTime - startPlayRequestTime;
        Logger.d("PlayTimeTrack", "getPlayTimeContent=" + getPlayTimeContent());
    }

}
