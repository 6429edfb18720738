/*
 * onSnapshot gets the bytes through FrameData.data; nothing is returned to the camera.
 */
package app.camera.callback;

/**
 * Gets one preview frame for each snapshot request. The bytes are the camera's own buffer, so a
 * receiver that keeps them must copy them.
 */
public interface SnapshotReceiver {
    void onSnapshot(FrameData frameData);
}
