// Stand-in for the Youku player utilities (com.youku.player.util, not served): the Orange namespace names.
package com.youku.player.util;

public final class OrangeNamespaceConfig {
    public static String getNetworkRetryConfig(boolean live) {
        return live ? "network_retry_config_live" : "network_retry_config";
    }
}
