/*
 * Shared singleton used when a permission request needs a rationale. It shows the library's reason
 * dialog for the listed permissions, with a fixed title and confirm and cancel buttons.
 */
package app.h5.bridge;

import com.permissionx.guolindev.callback.ExplainReasonCallback;
import com.permissionx.guolindev.request.ExplainScope;

import java.util.List;

public final class PermissionRationaleHandler implements ExplainReasonCallback {
    public static final PermissionRationaleHandler INSTANCE = new PermissionRationaleHandler();

    @Override
    public final void onExplainReason(ExplainScope scope, List<String> list) {
        scope.showRequestReasonDialog(list, "以下权限必须授权", "确定", "取消");
    }
}
