/*
 * Shared PermissionX callback that, when denied permissions can only be granted in system
 * settings, shows a dialog offering to open settings or cancel.
 */
package app.audio.pitch;

import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.request.ForwardScope;

import java.util.List;

public final class SettingsRationaleHandler implements ForwardToSettingsCallback {

    public static final SettingsRationaleHandler INSTANCE= new SettingsRationaleHandler();

    @Override
    public final void onForwardToSettings(ForwardScope scope, List<String> deniedPermissions) {
        scope.showForwardToSettingsDialog(deniedPermissions, "您需要手动允许设置中的必要权限", "设置", "取消");
    }
}
