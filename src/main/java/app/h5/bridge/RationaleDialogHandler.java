package app.h5.bridge;

import java.util.List;

public final class RationaleDialogHandler implements g.j.a.a.a {

    public static final RationaleDialogHandler INSTANCE = new RationaleDialogHandler();

    @Override public final void a(
        g.j.a.c.b dialog,
        List<String> permissions
    ) {
        // Fixed rationale text with confirm and cancel labels, the same as RationaleAlertHandler.
        dialog.a(permissions, "以下权限必须授权", "确定", "取消");
    }
}
