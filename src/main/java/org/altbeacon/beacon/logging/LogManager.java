/*
 * Static entry points for logging: each level method passes its arguments unchanged to whatever
 * Logger the public static field holds at the moment of the call, so callers never hold a logger
 * themselves. isVerboseLoggingEnabled only reads a flag and does not depend on which logger is
 * installed.
 */
package org.altbeacon.beacon.logging;

/**
 * Static logging entry points that delegate to the current logger.
 */
public final class LogManager {
    /**
     * This starts as the info logger. Replacing it redirects every static call in this
     * class.
     */
    public static Logger logger = Loggers.infoLogger();
    /**
     * isVerboseLoggingEnabled() only returns this; nothing here sets it.
     */
    public static boolean verboseLoggingEnabled = false;

    public static void d(final String tag, final String message, final Object... objects) {
        // The field is read on every call, so a new assignment to LogManager.logger takes effect
        // from the next message; if null were assigned, every call would throw a
        // NullPointerException.
        logger.d(tag, message, objects);
    }

    public static void w(final Throwable t, final String tag, final String message, final Object... objects) {
        logger.w(t, tag, message, objects);
    }

    /**
     * Callers can test this before building costly messages; the answer comes from the flag alone.
     */
    public static boolean isVerboseLoggingEnabled() {
        return verboseLoggingEnabled;
    }

    public static void i(final String tag, final String message, final Object... objects) {
        logger.i(tag, message, objects);
    }

    public static void e(final Throwable t, final String tag, final String message, final Object... objects) {
        logger.e(t, tag, message, objects);
    }

    public static void w(final String tag, final String message, final Object... objects) {
        logger.w(tag, message, objects);
    }

    public static void e(final String tag, final String message, final Object... objects) {
        logger.e(tag, message, objects);
    }
}
