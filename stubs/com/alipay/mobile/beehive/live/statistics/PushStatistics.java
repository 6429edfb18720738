// Stand-in for the beehive live SDK (not served): statistics are not sent anywhere here; each record
// goes to the trace log.
package com.alipay.mobile.beehive.live.statistics;

import com.alipay.mobile.common.logging.api.LoggerFactory;

public final class PushStatistics {
    public static void report(PushReportEvent event) {
        LoggerFactory.getTraceLogger().info("PushStatistics", String.valueOf(event));
    }
}
