package app.camera.preview;

/**
 * A hardware session's frame encoder: the muxer of its params, ready once it has an output.
 */
public class MuxerEncoder extends FrameEncoder {
    public final MuxerParams params;

    public MuxerEncoder(MuxerParams params) {
        this.params = params;
    }

    @Override
    public void prepare() {
    }

    @Override
    public boolean isReady() {
        return params.muxer != null && params.muxer.outputPath != null;
    }
}
