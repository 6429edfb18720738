/*
 * Takes camera preview frames into a small set of reused byte buffers and passes each frame to an
 * optional weakly held listener and to the media event bus. configure sizes the buffers from the
 * preview size and pixel format, queues them with the camera and registers this object, so it must
 * run before frames arrive. onPreviewFrame then screens each frame, forwards it, and hands the
 * buffer back to the camera. A one-shot snapshot request is served from the next accepted frame
 * through the same listener, and frameArgs is one shared array overwritten for every frame.
 */
package app.camera.preview;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;

import com.alipay.android.phone.mobilecommon.multimedia.widget.SightCameraView;
import com.alipay.android.phone.mobilecommon.multimediabiz.biz.video.VideoDeviceWrapper;
import com.alipay.xmedia.common.biz.log.Logger;
import com.alipay.xmedia.common.biz.utils.AppUtils;
import com.alipay.xmedia.serviceapi.bus.APMEventBus;

import app.strings.StringHelper;
import app.camera.callback.CameraFrameListener;
import app.camera.callback.FrameData;
import app.camera.callback.SnapshotReceiver;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class BufferedPreviewCallback implements Camera.PreviewCallback {

    private static final String LOG_TAG = "BasePreviewCallback";

    /**
     * Weak, so this callback does not keep the listener alive; the same object is used as a
     * snapshot receiver and as a frame listener.
     */
    public WeakReference<CameraFrameListener> listener;

    public int format = ImageFormat.NV21;
    public byte[] buffer;
    public int bufferSize;
    /**
     * Set once the equal-byte screen has run and never cleared here, so the screen runs at most
     * once per instance.
     */
    public boolean checking;
    public boolean paused = false;
    public boolean busEnabled = false;
    public boolean listenerEnabled = false;

    //save picture
    public boolean snapshotPending = false;
    /**
     * Armed elsewhere; compareAndSet in onPreviewFrame clears it, so each arming delivers exactly
     * one frame.
     */
    public AtomicBoolean snapshotFlag = new AtomicBoolean(false);

    public int frameCounter;
    /**
     * Set only by configure; the screen waits until more than 100 ms have passed since then.
     */
    public long lastCallbackTime;

    public Bundle eventBundle = null;
    public int previewWidth;
    public int previewHeight;

    public int rotation = 0;
    public boolean mirrored = true;
    /**
     * Slots hold width, height, data, rotation and mirror flag, rewritten in place for each frame.
     */
    public Object[] frameArgs = new Object[5];

    public int getRotation() {
        return rotation;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // A paused frame's buffer still goes back to the camera; otherwise frames are dropped once
        // the three queued buffers are used up.
        if (paused) {
            if (data != null) {
                camera.addCallbackBuffer(data);
            }
            return;
        }

        boolean shouldHandleCallback = true;
        long currentTime = System.currentTimeMillis();
        // one-time check: drop the frame if all sampled bytes are equal
        if ((currentTime - lastCallbackTime) > 100 && !checking && VideoDeviceWrapper.dynPermissionCheck()) {
            checking = true;
            boolean allEqual = false;
            if (data != null && data.length > 1) {
                byte theByte = data[0];
                int iterativeStep = 50;
                int maxToCheck = 10000;
                // For 10000 or more bytes, samples data[1], data[51], … up to data[9951]. Each is
                // compared with the previous sample, and the first mismatch ends the loop with
                // allEqual false. A 2-byte frame gives minSize 1, so the loop never runs and the
                // frame is kept.
                int minSize = Math.min(maxToCheck, data.length - 1);
                for (int i = 1; i < minSize; i += iterativeStep) {
                    if (theByte == data[i]) {
                        allEqual = true;
                    } else {
                        allEqual = false;
                    }
                    if (!allEqual) {
                        break;
                    }
                    theByte = data[i];
                }
            }
            shouldHandleCallback = !allEqual;
        }
        if (shouldHandleCallback) {
            if (snapshotPending) {
                // Atomic test-and-clear, so two frames cannot both take the same snapshot request.
                if (snapshotFlag.compareAndSet(true,false)){
                    Logger.D(LOG_TAG, "onCallbackSnapshot~");
                    SnapshotReceiver snapshotReceiver = listener != null ? listener.get() : null;
                    if (snapshotReceiver != null) {
                        FrameData frameData = new FrameData();
                        frameData.data = data;
                        snapshotReceiver.onSnapshot(frameData);
                    }
                }
            }
            dispatchFrame(data, camera);
        }

        // re-enqueue this buffer
        if (data != null) {
            // A buffer of a different length is not requeued; a fresh one of bufferSize takes its
            // place, keeping the camera's pool at the current size.
            if (data.length == bufferSize) {
                camera.addCallbackBuffer(data);
            } else {
                camera.addCallbackBuffer(new byte[bufferSize]);
            }
        }
    }


    public void dispatchFrame(byte[] data, Camera camera) {
        if (busEnabled || listenerEnabled) {
            long start = System.currentTimeMillis();
            frameArgs[0] = previewWidth;
            frameArgs[1] = previewHeight;
            frameArgs[2] = data;
            frameArgs[3] = getRotation();
            frameArgs[4] = mirrored;

            if (listenerEnabled) {
                SightCameraView.ICameraFrameListener cameraFrameListener = listener != null ? listener.get() : null;
                if (cameraFrameListener != null) {
                    // eventBundle is created in configure, which must run before listener
                    // dispatch; it is cleared and refilled for each frame.
                    eventBundle.clear();
                    eventBundle.putString("EventName", "xmedia_yuvframe");
                    cameraFrameListener.onFrameData(frameArgs, 2, eventBundle);
                }
            }

            if (busEnabled) {
                APMEventBus eventBus = AppUtils.getMediaService(APMEventBus.class, null);
                if (eventBus != null) {
                    eventBus.postEvent(frameArgs, "xmedia_yuvframe");
                }
            }

            // Logs on frames 0, 30, 60, …, timing both listener and bus delivery.
            if (frameCounter++ % 30 == 0) {
                Logger.I(LOG_TAG, StringHelper.appendElapsedAndText(start, new StringBuilder("onCallBackFrame data took "), "ms"));
            }
        }
    }


    public void configure(Camera camera, int previewWidth, int previewHeight) {
        if (null == camera) {
            return;
        }

        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;

        int bitsPerPixel = ImageFormat.getBitsPerPixel(format);
        // NV21 is 12 bits per pixel, so 640x480 gives 12 * 307200 / 8 = 460800 bytes.
        bufferSize = bitsPerPixel * (previewWidth * previewHeight) / 8;
        this.buffer = new byte[bufferSize];
        try {
            int bufferNum = 3;
            for (int i = 0; i < bufferNum; i++) {
                camera.addCallbackBuffer(new byte[bufferSize]);
            }
            // Buffers are queued before registration so the first frames have somewhere to land; a
            // failure here is only logged.
            camera.setPreviewCallbackWithBuffer(this);
        } catch (Exception e) {
            Logger.D(LOG_TAG, StringHelper.appendExceptionString(e, new StringBuilder("setCallbackBuffer exp=")));
        }

        if (eventBundle == null) {
            eventBundle = new Bundle();
        }
        Logger.D(LOG_TAG, "setCallbackBuffer preW=" + this.previewWidth + " ;preH=" + this.previewHeight);
        lastCallbackTime = System.currentTimeMillis();
    }
}
