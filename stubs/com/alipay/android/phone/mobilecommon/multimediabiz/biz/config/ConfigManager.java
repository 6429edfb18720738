// Stand-in for mPaaS multimedia's remote config (not served): the SDK's defaults, no config
// server.
package com.alipay.android.phone.mobilecommon.multimediabiz.biz.config;

public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    public static class VideoConf {
        /** Encode sizes are rounded to this many pixels. */
        public int videoCropInterval = 16;
    }

    public static class CommonConfigItem {
        public VideoConf videoConf = new VideoConf();
    }

    public static class OptConfigItem {
        public boolean videoRecordMinSide;

        public boolean videoRecordMinSide() {
            return videoRecordMinSide;
        }
    }

    private final CommonConfigItem commonConfigItem = new CommonConfigItem();
    private final OptConfigItem optConfigItem = new OptConfigItem();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public CommonConfigItem getCommonConfigItem() {
        return commonConfigItem;
    }

    public OptConfigItem getOptConfigItem() {
        return optConfigItem;
    }
}
