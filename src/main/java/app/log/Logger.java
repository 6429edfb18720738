/*
 * Messages reach output only through planted Timber trees; with none planted, nothing is logged.
 */
package app.log;

import timber.log.Timber;

/**
 * Static format-string logging over Timber.
 */
public final class Logger
{
    public static void debug(String fmt, Object... args)
    {
        Timber.d(fmt, args);
    }

    public static void error(String fmt, Object... args)
    {
        Timber.e(fmt, args);
    }
}
