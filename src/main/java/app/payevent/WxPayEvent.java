/*
 * Holds a result code and an optional message, which PayPlugin.onWxPayResp reads: 0 means success,
 * and any other code is sent as an error with extraMessage. Equality and hashing ignore
 * extraMessage.
 */
package app.payevent;

public final class WxPayEvent {
    public final int errCode;
    public String extraMessage;
    public WxPayEvent(int errCode) {
        this.errCode = errCode;
    }

    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof WxPayEvent) {
                WxPayEvent other = (WxPayEvent)o;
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
        return "WxPayEvent(errCode=" + this.errCode + ")";
    }

}
