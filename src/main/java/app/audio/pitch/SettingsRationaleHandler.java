package app.audio.pitch;

import java.util.List;

/**
 * Supplies the prompt that points the user to system settings.
 */
public final class SettingsRationaleHandler implements g.j.a.a.c {

    public static final SettingsRationaleHandler INSTANCE= new SettingsRationaleHandler();

    @Override
    public final void a(g.j.a.c.c scope, List<String> deniedPermissions) {
        // Passes the denied list, the settings prompt and two button labels to scope.
        scope.a(deniedPermissions, "您需要手动允许设置中的必要权限", "设置", "取消");
    }
}
