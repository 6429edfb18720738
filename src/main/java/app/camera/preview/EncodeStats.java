/*
 * Plain mutable holder for one encode run's timing, byte, frame and error counters.
 */
package app.camera.preview;

public class EncodeStats {
    public long lastTimeMs;
    public long startTimeMs;
    public long endTimeMs;
    public long totalBytes;
    public int frameCount;
    public double fps;
    public int errorCount = 0;
}
