/*
 * Holds a mutable list of StyleEntry that starts empty. Equality compares the entries in order, so
 * the same entries in a different order are unequal.
 */
package app.style;

import app.entry.StyleEntry;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class Styles {
    /**
     * Changing the list changes hashCode, so do not mutate an instance while it is a hash key.
     */
    public final List<StyleEntry> styles = (List)(new ArrayList());

    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof Styles) {
                Styles other = (Styles)o;
                if (Intrinsics.areEqual(this.styles, other.styles)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public int hashCode() {
        List<StyleEntry> styles = this.styles;
        return styles != null ? styles.hashCode() : 0;
    }

    public String toString() {
        return "Styles(list=" + this.styles + ")";
    }

}
