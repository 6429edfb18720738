// Stand-in for the beehive video SDK (not served): statistics are not sent anywhere here; each record
// goes to the trace log.
package com.alipay.mobile.beehive.video.statistics;

import com.alipay.mobile.common.logging.api.LoggerFactory;

public final class VideoStatistics {
    public static void report(VideoReportEvent event) {
        LoggerFactory.getTraceLogger().info("VideoStatistics", String.valueOf(event));
    }
}
