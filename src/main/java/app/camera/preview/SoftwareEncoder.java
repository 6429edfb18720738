package app.camera.preview;

/**
 * A software session's audio encoder, writing into the session's muxer.
 */
public class SoftwareEncoder extends FrameEncoder {
    public final VideoSessionConfig config;

    public SoftwareEncoder(VideoSessionConfig config) {
        this.config = config;
    }

    @Override
    public void prepare() {
    }

    @Override
    public boolean isReady() {
        return config.muxer != null;
    }
}
