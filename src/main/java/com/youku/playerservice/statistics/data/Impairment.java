/*
 * Records one stall as plain mutable fields filled in by its caller.
 */
package com.youku.playerservice.statistics.data;

/**
 * One stall: when it began and ended (ms), the play position and the time since the last one.
 */
public class Impairment {
    public long startTime;
    public long endTime;
    public int position;
    public long interval;

    /**
     * Returns milliseconds as a double: start 1000 and end 3500 give 2500.0.
     */
    public double getDuration() {
        return endTime - startTime;
    }

    /** A stall that never ended counts for nothing. */
    public void traceInvalid() {
        // Setting the end equal to the start makes getDuration return 0.
        endTime = startTime;
    }
}
