package app.h5.bridge;

import java.util.List;

public final class SettingsAlertHandler implements g.j.a.a.c {

    public static final SettingsAlertHandler INSTANCE = new SettingsAlertHandler();

    @Override public final void a(
        g.j.a.c.c dialog,
        List<String> permissions
    ) {
        // Asks the user to grant the listed permissions by hand in settings. The text is the same
        // as in SettingsDialogHandler.
        dialog.a(
            permissions,
            "您需要手动允许设置中的必要权限",
            "设置",
            "取消"
        );
    }
}
