package app.h5.bridge;

import java.util.List;

public final class RationaleAlertHandler implements g.j.a.a.a {

    public static final RationaleAlertHandler INSTANCE = new RationaleAlertHandler();

    @Override public final void a(
        g.j.a.c.b dialog,
        List<String> permissions
    ) {
        // Fixed rationale text with confirm and cancel labels, the same as RationaleDialogHandler.
        dialog.a(permissions, "以下权限必须授权", "确定", "取消");
    }
}
