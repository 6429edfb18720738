/*
 * Turns absolute timestamps into offsets from each track's first sample, for tracks 0 and 1.
 */
package app.camera.preview;

public abstract class TimestampAdjuster {
    public long lastTimes[] = { 0, 0 };
    public long adjustedTimes[] = { 0, 0 };
    public byte[] data = null;
    public long adjust(long timeUs, int trackId) {
        if (lastTimes[trackId] == 0) {
            lastTimes[trackId] = timeUs;
            return 0;
        } else {
            long thisTime = timeUs - lastTimes[trackId];
            // An offset that does not increase becomes the previous one plus 9643; for example,
            // 5000 after 5000 gives 14643.
            if (adjustedTimes[trackId] < thisTime) {
                adjustedTimes[trackId] = thisTime;
            } else {
                adjustedTimes[trackId] += 9643;
                thisTime = adjustedTimes[trackId];
            }
            return thisTime;
        }
    }
}
