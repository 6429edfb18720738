package org.altbeacon.beacon.b;

import com.alipay.mobile.common.logging.api.LoggerFactory;

/**
 * Forwards only warnings and errors to the trace logger.
 */
public final class h_2 extends AbstractAndroidLogger {

    /**
     * Plain a and b calls are dropped. Their Throwable forms, and c and d, still reach the trace
     * logger at warn or error.
     */
    @Override
    public final void a(String tag, String message, Object... objects) {
    }

    @Override
    public final void a(Throwable t, String tag, String message, Object... objects) {
        LoggerFactory.getTraceLogger().warn(tag, formatString(message, objects), t);
    }

    @Override
    public final void b(String tag, String message, Object... objects) {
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
