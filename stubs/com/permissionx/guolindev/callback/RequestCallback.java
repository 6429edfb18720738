// Stand-in for PermissionX (com.permissionx.guolindev, JCenter only; later AARs need AndroidX): the result of a request.
package com.permissionx.guolindev.callback;

import java.util.List;

public interface RequestCallback {
    void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList);
}
