// Stand-in for PermissionX (com.permissionx.guolindev, JCenter only; later AARs need AndroidX): names the permissions of one request.
package com.permissionx.guolindev;

import androidx.fragment.app.FragmentActivity;

import com.permissionx.guolindev.request.PermissionBuilder;

import java.util.Arrays;
import java.util.List;

public class PermissionMediator {

    private final FragmentActivity activity;

    PermissionMediator(FragmentActivity activity) {
        this.activity = activity;
    }

    public PermissionBuilder permissions(List<String> permissions) {
        return new PermissionBuilder(activity, permissions);
    }

    public PermissionBuilder permissions(String... permissions) {
        return permissions(Arrays.asList(permissions));
    }
}
