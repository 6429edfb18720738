/*
 * Routes the module's log calls to the framework trace logger and prefixes every tag with the
 * module name through formatTag. The log* methods are the entry points used elsewhere, such as
 * logDebug and logException in BeeIDTransUtils. Each one forwards to the matching trace*,
 * errorWithThrowable or errorException method at the same level, and those methods call
 * LoggerFactory.getTraceLogger().
 */
package com.alipay.mobile.beehive.utils;

import com.alipay.mobile.common.logging.api.LoggerFactory;

/**
 * The log* methods format the tag, and then the trace* methods format it again. Example: logDebug("X",
 * "m") logs under "[BeeVideoPlayer,[BeeVideoPlayer,X]]".
 */
public class LogUtils {

    public static void logVerbose(String tag, String msg) {
        traceVerbose(formatTag(MODULE_TAG, tag), msg);
    }

    /**
     * Forwards the message and the throwable together at error level.
     */
    public static void logErrorWithThrowable(String tag, String msg, Throwable throwable) {
        errorWithThrowable(formatTag(MODULE_TAG, tag), msg, throwable);
    }

    /**
     * Logs only the throwable, with no message, at error level.
     */
    public static void logException(String tag, Throwable throwable) {
        errorException(formatTag(MODULE_TAG, tag), throwable);
    }

    public static void logError(String tag, String msg) {
        traceError(formatTag(MODULE_TAG, tag), msg);
    }

    public static void logDebug(String tag, String msg) {
        traceDebug(formatTag(MODULE_TAG, tag), msg);
    }

    public static void logInfo(String tag, String msg) {
        traceInfo(formatTag(MODULE_TAG, tag), msg);
    }

    public static void logWarn(String tag, String msg) {
        traceWarn(formatTag(MODULE_TAG, tag), msg);
    }

    /**
     * Calling the trace*, errorWithThrowable or errorException methods directly wraps the tag only
     * once.
     */
    public static void traceVerbose(String tag, String msg) {
        LoggerFactory.getTraceLogger().verbose(formatTag(MODULE_TAG, tag), msg);
    }

    public static void traceDebug(String tag, String msg) {
        LoggerFactory.getTraceLogger().debug(formatTag(MODULE_TAG, tag), msg);
    }

    public static void traceInfo(String tag, String msg) {
        LoggerFactory.getTraceLogger().info(formatTag(MODULE_TAG, tag), msg);
    }

    public static void traceError(String tag, String msg) {
        LoggerFactory.getTraceLogger().error(formatTag(MODULE_TAG, tag), msg);
    }

    public static void traceWarn(String tag, String msg) {
        LoggerFactory.getTraceLogger().warn(formatTag(MODULE_TAG, tag), msg);
    }

    public static void errorWithThrowable(String tag, String msg, Throwable throwable) {
        LoggerFactory.getTraceLogger().error(formatTag(MODULE_TAG, tag), msg, throwable);
    }

    public static void errorException(String tag, Throwable throwable) {
        LoggerFactory.getTraceLogger().error(formatTag(MODULE_TAG, tag), throwable);
    }

    /**
     * Example: formatTag("BeeVideoPlayer", "X") returns "[BeeVideoPlayer,X]". A null tag becomes
     * "null" through string concatenation.
     */
    public static String formatTag(String module, String tag) {
        return STR_TAG_LEFT + module + MODULE_TAG_DIVIDER + tag + STR_TAG_RIGHT;
    }

    /**
     * These constants are declared after the methods that use them. As compile-time String
     * constants they are inlined, so the order has no effect.
     */
    private static final String MODULE_TAG_DIVIDER = ",";
    private static final String STR_TAG_LEFT = "[";
    private static final String STR_TAG_RIGHT = "]";
    private static final String MODULE_TAG = "BeeVideoPlayer";
}
