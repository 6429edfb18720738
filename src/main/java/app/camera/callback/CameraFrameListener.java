package app.camera.callback;

import com.alipay.android.phone.mobilecommon.multimedia.widget.SightCameraView;

/**
 * The one listener of a preview callback: it gets every frame and the snapshot frames.
 */
public interface CameraFrameListener extends SightCameraView.ICameraFrameListener, SnapshotReceiver {
}
