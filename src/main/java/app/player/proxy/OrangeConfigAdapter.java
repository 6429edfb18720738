/*
 * getConfig finds the config service anew on each call and joins namespace and key with a dot:
 * namespace "player" and key "abr" read "player.abr". A missing service or a null value gives def;
 * an empty string is returned as found.
 */
package app.player.proxy;

import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.youku.player.util.OrangeConfigProxy;

/**
 * Answers the Youku player's Orange config from the app's config service (key "namespace.key"),
 * else the caller's default.
 */
public class OrangeConfigAdapter implements OrangeConfigProxy.ConfigAdapter {
    @Override
    public String getConfig(String namespace, String key, String def) {
        ConfigService configService = LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(ConfigService.class.getName());
        String value = configService != null ? configService.getConfig(namespace + "." + key) : null;
        return value != null ? value : def;
    }
}
