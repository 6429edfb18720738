/*
 * A stateless singleton used when permissions are denied for good. It shows the library's dialog
 * that sends the user to the system settings screen for the listed permissions, with a fixed
 * message and button labels.
 */
package app.h5.bridge;

import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.request.ForwardScope;

import java.util.List;

public final class SettingsAlertHandler implements ForwardToSettingsCallback {

    public static final SettingsAlertHandler INSTANCE = new SettingsAlertHandler();

    @Override public final void onForwardToSettings(
        ForwardScope dialog,
        List<String> permissions
    ) {
        dialog.showForwardToSettingsDialog(
            permissions,
            "您需要手动允许设置中的必要权限",
            "设置",
            "取消"
        );
    }
}
