package org.altbeacon.beacon.b;

/**
 * Logger that discards all messages.
 */
public final class b implements Logger {

    /**
     * Every method is empty, so messages, throwables and format arguments are discarded without
     * being formatted.
     */
    @Override
    public final void a(String tag, String message, Object... objects) {
    }

    @Override
    public final void a(Throwable t, String tag, String message, Object... objects) {
    }

    @Override
    public final void b(String tag, String message, Object... objects) {
    }

    @Override
    public final void b(Throwable t, String tag, String message, Object... objects) {
    }

    @Override
    public final void c(String tag, String message, Object... objects) {
    }

    @Override
    public final void d(String tag, String message, Object... objects) {
    }
}
