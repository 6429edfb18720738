// Stand-in for the beehive live SDK (not served): one push statistics record.
package com.alipay.mobile.beehive.live.statistics;

public class PushReportEvent {
    public final String event;
    public int code;
    public String appId;
    public String reportId;
    public String pushUrl;
    public String resolution;
    public String reportExtra;

    public PushReportEvent(String event) {
        this.event = event;
    }

    @Override
    public String toString() {
        return event + "|" + code + "|" + appId + "|" + reportId + "|" + pushUrl + "|" + resolution + "|" + reportExtra;
    }
}
