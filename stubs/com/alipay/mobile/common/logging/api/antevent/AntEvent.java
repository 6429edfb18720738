// Stand-in for mPaaS logging (not served): an event record; send() writes it to the trace log.
package com.alipay.mobile.common.logging.api.antevent;

import com.alipay.mobile.common.logging.api.LoggerFactory;

import java.util.LinkedHashMap;
import java.util.Map;

public class AntEvent {
    private final String eventId, bizType;
    private final int loggerLevel;
    private final Map<String, String> extParams;

    private AntEvent(Builder b) {
        eventId = b.eventId;
        bizType = b.bizType;
        loggerLevel = b.loggerLevel;
        extParams = new LinkedHashMap<>(b.extParams);
    }

    public void send() {
        LoggerFactory.getTraceLogger().info("AntEvent", toString());
    }

    @Override
    public String toString() {
        return "AntEvent{id=" + eventId + ", bizType=" + bizType + ", level=" + loggerLevel + ", ext=" + extParams + "}";
    }

    public static class Builder {
        private String eventId, bizType;
        private int loggerLevel;
        private final Map<String, String> extParams = new LinkedHashMap<>();

        public Builder setEventID(String id) {
            eventId = id;
            return this;
        }

        public Builder setBizType(String type) {
            bizType = type;
            return this;
        }

        public Builder setLoggerLevel(int level) {
            loggerLevel = level;
            return this;
        }

        public Builder addExtParam(String key, String value) {
            extParams.put(key, value);
            return this;
        }

        public AntEvent build() {
            return new AntEvent(this);
        }
    }
}
