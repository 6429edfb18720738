/*
 * Shared PermissionX callback that, when a requested permission needs justifying, shows a reason
 * dialog for the denied permissions with fixed title, confirm and cancel labels.
 */
package app.audio.pitch;

import com.permissionx.guolindev.callback.ExplainReasonCallback;
import com.permissionx.guolindev.request.ExplainScope;

import java.util.List;

public final class RationaleHandler implements ExplainReasonCallback {

    public static final RationaleHandler INSTANCE= new RationaleHandler();

    @Override
    public final void onExplainReason(ExplainScope scope, List<String> deniedPermissions) {
        scope.showRequestReasonDialog(deniedPermissions, "以下权限必须授权", "确定", "取消");
    }
}
