// Stand-in for PermissionX (com.permissionx.guolindev, JCenter only; later AARs need AndroidX): shows the reason dialog for
// denied permissions; its positive button asks for them again, its negative button ends the request.
package com.permissionx.guolindev.request;

import android.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public class ExplainScope {

    private final PermissionBuilder builder;
    boolean dialogShown;

    ExplainScope(PermissionBuilder builder) {
        this.builder = builder;
    }

    public void showRequestReasonDialog(List<String> permissions, String message, String positiveText) {
        showRequestReasonDialog(permissions, message, positiveText, null);
    }

    public void showRequestReasonDialog(List<String> permissions, String message, String positiveText, String negativeText) {
        dialogShown = true;
        final List<String> asked = new ArrayList<>(permissions);
        AlertDialog.Builder dialog = new AlertDialog.Builder(builder.activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveText, (d, which) -> builder.requestAgain(asked));
        if (negativeText != null) {
            dialog.setNegativeButton(negativeText, (d, which) -> builder.finish());
        }
        dialog.show();
    }
}
