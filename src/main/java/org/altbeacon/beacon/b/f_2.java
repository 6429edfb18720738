package org.altbeacon.beacon.b;

/**
 * Available logger instances; the default is {@code c}.
 */
public final class f_2 {
    public static final e_2 a = new b();
    public static final e_2 b = new g_2();
    public static final e_2 c = new c();
    public static final e_2 d = new h_2();

    /**
     * d_2 uses this as its default. Loggers b and c forward identically.
     */
    public static e_2 a() {
        return c;
    }
}
