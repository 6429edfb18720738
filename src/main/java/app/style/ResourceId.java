/*
 * Wraps one int with value equality. Two instances with the same resId are equal and share that
 * resId as their hash.
 */
package app.style;

public final class ResourceId {
    public final int resId;
    public ResourceId(int resId) {
        this.resId = resId;
    }


    public boolean equals( Object o) {
        if (this != o) {
            if (o instanceof ResourceId) {
                ResourceId other = (ResourceId)o;
                if (this.resId == other.resId) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public int hashCode() {
        return this.resId;
    }

    public String toString() {
        return "ResourceId(resId=" + this.resId + ")";
    }

}
