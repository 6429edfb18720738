// Stand-in for mPaaS Nebula H5 container (not served): one JS-bridge event (an action with its
// params), from the page to native or from native to the page. Every event gets an id when built;
// replies to a page call carry it as "clientId".
package com.alipay.mobile.h5container.api;

import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.atomic.AtomicLong;

public class H5Event {

    /** Errors the container itself answers with (sendError(event, error)). */
    public enum Error {
        NOT_FOUND(1, "not found"),
        INVALID_PARAM(2, "invalid parameter"),
        UNKNOWN_ERROR(3, "unknown error"),
        FORBIDDEN(4, "forbidden");

        public final int code;
        public final String message;

        Error(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    private static final AtomicLong NEXT_ID = new AtomicLong();

    private final String id;
    private final String action;
    private final String type;
    private final JSONObject param;

    private H5Event(String id, String action, String type, JSONObject param) {
        this.id = id != null ? id : String.valueOf(NEXT_ID.incrementAndGet());
        this.action = action;
        this.type = type;
        this.param = param != null ? param : new JSONObject();
    }

    public String getId() {
        return id;
    }

    public String getAction() {
        return action;
    }

    public String getType() {
        return type;
    }

    /** Never null: an event built without params has an empty object. */
    public JSONObject getParam() {
        return param;
    }

    @Override
    public String toString() {
        return "H5Event{id=" + id + ", action=" + action + ", type=" + type + ", param=" + param + "}";
    }

    public static class Builder {
        private String id;
        private String action;
        private String type = "call";
        private JSONObject param;

        /** Host side: the id the page gave its call (replies carry it as clientId); default a new number. */
        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder action(String action) {
            this.action = action;
            return this;
        }

        public Builder type(String type) {
            this.type = type;
            return this;
        }

        public Builder param(JSONObject param) {
            this.param = param;
            return this;
        }

        public H5Event build() {
            return new H5Event(id, action, type, param);
        }
    }
}
