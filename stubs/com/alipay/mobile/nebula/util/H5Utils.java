// Stand-in for mPaaS Nebula H5 container (not served): providers by name (setProvider/getProvider;
// H5AppProvider defaults to the stand-in's own) and the container service by interface name
// (getExtServiceByInterface(H5Service.class.getName()) gives the service whose top page is the most
// recently created live page).
package com.alipay.mobile.nebula.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebula.permission.H5PermissionCallback;
import com.alipay.mobile.nebula.provider.H5AppProvider;
import com.alipay.mobile.nebulacore.core.H5AppProviderImpl;
import com.alipay.mobile.nebulacore.core.H5ServiceImpl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class H5Utils {

    private static final Map<String, Object> providers = new ConcurrentHashMap<>();
    private static final H5Service service = new H5ServiceImpl();

    static {
        providers.put(H5AppProvider.class.getName(), new H5AppProviderImpl());
    }

    public static void setProvider(String name, Object provider) {
        providers.put(name, provider);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getProvider(String name) {
        return (T) providers.get(name);
    }

    /** Answers at once whether the device grants every permission (the host's own grant decides). */
    public static void requestPermissions(Activity activity, String[] permissions, H5PermissionCallback callback) {
        boolean granted = activity != null;
        for (String permission : permissions) {
            granted &= activity != null && activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        callback.onRequestPermissionsResult(granted);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getExtServiceByInterface(String name) {
        return H5Service.class.getName().equals(name) ? (T) service : null;
    }
}
