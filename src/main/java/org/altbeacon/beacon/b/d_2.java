package org.altbeacon.beacon.b;

/**
 * Static logging entry points that delegate to the current logger.
 */
public final class d_2 {
    /**
     * This starts as f_2.a(), which is logger c. Replacing it redirects every static call in this
     * class.
     */
    public static Logger a = f_2.a();
    /**
     * a() only returns this; nothing here sets it.
     */
    public static boolean b = false;

    public static void a(final String tag, final String message, final Object... objects) {
        a.a(tag, message, objects);
    }

    public static void a(final Throwable t, final String tag, final String message, final Object... objects) {
        a.a(t, tag, message, objects);
    }

    public static boolean a() {
        return b;
    }

    public static void b(final String tag, final String message, final Object... objects) {
        a.b(tag, message, objects);
    }

    public static void b(final Throwable t, final String tag, final String message, final Object... objects) {
        a.b(t, tag, message, objects);
    }

    public static void c(final String tag, final String message, final Object... objects) {
        a.c(tag, message, objects);
    }

    public static void d(final String tag, final String message, final Object... objects) {
        a.d(tag, message, objects);
    }
}
