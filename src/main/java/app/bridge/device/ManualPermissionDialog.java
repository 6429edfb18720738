package app.bridge.device;

import java.util.List;

/**
 * Stateless shared instance. It points the user to system settings for permissions that were
 * denied.
 */
public final class ManualPermissionDialog implements g.j.a.a.c {
    public static final ManualPermissionDialog INSTANCE = new ManualPermissionDialog();

    @Override
    public final void a(g.j.a.c.c settingDialog, List<String> deniedPermissions) {
        settingDialog.a(deniedPermissions, "您需要手动允许设置中的必要权限", "设置", "取消");
    }
}
