package app.audio.pitch;

import g.j.a.c.b;

import java.util.List;

/**
 * Supplies the prompt shown for denied permissions.
 */
public final class RationaleHandler implements g.j.a.a.a {

    public static final RationaleHandler INSTANCE= new RationaleHandler();

    @Override
    public final void a(b scope, List<String> deniedPermissions) {
        // Passes the denied list, the prompt text and two button labels to scope.
        scope.a(deniedPermissions, "以下权限必须授权", "确定", "取消");
    }
}
