/*
 * Sends every Logger level to the trace logger from LoggerFactory, after combining message and
 * arguments with formatString from AbstractAndroidLogger. No level is filtered out, so this logger
 * passes everything on.
 */
package org.altbeacon.beacon.logging;

import com.alipay.mobile.common.logging.api.LoggerFactory;

/**
 * Forwards all log levels to the trace logger.
 */
public final class InfoAndroidLogger extends AbstractAndroidLogger {

    /**
     * Each level goes to the trace logger's level of the same name (d to debug, i to info, w to
     * warn, e to error). Message and arguments are combined by formatString first.
     */
    @Override
    public final void d(String tag, String message, Object... objects) {
        // The trace logger is looked up on every call rather than kept in a field, so each message
        // goes to whichever one LoggerFactory returns at that moment.
        LoggerFactory.getTraceLogger().debug(tag, formatString(message, objects));
    }

    @Override
    public final void w(Throwable t, String tag, String message, Object... objects) {
        // The Throwable is passed as the third argument, after the formatted text, so the trace
        // logger receives it together with the message.
        LoggerFactory.getTraceLogger().warn(tag, formatString(message, objects), t);
    }

    @Override
    public final void i(String tag, String message, Object... objects) {
        LoggerFactory.getTraceLogger().info(tag, formatString(message, objects));
    }

    @Override
    public final void e(Throwable t, String tag, String message, Object... objects) {
        LoggerFactory.getTraceLogger().error(tag, formatString(message, objects), t);
    }

    @Override
    public final void w(String tag, String message, Object... objects) {
        LoggerFactory.getTraceLogger().warn(tag, formatString(message, objects));
    }

    @Override
    public final void e(String tag, String message, Object... objects) {
        LoggerFactory.getTraceLogger().error(tag, formatString(message, objects));
    }
}
