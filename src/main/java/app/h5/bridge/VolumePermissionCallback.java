/*
 * Finishes the setVolume bridge call once its permission request returns. With every permission
 * granted, it sets the music stream to the volume parameter of the original event. Otherwise it
 * shows a short toast saying the volume cannot be set.
 */
package app.h5.bridge;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.widget.Toast;

import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;

import com.permissionx.guolindev.callback.RequestCallback;

import java.util.List;

public final class VolumePermissionCallback implements RequestCallback {

    public final H5BridgeContext context;

    public final H5Event event;

    public VolumePermissionCallback(H5BridgeContext h5BridgeContext, H5Event h5Event) {
        this.context = h5BridgeContext;
        this.event = h5Event;
    }

    @Override
    public final void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
        if (!allGranted) {
            Toast.makeText(this.context.getActivity(), "您已拒绝必要权限，将无法设置音量", Toast.LENGTH_SHORT).show();
            return;
        }
        Activity activity = this.context.getActivity();
        Object systemService = activity != null ? activity.getSystemService(Context.AUDIO_SERVICE) : null;
        // A missing activity, or a service that is not an AudioManager, gives null here, and the
        // call then ends without changing anything.
        AudioManager audioManager = (AudioManager) (systemService instanceof AudioManager ? systemService : null);
        if (audioManager == null) {
            return;
        }
        // The page gets no reply on either path, and the volume parameter is passed as read, with
        // no clamping to the range that getVolumeRange reports.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.event.getParam().getIntValue("volume"), AudioManager.FLAG_PLAY_SOUND);
    }
}
