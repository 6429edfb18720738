/*
 * Filters by level before forwarding. The d and i bodies are empty, while w and e, with or without
 * a Throwable, go through formatString to the trace logger. Assigning it to LogManager.logger
 * therefore keeps only warnings and errors.
 */
package org.altbeacon.beacon.logging;

import com.alipay.mobile.common.logging.api.LoggerFactory;

/**
 * Forwards only warnings and errors to the trace logger.
 */
public final class WarningAndroidLogger extends AbstractAndroidLogger {

    /**
     * Debug and info calls are dropped. Warnings and errors, with or without a Throwable, still
     * reach the trace logger at warn or error.
     */
    @Override
    public final void d(String tag, String message, Object... objects) {
    }

    @Override
    public final void w(Throwable t, String tag, String message, Object... objects) {
        // Formatting happens only on the kept levels.
        LoggerFactory.getTraceLogger().warn(tag, formatString(message, objects), t);
    }

    /**
     * As with d, nothing runs here, so the arguments of dropped calls are never formatted.
     */
    @Override
    public final void i(String tag, String message, Object... objects) {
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
