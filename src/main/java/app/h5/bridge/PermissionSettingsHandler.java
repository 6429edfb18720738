/*
 * Shared singleton used when permissions must be granted by hand. It shows the library's dialog
 * that sends the user to system settings, with a fixed message and settings and cancel buttons.
 */
package app.h5.bridge;

import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.request.ForwardScope;

import java.util.List;

public final class PermissionSettingsHandler implements ForwardToSettingsCallback {
    public static final PermissionSettingsHandler INSTANCE = new PermissionSettingsHandler();

    @Override
    public final void onForwardToSettings(ForwardScope scope, List<String> list) {
        scope.showForwardToSettingsDialog(list, "您需要手动允许设置中的必要权限", "设置", "取消");
    }
}
