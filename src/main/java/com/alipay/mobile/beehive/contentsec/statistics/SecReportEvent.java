/*
 * Collects one video's detection result and sends it as an AntEvent with a fixed event ID,
 * business type and logger level, adding one extra parameter per field plus a fixed "video" scene.
 * Callers fill in the score, probability, model ID and detection count through the setters, and
 * report can be called more than once, each time sending the current values. Any Throwable raised
 * while building or sending is only logged.
 */
package com.alipay.mobile.beehive.contentsec.statistics;

import com.alipay.mobile.beehive.utils.LogUtils;
import com.alipay.mobile.common.logging.api.antevent.AntEvent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

public class SecReportEvent {

    private static final String TAG = "[ConSecurity]SecReportEvent";

    public String monitorType = "porn"; //监控类型
    public String businessId = null; //业务ID
    public String sourceAppId = null; //微应用ID
    public String sourceAppVersion = null; //微应用版本
    public String playId = null; //播放ID唯一
    public String videoId = null;
    public float pornPoint; //涉黄疑似值
    public float pornProbability;
    public String algorithmProvider = "alipay"; //算法提供者
    public String modelId = null; //模型ID
    public int failCode; //失败原因
    public int detectedTimes = 0;
    /**
     * Each instance gets a fresh random UUID as playId, so two events for the same video are told
     * apart by play_id.
     */
    public SecReportEvent(String type, String businessId, String appId, String videoId, String appVersion) {
        this.monitorType = type;
        this.businessId = businessId;
        this.sourceAppId = appId;
        this.videoId = videoId;
        this.sourceAppVersion = appVersion;
        this.playId = UUID.randomUUID().toString();
    }

    /**
     * Numbers are sent as text through String.valueOf; for example, failCode 0 becomes "0" and
     * pornPoint 0.8f becomes "0.8".
     */
    public final void report() {
        try {
            AntEvent.Builder builder = new AntEvent.Builder();
            builder.setEventID("10092");
            builder.setBizType("ecorisk");
            builder.setLoggerLevel(2);
            builder.addExtParam("source_appid", sourceAppId);
            builder.addExtParam("source_app_version", sourceAppVersion);
            builder.addExtParam("fail_code", String.valueOf(failCode));
            builder.addExtParam("monitor_type", monitorType);
            builder.addExtParam("business_id", businessId);
            builder.addExtParam("play_id", playId);
            // The video ID is URL-encoded as UTF-8, so a space becomes "+". If encoding throws,
            // the inner catches log it and video_vid is left out, while the rest of the event is
            // still built and sent.
            try {
                builder.addExtParam("video_vid", URLEncoder.encode(this.videoId, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                LogUtils.logException(TAG, e);
            } catch (Exception e) {
                LogUtils.logException(TAG, e);
            }
            builder.addExtParam("suspected_porn_point", String.valueOf(pornPoint));
            builder.addExtParam("porn_probability", String.valueOf(pornProbability));
            builder.addExtParam("algorithm_provider", algorithmProvider);
            builder.addExtParam("model_id", modelId);
            builder.addExtParam("scene", "video");
            builder.addExtParam("detected_times", String.valueOf(detectedTimes));
            builder.build().send();

            // Logged only after send returns, so this line shows that the send call finished
            // without an exception.
            LogUtils.logError(TAG, "report, event=" + this);
        } catch (Throwable t) {
            LogUtils.logException(TAG, t);
        }
    }

    public final void setPornPoint(float pornPoint) {
        this.pornPoint = pornPoint;
    }

    public final void setDetectedTimes(int detectedTimes) {
        this.detectedTimes = detectedTimes;
    }

    public final void setModelId(String modelId) {
        this.modelId = modelId;
    }

    /**
     * Sets the code back to 0, which the next report sends as "0".
     */
    public final void resetFailCode() {
        this.failCode = 0;
    }

    public final void setPornProbability(float pornProbability) {
        this.pornProbability = pornProbability;
    }

    public final String getBusinessId() {
        return businessId;
    }

    public final String getSourceAppId() {
        return sourceAppId;
    }

    public final String getVideoId() {
        return videoId;
    }

    @Override
    public String toString() {
        return "SecReportEvent{" +
                "monitorType='" + monitorType + '\'' +
                ", businessId='" + businessId + '\'' +
                ", sourceAppId='" + sourceAppId + '\'' +
                ", sourceAppVersion='" + sourceAppVersion + '\'' +
                ", playId='" + playId + '\'' +
                ", videoId='" + videoId + '\'' +
                ", pornPoint=" + pornPoint +
                ", pornProbability=" + pornProbability +
                ", algorithmProvider='" + algorithmProvider + '\'' +
                ", modelId='" + modelId + '\'' +
                ", failCode=" + failCode +
                ", detectedTimes=" + detectedTimes +
                '}';
    }
}
