// Stand-in for the Youku player utilities (com.youku.player.util, not served): the Orange remote config.
// There is no config server: a key answers what the host set, else the installed adapter, else the caller's default.
package com.youku.player.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class OrangeConfigProxy {
    private static final OrangeConfigProxy INSTANCE = new OrangeConfigProxy();
    private final Map<String, String> values = new ConcurrentHashMap<>();
    private volatile ConfigAdapter proxy;

    /** Where values not set by the host are looked up (the app's own config). */
    public interface ConfigAdapter {
        String getConfig(String namespace, String key, String def);
    }

    public void setProxy(ConfigAdapter proxy) {
        this.proxy = proxy;
    }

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
        if (value == null && proxy != null) {
            value = proxy.getConfig(namespace, key, def);
        }
        return value != null ? value : def;
    }
}
