/*
 * Plain mutable holder; each MuxerParams starts with its own zeroed instance.
 */
package app.camera.preview;

/**
 * Where a hardware session's timestamps continue from: the last presentation time written and the
 * session's base time.
 */
public class EncoderOutput {
    public long lastPtsUs;
    public long baseTimeMs;
}
