/*
 * Plain holder whose data field callers read and set directly.
 */
package app.camera.callback;

/**
 * One preview frame handed to a {@link SnapshotReceiver}: the live NV21 bytes.
 */
public class FrameData {
    public byte[] data;
}
