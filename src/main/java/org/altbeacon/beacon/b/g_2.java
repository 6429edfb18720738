package org.altbeacon.beacon.b;

import com.alipay.mobile.common.logging.api.LoggerFactory;

/**
 * Forwards all log levels to the trace logger.
 */
public final class g_2 extends AbstractAndroidLogger {

    /**
     * Levels map as a to debug, b to info, c to warn and d to error. The Throwable forms of a and
     * b log at warn and error. Message and arguments are combined by a.a first.
     */
    @Override
    public final void a(String tag, String message, Object... objects) {
        LoggerFactory.getTraceLogger().debug(tag, formatString(message, objects));
    }

    @Override
    public final void a(Throwable t, String tag, String message, Object... objects) {
        LoggerFactory.getTraceLogger().warn(tag, formatString(message, objects), t);
    }

    @Override
    public final void b(String tag, String message, Object... objects) {
        LoggerFactory.getTraceLogger().info(tag, formatString(message, objects));
    }

    @Override
    public final void b(Throwable t, String tag, String message, Object... objects) {
        LoggerFactory.getTraceLogger().error(tag, formatString(message, objects), t);
    }

    @Override
    public final void c(String tag, String message, Object... objects) {
        LoggerFactory.getTraceLogger().warn(tag, formatString(message, objects));
    }

    @Override
    public final void d(String tag, String message, Object... objects) {
        LoggerFactory.getTraceLogger().error(tag, formatString(message, objects));
    }
}
