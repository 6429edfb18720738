/*
 * Wraps one int with value equality. Two instances built from 5 are equal, and each hashes to 5,
 * because hashCode returns the value itself.
 */
package app.style;

public final class ColorValue {
    public final int colorValue;
    public ColorValue(int colorValue) {
        this.colorValue = colorValue;
    }
    
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof ColorValue) {
                ColorValue other = (ColorValue)o;
                if (this.colorValue == other.colorValue) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public int hashCode() {
        return this.colorValue;
    }

    public String toString() {
        return "ColorValue(colorValue=" + this.colorValue + ")";
    }

}
