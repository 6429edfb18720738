// Stand-in for PermissionX (com.permissionx.guolindev, JCenter only; later AARs need AndroidX): the entry call;
// the device decides what is granted, as it does for Activity.checkSelfPermission.
package com.permissionx.guolindev;

import androidx.fragment.app.FragmentActivity;

public class PermissionX {

    public static PermissionMediator init(FragmentActivity activity) {
        return new PermissionMediator(activity);
    }
}
