/*
 * Wraps one int with value equality. Two DpValue(8) instances are equal, and each hashes to 8,
 * because hashCode returns the value itself.
 */
package app.style;

public final class DpValue {
    public final int dpValue;
    public DpValue(int dpValue) {
        this.dpValue = dpValue;
    }
    
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof DpValue) {
                DpValue other = (DpValue)o;
                if (this.dpValue == other.dpValue) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public int hashCode() {
        return this.dpValue;
    }

    public String toString() {
        return "DpValue(dpValue=" + this.dpValue + ")";
    }
}
