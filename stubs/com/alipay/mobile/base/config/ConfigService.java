// Stand-in for the mPaaS config service (not served): switches the host registers by key; none is set
// by itself, so callers take their defaults.
package com.alipay.mobile.base.config;

import com.alipay.mobile.framework.service.CommonService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConfigService extends CommonService {
    private final Map<String, String> configs = new ConcurrentHashMap<>();

    public void putConfig(String key, String value) {
        configs.put(key, value);
    }

    public String getConfig(String key) {
        return configs.get(key);
    }
}
