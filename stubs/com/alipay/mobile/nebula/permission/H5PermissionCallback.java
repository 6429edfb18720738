// Stand-in for mPaaS Nebula H5 container (not served): hears whether the asked permissions are granted.
package com.alipay.mobile.nebula.permission;

public interface H5PermissionCallback {
    void onRequestPermissionsResult(boolean granted);
}
