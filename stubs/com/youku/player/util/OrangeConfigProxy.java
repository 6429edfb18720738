// Stand-in for the Youku player utilities (com.youku.player.util, not served): the Orange remote config.
// There is no config server: every key answers the caller's default, unless the host set it.
package com.youku.player.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class OrangeConfigProxy {
    private static final OrangeConfigProxy INSTANCE = new OrangeConfigProxy();
    private final Map<String, String> values = new ConcurrentHashMap<>();

    public static OrangeConfigProxy getInstance() {
        return INSTANCE;
    }

    /** Host side: sets a value, as the config server would push it; null removes it. */
    public void setConfig(String namespace, String key, String value) {
        if (value == null) {
            values.remove(namespace + "/" + key);
        } else {
            values.put(namespace + "/" + key, value);
        }
    }

    public String getConfig(String namespace, String key, String def) {
        String value = values.get(namespace + "/" + key);
        return value != null ? value : def;
    }
}
