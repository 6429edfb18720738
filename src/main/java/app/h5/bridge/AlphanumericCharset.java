package app.h5.bridge;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AlphanumericCharset {
    public static final AlphanumericCharset INSTANCE = null;
    public static final List<Character> ALPHANUMERIC_CHARS;

    // Digits, then upper-case letters, then lower-case letters.
    static {
        // This yields 10 digits, 26 upper-case and 26 lower-case letters, 62 characters in all.
        // Both branches give the same order.
        k.a0.c digits = new k.a0.c('0', '9');
        k.a0.c upperCase = new k.a0.c('A', 'Z');
        List joined;
        if ((Object) digits instanceof Collection) {
            joined = k.t.g_2.A((Collection) (Object) digits, upperCase);
        } else {
            ArrayList combined = new ArrayList<>();
            g.b.a.b.m(combined, digits);
            g.b.a.b.m(combined, upperCase);
            joined = combined;
        }
        ALPHANUMERIC_CHARS = k.t.g_2.A(joined, new k.a0.c('a', 'z'));
    }
}
