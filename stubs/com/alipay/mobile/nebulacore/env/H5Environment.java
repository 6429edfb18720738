// Stand-in for mPaaS Nebula H5 container (not served): what the container knows of its host app,
// namely the Application (given to QuinoxlessFramework.setup, or the context of the first page) and
// the live activities, last created or resumed on top (followed with ActivityLifecycleCallbacks).
package com.alipay.mobile.nebulacore.env;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.alipay.mobile.nebulacore.appcenter.H5AppInstalls;
import com.mpaas.nebula.adapter.api.MPNebula;

import java.util.ArrayList;
import java.util.List;

public final class H5Environment {

    private static volatile Context context;
    private static final List<Activity> activities = new ArrayList<>();

    private H5Environment() {
    }

    public static synchronized void setup(Application app) {
        if (context == app) {
            return;
        }
        context = app;
        activities.clear();
        MPNebula.clearRegistrations();
        H5AppInstalls.clear();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle state) {
                toTop(activity);
            }
            @Override public void onActivityStarted(Activity activity) {
            }
            @Override public void onActivityResumed(Activity activity) {
                toTop(activity);
            }
            @Override public void onActivityPaused(Activity activity) {
            }
            @Override public void onActivityStopped(Activity activity) {
            }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }
            @Override public void onActivityDestroyed(Activity activity) {
                synchronized (activities) {
                    activities.remove(activity);
                }
            }
        });
    }

    /** Used when no setup ran: the first page's application context. */
    public static void attach(Context ctx) {
        if (context == null && ctx != null) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
    }

    public static Context getContext() {
        return context;
    }

    private static void toTop(Activity activity) {
        synchronized (activities) {
            activities.remove(activity);
            activities.add(activity);
        }
    }

    public static Activity getTopActivity() {
        synchronized (activities) {
            return activities.isEmpty() ? null : activities.get(activities.size() - 1);
        }
    }
}
