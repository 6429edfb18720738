// Stand-in for PermissionX (com.permissionx.guolindev, JCenter only; later AARs need AndroidX): called with the permissions
// still denied so that the app can send the user to the settings screen.
package com.permissionx.guolindev.callback;

import com.permissionx.guolindev.request.ForwardScope;

import java.util.List;

public interface ForwardToSettingsCallback {
    void onForwardToSettings(ForwardScope scope, List<String> deniedList);
}
