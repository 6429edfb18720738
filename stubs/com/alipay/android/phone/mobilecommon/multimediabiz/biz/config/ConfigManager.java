// Stand-in for the mPaaS multimedia SDK's config (not served): no config server; each item has its
// SDK default.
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

    public static class YKConfig {
        public boolean ignoreAudioDecodeError;

        public boolean ignoreAudioDecodeError() {
            return ignoreAudioDecodeError;
        }
    }

    private final CommonConfigItem commonConfigItem = new CommonConfigItem();
    private final OptConfigItem optConfigItem = new OptConfigItem();
    private final YKConfig ykConfig = new YKConfig();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public CommonConfigItem getCommonConfigItem() {
        return commonConfigItem;
    }

    public OptConfigItem getOptConfigItem() {
        return optConfigItem;
    }

    public YKConfig getYKConfig() {
        return ykConfig;
    }
}
