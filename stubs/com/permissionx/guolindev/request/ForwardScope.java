// Stand-in for PermissionX (com.permissionx.guolindev, JCenter only; later AARs need AndroidX): shows the dialog that sends the
// user to this app's settings screen; either button ends the request with what the device then grants.
package com.permissionx.guolindev.request;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import java.util.List;

public class ForwardScope {

    private final PermissionBuilder builder;
    boolean dialogShown;

    ForwardScope(PermissionBuilder builder) {
        this.builder = builder;
    }

    public void showForwardToSettingsDialog(List<String> permissions, String message, String positiveText) {
        showForwardToSettingsDialog(permissions, message, positiveText, null);
    }

    public void showForwardToSettingsDialog(List<String> permissions, String message, String positiveText, String negativeText) {
        dialogShown = true;
        AlertDialog.Builder dialog = new AlertDialog.Builder(builder.activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveText, (d, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", builder.activity.getPackageName(), null));
                    builder.activity.startActivity(intent);
                    // The request ends at once, before the user changes anything in settings;
                    // PermissionX waits for the return from settings and checks the permissions
                    // again.
                    builder.finish();
                });
        if (negativeText != null) {
            dialog.setNegativeButton(negativeText, (d, which) -> builder.finish());
        }
        dialog.show();
    }
}
