/*
 * Gives page JavaScript access to the music stream volume through three actions registered in
 * onPrepare. In handleEvent, getVolume and getVolumeRange read the AudioManager of the bridge
 * context's activity and reply with a JSON object. setVolume first requests the
 * MODIFY_AUDIO_SETTINGS permission through PermissionX and leaves the actual change, and any
 * toast, to VolumePermissionCallback. The method returns true for every action, even when it sends
 * no reply.
 */
package app.h5.bridge;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.request.PermissionBuilder;

public final class VolumePlugin extends H5SimplePlugin {

    public static final String[] VOLUME_ACTIONS = {"setVolume", "getVolume", "getVolumeRange"};

    @Override
    public boolean handleEvent(H5Event h5Event, H5BridgeContext h5BridgeContext) {
        String action = h5Event.getAction();
        if (action != null) {
            // Switching on hashCode and then checking equals matches only exact action names; a
            // different string with a colliding hash matches no case.
            switch (action.hashCode()) {
                case -1527576307:
                    if (action.equals("getVolumeRange")) {
                        Activity activity = h5BridgeContext.getActivity();
                        Object systemService = activity != null ? activity.getSystemService(Context.AUDIO_SERVICE) : null;
                        // With no activity, or a service that is not an AudioManager, the break
                        // leaves the page without any reply.
                        AudioManager audioManager = (AudioManager) (systemService instanceof AudioManager ? systemService : null);
                        if (audioManager == null) {
                            break;
                        } else {
                            JSONObject jsonObject = new JSONObject();
                            // The minimum is fixed at 0 and the maximum is the device's music
                            // stream maximum, so a device with 15 steps replies {min: 0, max: 15}.
                            jsonObject.put("min", 0);
                            jsonObject.put("max", audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                            h5BridgeContext.sendBridgeResult(jsonObject);
                            break;
                        }
                    }
                    break;
                case 670514716:
                    if (action.equals("setVolume")) {
                        Activity activity = h5BridgeContext.getActivity();
                        FragmentActivity fragmentActivity = activity instanceof FragmentActivity ? (FragmentActivity) activity : null;
                        String[] permissions = {"android.permission.MODIFY_AUDIO_SETTINGS"};
                        PermissionBuilder request = PermissionX.init(fragmentActivity).permissions(permissions);
                        // The rationale and settings handlers are shared singletons that show
                        // fixed dialogs. The callback keeps the event so it can read the volume
                        // parameter once the permission result arrives.
                        request.onExplainRequestReason(PermissionRationaleHandler.INSTANCE);
                        request.onForwardToSettings(PermissionSettingsHandler.INSTANCE);
                        request.request(new VolumePermissionCallback(h5BridgeContext, h5Event));
                    }
                    break;
                case 885131792:
                    if (action.equals("getVolume")) {
                        Activity activity = h5BridgeContext.getActivity();
                        Object systemService = activity != null ? activity.getSystemService(Context.AUDIO_SERVICE) : null;
                        AudioManager audioManager = (AudioManager) (systemService instanceof AudioManager ? systemService : null);
                        if (audioManager == null) {
                            break;
                        } else {
                            JSONObject jsonObject = new JSONObject();
                            // Replies with the current music stream level under volume, for
                            // example {volume: 7}.
                            jsonObject.put("volume", audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                            h5BridgeContext.sendBridgeResult(jsonObject);
                            break;
                        }
                    }
                    break;
            }
        }
        return true;
    }

    @Override
    public void onPrepare(H5EventFilter h5EventFilter) {
        h5EventFilter.addAction("setVolume");
        h5EventFilter.addAction("getVolume");
        h5EventFilter.addAction("getVolumeRange");
    }
}
