/*
 * Records, in static fields shared by the whole process, how long each named step of a play flow
 * takes. start clears the trace and sets the clock. Each mark then appends step:ms; for the time
 * since the previous mark or start, and logs it. getTrace returns the text.
 */
package com.youku.playerservice;

import com.youku.player.util.Logger;

@Deprecated
public class TimeTrace {
    public static boolean enabled = true;
    public static long lastTimestamp;
    public static long startTimestamp;
    public static long totalElapsed;
    public static long maxStep;
    public static boolean started;
    public static boolean ended;
    public static StringBuffer trace;
    public static long baseTime;
    public static long delegateStartOffset;

    public static void start() {
        started = true;
        ended = false;
        trace = new StringBuffer();
        lastTimestamp = System.currentTimeMillis();
        startTimestamp = lastTimestamp = System.currentTimeMillis();
        delegateStartOffset = 0;
        Logger.d("PlayFlow_TRACE", "start trace");
    }

    public static void mark(final String step) {
        if (started) {
            long now = System.currentTimeMillis();
            long elapsed = now - lastTimestamp;
            // For DelegateStartDone the delegateStartOffset is taken off, so 150 ms since the last
            // mark with an offset of 50 records DelegateStartDone:100;.
            if ("DelegateStartDone".equals(step)) {
                elapsed -= delegateStartOffset;
            }
            trace.append(step + ":").append(elapsed + ";");
            totalElapsed += elapsed;
            Logger.d("PlayFlow_TRACE", step + " : " + elapsed);
            lastTimestamp = now;
        } else {
            Logger.d("PlayFlow_TRACE", step + " unstarted ");
        }
    }

    public static String getTrace() {
        // Empty until start has run once.
        return trace != null ? trace.toString() : "";
    }

}
