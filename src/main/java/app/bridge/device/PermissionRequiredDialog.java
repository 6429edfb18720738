/*
 * Shared stateless callback that shows a dialog stating the listed permissions must be granted,
 * with confirm and cancel buttons; the text is fixed and only the permission list varies.
 */
package app.bridge.device;

import com.permissionx.guolindev.callback.ExplainReasonCallback;
import com.permissionx.guolindev.request.ExplainScope;

import java.util.List;

// 自定义权限收到拒绝时的提示
public final class PermissionRequiredDialog implements ExplainReasonCallback {
    public static final PermissionRequiredDialog INSTANCE = new PermissionRequiredDialog();

    @Override
    public final void onExplainReason(ExplainScope rationaleDialog, List<String> permissions) {
        rationaleDialog.showRequestReasonDialog(permissions, "以下权限必须授权", "确定", "取消");
    }
}
