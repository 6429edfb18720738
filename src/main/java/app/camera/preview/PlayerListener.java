/*
 * Callbacks for audio start, audio and video time in milliseconds, each available frame with its
 * encode stats, and put errors.
 */
package app.camera.preview;

public interface PlayerListener {

    void onAudioStart();

    void onAudioTimeUpdate(final long timeMs);

    void onVideoTimeUpdate(final long timeMs);

    void onFrameAvailable(EncodeStats stats, long durationMillis, int frameIndex, boolean isKeyFrame);

    void onPutError(final int error);
}
