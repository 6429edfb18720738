// Stand-in for the beehive live SDK (not served): its log, written to the trace log.
package com.alipay.mobile.beehive.live.utils;

import com.alipay.mobile.common.logging.api.LoggerFactory;

public final class LogUtils {
    public static void info(String tag, String msg) {
        LoggerFactory.getTraceLogger().info(tag, msg);
    }

    public static void debug(String tag, String msg) {
        LoggerFactory.getTraceLogger().debug(tag, msg);
    }

    public static void error(String tag, String msg) {
        LoggerFactory.getTraceLogger().error(tag, msg);
    }
}
