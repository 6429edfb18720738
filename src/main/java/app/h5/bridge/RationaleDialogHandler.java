/*
 * Shows the library's request-reason dialog for the permissions passed in, with a fixed title and
 * confirm and cancel labels; one shared stateless instance serves every request.
 */
package app.h5.bridge;

import com.permissionx.guolindev.callback.ExplainReasonCallback;
import com.permissionx.guolindev.request.ExplainScope;

import java.util.List;

public final class RationaleDialogHandler implements ExplainReasonCallback {

    public static final RationaleDialogHandler INSTANCE = new RationaleDialogHandler();

    @Override public final void onExplainReason(
        ExplainScope dialog,
        List<String> permissions
    ) {
        dialog.showRequestReasonDialog(permissions, "以下权限必须授权", "确定", "取消");
    }
}
