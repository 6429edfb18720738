package app.h5.bridge;

import java.util.List;

public final class PermissionSettingsHandler implements g.j.a.a.c {
    public static final PermissionSettingsHandler INSTANCE = new PermissionSettingsHandler();

    /**
     * Passes the list with a message to allow it manually, plus settings and cancel labels.
     */
    @Override
    public final void a(g.j.a.c.c scope, List<String> list) {
        scope.a(list, "您需要手动允许设置中的必要权限", "设置", "取消");
    }
}
