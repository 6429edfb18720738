package org.altbeacon.beacon.b;

/**
 * Available logger instances; the default is {@code c}.
 */
public final class f_2 {
    public static final Logger a = new b();
    public static final Logger b = new g_2();
    public static final Logger c = new c();
    public static final Logger d = new h_2();

    /**
     * d_2 uses this as its default. Loggers b and c forward identically.
     */
    public static Logger a() {
        return c;
    }
}
