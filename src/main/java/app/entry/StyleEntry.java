/*
 * Immutable pair with value equality: two entries are equal when both name and value are equal,
 * nulls included. hashCode uses the same two fields, so equal entries hash alike.
 */
package app.entry;

import java.util.Objects;

/**
 * One style value held by app.style.Styles: a name and its value.
 */
public final class StyleEntry {
    public final String name;
    public final Object value;

    public StyleEntry(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof StyleEntry)) {
            return false;
        }
        StyleEntry other = (StyleEntry) o;
        return Objects.equals(name, other.name) && Objects.equals(value, other.value);
    }

    public int hashCode() {
        return Objects.hash(name, value);
    }

    public String toString() {
        return "StyleEntry(name=" + name + ", value=" + value + ")";
    }
}
