// Stand-in for mPaaS logging (not served): gives the trace log, which writes to android.util.Log.
package com.alipay.mobile.common.logging.api;

import android.util.Log;

import com.alipay.mobile.common.logging.api.trace.TraceLogger;

public class LoggerFactory {

    private static final TraceLogger traceLogger = new TraceLogger() {
        @Override public void verbose(String tag, String msg) {
            Log.v(tag, msg);
        }
        @Override public void debug(String tag, String msg) {
            Log.d(tag, msg);
        }
        @Override public void info(String tag, String msg) {
            Log.i(tag, msg);
        }
        @Override public void warn(String tag, String msg) {
            Log.w(tag, msg);
        }
        @Override public void warn(String tag, String msg, Throwable t) {
            Log.w(tag, msg, t);
        }
        @Override public void error(String tag, String msg) {
            Log.e(tag, msg);
        }
        @Override public void error(String tag, String msg, Throwable t) {
            Log.e(tag, msg, t);
        }
        @Override public void error(String tag, Throwable t) {
            Log.e(tag, String.valueOf(t), t);
        }
    };

    public static TraceLogger getTraceLogger() {
        return traceLogger;
    }
}
