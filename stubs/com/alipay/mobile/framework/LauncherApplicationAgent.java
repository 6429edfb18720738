// Stand-in for the mPaaS framework (not served): the app (the one QuinoxlessFramework.setup was given)
// and the service registry.
package com.alipay.mobile.framework;

import android.app.Application;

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

    public Application getApplicationContext() {
        return (Application) H5Environment.getContext();
    }
}
