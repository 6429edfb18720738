/*
 * Carries no data; PayPlugin posts it when isWXAppInstalled returns false.
 */
package app.payevent;

public final class WxNotInstalledEvent {
    public WxNotInstalledEvent() {}
}
