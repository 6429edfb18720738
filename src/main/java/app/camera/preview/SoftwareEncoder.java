/*
 * Copies the sample rate and channel count once at construction. It reads config.muxer anew on
 * every muxer() call, so a null muxer makes isReady false.
 */
package app.camera.preview;

/**
 * A software session's audio encoder, at the session's audio settings, writing into its muxer.
 */
public class SoftwareEncoder extends FrameEncoder {
    public final VideoSessionConfig config;

    public SoftwareEncoder(VideoSessionConfig config) {
        this.config = config;
        sampleRate = config.getAudioSampleRate();
        channels = config.audioChannels;
    }

    @Override
    public Muxer muxer() {
        return config.muxer;
    }
}
