// Stand-in for the mPaaS dynamic-release SDK (not served): its behaviour log, written to the trace log.
package com.alipay.android.phone.mobilecommon.dynamicrelease;

import com.alipay.mobile.common.logging.api.LoggerFactory;

import java.util.Map;

public final class DynamicReleaseBehaveLogger {
    public static void writeDiffLog(String biz, String resId, String resVersion, String resStatus, String behavior, Throwable e) {
        writeLog(biz, resId, resVersion, resStatus, "Diff:" + behavior, e, null);
    }

    public static void writeLog(String biz, String resId, String resVersion, String resStatus, String behavior, Throwable e,
                                Map<String, String> logParams) {
        LoggerFactory.getTraceLogger().info("DynamicRelease", biz + "|" + resId + "@" + resVersion + "|" + resStatus + "|"
                + behavior + (logParams == null ? "" : "|" + logParams) + (e == null ? "" : "|" + e));
    }
}
