/*
 * Holds an integer result code and a mutable optional message. Equality and hashing use errCode
 * alone, so two events with the same code compare equal even when their extraMessage differs.
 */
package app.payevent;

public final class WxLoginEvent {
    public final int errCode;
    public String extraMessage;
    public WxLoginEvent(int errCode) {
        this.errCode = errCode;
    }

    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof WxLoginEvent) {
                WxLoginEvent other = (WxLoginEvent)o;
                if (this.errCode == other.errCode) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public int hashCode() {
        return this.errCode;
    }

    @Override
    public String toString() {
        return "WxLoginEvent(errCode=" + this.errCode + ")";
    }

}
