package app.h5.bridge;

import java.util.List;

public final class PermissionRationaleHandler implements g.j.a.a.a {
    public static final PermissionRationaleHandler INSTANCE = new PermissionRationaleHandler();

    /**
     * Passes the denied list with a "must be granted" message, plus confirm and cancel labels.
     */
    @Override
    public final void a(g.j.a.c.b scope, List<String> list) {
        scope.a(list, "以下权限必须授权", "确定", "取消");
    }
}
