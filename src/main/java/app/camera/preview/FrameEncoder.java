package app.camera.preview;

/**
 * The session's second encoder beside the camera's (audio, or the hardware session's muxer): made
 * ready by prepare(), started with the recording and stopped at its end.
 */
public abstract class FrameEncoder {
    public volatile boolean started;

    public abstract void prepare();

    public abstract boolean isReady();

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }
}
