// Stand-in for xmedia's app helpers (not served): the app and the media services, kept in the
// mPaaS framework's service registry (a service nobody registered is created on first use).
package com.alipay.xmedia.common.biz.utils;

import android.content.Context;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MicroApplicationContext;

public class AppUtils {

    public static Context getApplicationContext() {
        return LauncherApplicationAgent.getInstance().getApplicationContext();
    }

    /** The service registered under name, or under the class's name when name is null. */
    public static synchronized <T> T getMediaService(Class<T> cls, String name) {
        String key = name != null ? name : cls.getName();
        MicroApplicationContext registry = LauncherApplicationAgent.getInstance().getMicroApplicationContext();
        T service = registry.findServiceByInterface(key);
        if (service == null) {
            try {
                service = cls.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                return null;
            }
            registry.registerService(key, service);
        }
        return service;
    }
}
