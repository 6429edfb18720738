// Stand-in for the mPaaS framework (not served): the app (the one QuinoxlessFramework.setup was given),
// the service registry, and the bundles' resources (one APK here: the app's own).
package com.alipay.mobile.framework;

import android.app.Application;
import android.content.res.Resources;

import com.alipay.mobile.nebulacore.env.H5Environment;

public class LauncherApplicationAgent {
    private static final LauncherApplicationAgent INSTANCE = new LauncherApplicationAgent();
    private final MicroApplicationContext microApplicationContext = new MicroApplicationContext();

    public static LauncherApplicationAgent getInstance() {
        return INSTANCE;
    }

    public MicroApplicationContext getMicroApplicationContext() {
        return microApplicationContext;
    }

    public BundleContext getBundleContext() {
        // The bundle name is ignored, so every bundle gets the application's resources, whereas
        // the mPaaS framework gives the named bundle's own.
        return bundle -> getApplicationContext().getResources();
    }

    public interface BundleContext {
        Resources getResourcesByBundle(String bundleName);
    }

    public Application getApplicationContext() {
        return (Application) H5Environment.getContext();
    }
}
