// Stand-in for PermissionX (com.permissionx.guolindev, JCenter only; later AARs need AndroidX): called with the denied
// permissions so that the app can explain why it needs them.
package com.permissionx.guolindev.callback;

import com.permissionx.guolindev.request.ExplainScope;

import java.util.List;

public interface ExplainReasonCallback {
    void onExplainReason(ExplainScope scope, List<String> deniedList);
}
