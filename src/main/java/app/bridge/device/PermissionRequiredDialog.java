package app.bridge.device;

import java.util.List;

// 自定义权限收到拒绝时的提示
public final class PermissionRequiredDialog implements g.j.a.a.a {
    /**
     * Stateless shared instance.
     */
    public static final PermissionRequiredDialog INSTANCE = new PermissionRequiredDialog();

    @Override
    public final void a(g.j.a.c.b rationaleDialog, List<String> permissions) {
        // Shows the rationale dialog for the permissions passed in, with confirm and cancel
        // buttons.
        rationaleDialog.a(permissions, "以下权限必须授权", "确定", "取消");
    }
}
