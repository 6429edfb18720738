/*
 * Implements Logger with bodies that do nothing, so assigning it to LogManager.logger silences
 * every level at once.
 */
package org.altbeacon.beacon.logging;

/**
 * Logger that discards all messages.
 */
public final class EmptyLogger implements Logger {

    /**
     * Every method is empty, so messages, throwables and format arguments are discarded without
     * being formatted.
     */
    @Override
    public final void d(String tag, String message, Object... objects) {
    }

    @Override
    public final void w(Throwable t, String tag, String message, Object... objects) {
    }

    @Override
    public final void i(String tag, String message, Object... objects) {
    }

    /**
     * Errors that come with a Throwable are dropped as well; the Throwable is neither logged nor
     * rethrown.
     */
    @Override
    public final void e(Throwable t, String tag, String message, Object... objects) {
    }

    @Override
    public final void w(String tag, String message, Object... objects) {
    }

    @Override
    public final void e(String tag, String message, Object... objects) {
    }
}
