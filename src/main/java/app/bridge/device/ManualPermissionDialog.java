/*
 * Shared stateless callback that, for denied permissions, shows a dialog listing them and asking
 * the user to allow them manually in system settings, with settings and cancel buttons.
 */
package app.bridge.device;

import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.request.ForwardScope;

import java.util.List;

public final class ManualPermissionDialog implements ForwardToSettingsCallback {
    public static final ManualPermissionDialog INSTANCE = new ManualPermissionDialog();

    @Override
    public final void onForwardToSettings(ForwardScope settingDialog, List<String> deniedPermissions) {
        settingDialog.showForwardToSettingsDialog(deniedPermissions, "您需要手动允许设置中的必要权限", "设置", "取消");
    }
}
