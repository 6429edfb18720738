// Stand-in for the beehive live SDK's push engine (not served): the camera, microphone and RTMP
// client are a device and a server, not rebuilt. This view keeps the settings it is given and
// answers the calls as the engine's states: startPreview opens the camera and microphone and is
// prepared (posted, as the engine prepares in the background), start starts, stop finishes.
package com.alipay.mobile.beehive.live.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class LivePushView extends FrameLayout {

    public enum LIVE_STATE {
        STATE_PREPARED, STATE_START, STATE_FINISH, STATE_CANCEL, STATE_NET_CONGESTION_START,
        STATE_NET_CONGESTION_END, STATE_CAMERA_OPEN, STATE_MIC_OPEN
    }

    public interface ILiveErrorListener {
        void onCameraError();

        void onMicError();

        void onSDCardUnavailable();

        void onDiskSpaceNotEnough();

        void onNetWorkFailed();

        void onUnknownError();
    }

    public interface IStateChangedListener {
        void onStateChanged(LIVE_STATE state);
    }

    public interface INetStatusListener {
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ILiveErrorListener errorListener;
    private IStateChangedListener stateListener;
    public String pushUrl;
    public int resolution;
    public int orientation;
    public int cameraFacing;
    public int beauty;
    public boolean mute;
    public boolean autoFocus;
    public boolean cameraEnable;
    public boolean torchOn;

    public LivePushView(Context context, Context activityContext) {
        super(context);
    }

    public void setOnLiveErrorListener(ILiveErrorListener listener) {
        this.errorListener = listener;
    }

    public void setOnStateChangedListener(IStateChangedListener listener) {
        this.stateListener = listener;
    }

    /**
     * The listener is dropped, so no network status ever reaches it, unlike the SDK's push engine.
     */
    public void setOnNetStatusListener(INetStatusListener listener) {
    }

    public void startPreview() {
        handler.post(() -> {
            state(LIVE_STATE.STATE_CAMERA_OPEN);
            state(LIVE_STATE.STATE_MIC_OPEN);
            state(LIVE_STATE.STATE_PREPARED);
        });
    }

    public void start() {
        state(LIVE_STATE.STATE_START);
    }

    /**
     * Pause and resume do nothing here and send no state change, whereas the SDK's engine pauses
     * and resumes the push.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void stop() {
        state(LIVE_STATE.STATE_FINISH);
    }

    public void toggleTorch() {
        torchOn = !torchOn;
    }

    public void switchCamera() {
        cameraFacing = cameraFacing == 0 ? 1 : 0;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setPushUrl(String pushUrl) {
        this.pushUrl = pushUrl;
    }

    public void setLiveResolution(int resolution) {
        this.resolution = resolution;
    }

    public void setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
    }

    public void setCameraEnable(boolean cameraEnable) {
        this.cameraEnable = cameraEnable;
    }

    public void setLiveOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setCameraFacing(int cameraFacing) {
        this.cameraFacing = cameraFacing;
    }

    public void setBeautyValue(int beauty) {
        this.beauty = beauty;
    }

    private void state(LIVE_STATE state) {
        if (stateListener != null) {
            stateListener.onStateChanged(state);
        }
    }
}
