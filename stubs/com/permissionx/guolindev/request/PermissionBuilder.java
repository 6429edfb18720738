// Stand-in for PermissionX (com.permissionx.guolindev, JCenter only; later AARs need AndroidX): one request. request() checks
// each permission on the device; for denied ones it calls the explain callback (its dialog's positive
// button asks the device again), then the forward-to-settings callback for those still denied, then
// onResult. A dialog shown by a callback holds the result until one of its buttons is pressed.
package com.permissionx.guolindev.request;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.permissionx.guolindev.callback.ExplainReasonCallback;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.callback.RequestCallback;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class PermissionBuilder {

    private static final int REQUEST_CODE = 0x5058;

    final FragmentActivity activity;
    private final List<String> permissions;
    private ExplainReasonCallback explainReasonCallback;
    private ForwardToSettingsCallback forwardToSettingsCallback;
    private RequestCallback requestCallback;

    public PermissionBuilder(FragmentActivity activity, List<String> permissions) {
        this.activity = activity;
        this.permissions = new ArrayList<>(new LinkedHashSet<>(permissions));
    }

    public PermissionBuilder onExplainRequestReason(ExplainReasonCallback callback) {
        explainReasonCallback = callback;
        return this;
    }

    public PermissionBuilder onForwardToSettings(ForwardToSettingsCallback callback) {
        forwardToSettingsCallback = callback;
        return this;
    }

    public void request(RequestCallback callback) {
        requestCallback = callback;
        List<String> denied = deniedPermissions();
        if (!denied.isEmpty()) {
            // The system is asked as the library does; what it grants is the device's answer.
            activity.requestPermissions(denied.toArray(new String[0]), REQUEST_CODE);
            // Activity.requestPermissions returns at once and the user's answer comes later
            // through onRequestPermissionsResult, so this re-check sees the state from before the
            // system dialog is answered; PermissionX waits for that answer, through a fragment it
            // adds, before it moves on to the explain step.
            denied = deniedPermissions();
        }
        if (!denied.isEmpty() && explainReasonCallback != null) {
            ExplainScope scope = new ExplainScope(this);
            explainReasonCallback.onExplainReason(scope, denied);
            if (!scope.dialogShown) afterExplain();
        } else {
            afterExplain();
        }
    }

    /** After the explain step: the settings step for what is still denied, else the result. */
    void afterExplain() {
        List<String> denied = deniedPermissions();
        if (!denied.isEmpty() && forwardToSettingsCallback != null) {
            ForwardScope scope = new ForwardScope(this);
            forwardToSettingsCallback.onForwardToSettings(scope, denied);
            if (!scope.dialogShown) finish();
        } else {
            finish();
        }
    }

    /** The explain dialog's positive button: the denied permissions are asked for again. */
    void requestAgain(List<String> permissions) {
        activity.requestPermissions(permissions.toArray(new String[0]), REQUEST_CODE);
        afterExplain();
    }

    void finish() {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (isGranted(activity, permission)) granted.add(permission);
            else denied.add(permission);
        }
        requestCallback.onResult(denied.isEmpty(), granted, denied);
    }

    private List<String> deniedPermissions() {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(activity, permission)) denied.add(permission);
        }
        return denied;
    }

    private static boolean isGranted(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
