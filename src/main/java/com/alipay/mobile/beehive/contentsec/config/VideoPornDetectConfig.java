package com.alipay.mobile.beehive.contentsec.config;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.beehive.utils.JSONUtils;
import com.alipay.mobile.beehive.utils.LogUtils;

/**
 * Detection settings with usable defaults. Every field is public and mutable, and loadFromJson
 * overwrites only the keys it finds.
 */
public class VideoPornDetectConfig {

    /**
     * 开启端侧检测
     */
    public boolean enableNative = false;

    /**
     * 开启云侧检测
     */
    public boolean enableCloud = false;

    /**
     * 获取图片的最短间隔时间，单位为毫秒（配置中为秒）
     */
    public int captureMinInterval = 5000;

    /**
     * 获取图片的最长间隔时间，单位为毫秒（配置中为秒）
     */
    public int captureMaxInterval = 15000;

    /**
     * 打击黄赌毒标签阈值，大于这个置信度认为涉黄
     */
    public float pornProbabilityThreshold = 0.8f;

    /**
     * 黄赌毒标签
     */
    public String labelName = "illegal";

    /**
     * 是否上报详细事件到Mdap
     */
    public boolean needReportMdap = true;

    /**
     * 最大的上报次数
     */
    public int maxReportTimes = 10;

    /**
     * 端侧打标计算的最大cpu占用率
     */
    public int maxCpuPercent = 50;

    /**
     * 端侧打标计算的最小剩余内存大小
     */
    public int minMemSize = 80;

    /**
     * 包含的appid白名单
     */
    public String appIdWhiteList = "";
    /**
     * 包含的source白名单
     */
    public String sourceWhiteList = "";
    /**
     * 包含的domain白名单
     */
    public String domainWhiteList = "";
    /**
     * 端侧模型检测
     */
    public boolean enableLocalDetect = false;
    /**
     * 云端端侧模型
     */
    public String modelCloudKey = "xNN_Tinyapp_Video_Jianhuang";

    /**
     * Each key that is absent keeps the field's current value. Empty or null input returns at once.
     * If parsing fails or the root is not an object, the cast throws and the error is only logged.
     * Fields assigned before the failure keep their new values.
     */
    public final void loadFromJson(String configJson) {
        if (TextUtils.isEmpty(configJson)) {
            return;
        }

        try {
            JSONObject configObject = (JSONObject) JSON.parse(configJson);
            enableNative = JSONUtils.getBoolean(configObject, "enable_native", enableNative);
            enableCloud = JSONUtils.getBoolean(configObject, "enable_cloud", enableCloud);
            // The config gives both intervals in seconds; after the scaling below they are in
            // milliseconds (5 becomes 5000, 15 becomes 15000), which is the unit AlgoScheduler uses
            // for delays. An absent key's fallback is the current value in seconds.
            // Values above 2147483 seconds overflow int.
            captureMinInterval = JSONUtils.getInt(configObject, "capture_min_interval",
                    captureMinInterval / 1000);
            captureMaxInterval = JSONUtils.getInt(configObject, "capture_max_interval",
                    captureMaxInterval / 1000);

            // 秒转换为毫秒
            captureMinInterval = captureMinInterval * 1000;
            captureMaxInterval = captureMaxInterval * 1000;

            labelName = JSONUtils.getString(configObject, "label_name", labelName);
            // The JSON key is "probility_threshold", spelled differently from the field.
            pornProbabilityThreshold = JSONUtils.getFloat(configObject, "probility_threshold",
                    pornProbabilityThreshold);

            needReportMdap = JSONUtils.getBoolean(configObject, "need_report_mdap", needReportMdap);
            maxReportTimes = JSONUtils.getInt(configObject, "max_report_times", maxReportTimes);
            maxCpuPercent = JSONUtils.getInt(configObject, "max_cpu_percent", maxCpuPercent);
            minMemSize = JSONUtils.getInt(configObject, "min_mem_size", minMemSize);

            appIdWhiteList = JSONUtils.getString(configObject, "appid_white_list", appIdWhiteList);
            sourceWhiteList = JSONUtils.getString(configObject, "source_white_list", sourceWhiteList);
            domainWhiteList = JSONUtils.getString(configObject, "domain_white_list", domainWhiteList);
            enableLocalDetect = JSONUtils.getBoolean(configObject, "enable_local_detect", enableLocalDetect);
            modelCloudKey = JSONUtils.getString(configObject, "model_cloud_key", modelCloudKey);

        } catch (Throwable t) {
            LogUtils.logException("[ConSecurity]VideoPornDetectConfig", t);
        }
    }


    @Override
    public String toString() {
        return "VideoPornDetectConfig{" +
                "enableNative=" + enableNative +
                ", enableCloud=" + enableCloud +
                ", captureMinInterval=" + captureMinInterval +
                ", captureMaxInterval=" + captureMaxInterval +
                ", pornProbabilityThreshold=" + pornProbabilityThreshold +
                ", labelName='" + labelName + '\'' +
                ", needReportMdap=" + needReportMdap +
                ", maxReportTimes=" + maxReportTimes +
                ", maxCpuPercent=" + maxCpuPercent +
                ", minMemSize=" + minMemSize +
                ", appIdWhiteList='" + appIdWhiteList + '\'' +
                ", sourceWhiteList='" + sourceWhiteList + '\'' +
                ", domainWhiteList='" + domainWhiteList + '\'' +
                ", enableLocalDetect=" + enableLocalDetect +
                ", modelCloudKey='" + modelCloudKey + '\'' +
                '}';
    }
}
