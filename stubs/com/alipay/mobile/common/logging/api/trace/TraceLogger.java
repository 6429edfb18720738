// Stand-in for mPaaS logging (not served): the trace log (see LoggerFactory.getTraceLogger).
package com.alipay.mobile.common.logging.api.trace;

public interface TraceLogger {

    void verbose(String tag, String msg);

    void debug(String tag, String msg);

    void info(String tag, String msg);

    void warn(String tag, String msg);

    void warn(String tag, String msg, Throwable t);

    void error(String tag, String msg);

    void error(String tag, String msg, Throwable t);

    void error(String tag, Throwable t);
}
