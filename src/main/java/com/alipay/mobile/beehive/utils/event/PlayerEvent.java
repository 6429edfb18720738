/*
 * Mutable event carried by BeeEventBus: a type string that selects the listeners, an optional text
 * message and payload, and a consumed flag that is volatile so a write on one thread is seen by
 * readers on another.
 */
package com.alipay.mobile.beehive.utils.event;

public class PlayerEvent {
    public String type;
    public String message;
    public Object data;
    public volatile boolean consumed;

    public PlayerEvent(String type) {
        this.type = type;
        this.message = null;
    }

    // 第二个参数未使用
    public PlayerEvent(String type, byte flag) {
        this.type = type;
        this.message = null;
    }

    public PlayerEvent(String type, String message, Object data) {
        this.type = type;
        this.message = message;
        this.data = data;
    }

    @Override
    public String toString() {
        // A null message or data prints as the text null.
        return "PlayerEvent{" +
                "type='" + type + '\'' +
                ", msg='" + message + '\'' +
                ", data=" + data +
                ", consumed=" + consumed +
                '}';
    }
}
