/*
 * Reads params.muxer on every call, so assigning a new muxer to the params redirects the audio
 * that follows.
 */
package app.camera.preview;

/**
 * A hardware session's audio encoder, writing into the muxer of its params.
 */
public class MuxerEncoder extends FrameEncoder {
    public final MuxerParams params;

    public MuxerEncoder(MuxerParams params) {
        this.params = params;
    }

    @Override
    public Muxer muxer() {
        return params.muxer;
    }
}
