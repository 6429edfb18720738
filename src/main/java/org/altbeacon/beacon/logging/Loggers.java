/*
 * Holds one shared instance of each Logger class, created once when the class loads. infoLogger
 * hands out the info instance, which LogManager installs as its default.
 */
package org.altbeacon.beacon.logging;

/**
 * Available logger instances; the default is the info logger.
 */
public final class Loggers {
    public static final Logger EMPTY_LOGGER = new EmptyLogger();
    public static final Logger VERBOSE_ANDROID_LOGGER = new VerboseAndroidLogger();
    public static final Logger INFO_ANDROID_LOGGER = new InfoAndroidLogger();
    public static final Logger WARNING_ANDROID_LOGGER = new WarningAndroidLogger();

    /**
     * LogManager uses this as its default. The verbose and info loggers forward identically.
     */
    public static Logger infoLogger() {
        return INFO_ANDROID_LOGGER;
    }
}
