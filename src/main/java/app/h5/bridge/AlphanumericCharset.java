/*
 * Builds, at class load, one fixed and ordered list of the 62 ASCII digits and letters.
 */
package app.h5.bridge;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.CharRange;

public final class AlphanumericCharset {
    public static final List<Character> ALPHANUMERIC_CHARS;

    // Digits, then upper-case letters, then lower-case letters.
    static {
        CharRange digits = new CharRange('0', '9');
        CharRange upperCase = new CharRange('A', 'Z');
        List joined;
        // Either branch yields the same order; the check only chooses between concatenating the
        // digit range directly and copying it into an ArrayList first.
        if ((Object) digits instanceof Collection) {
            joined = CollectionsKt.plus((Collection) (Object) digits, upperCase);
        } else {
            ArrayList combined = new ArrayList<>();
            CollectionsKt.addAll(combined, digits);
            CollectionsKt.addAll(combined, upperCase);
            joined = combined;
        }
        // Lower case goes last, so index 0 is '0', index 10 is 'A' and index 36 is 'a'.
        ALPHANUMERIC_CHARS = CollectionsKt.plus(joined, new CharRange('a', 'z'));
    }
}
