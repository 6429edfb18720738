// Stand-in for the mPaaS multimedia SDK's config (not served): no config server; each item has its
// SDK default.
package com.alipay.android.phone.mobilecommon.multimediabiz.biz.config;

public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();
    private final YKConfig ykConfig = new YKConfig();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public YKConfig getYKConfig() {
        return ykConfig;
    }

    public static class YKConfig {
        public boolean ignoreAudioDecodeError;

        public boolean ignoreAudioDecodeError() {
            return ignoreAudioDecodeError;
        }
    }
}
