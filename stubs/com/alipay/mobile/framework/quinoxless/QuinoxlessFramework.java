// Stand-in for mPaaS Quinoxless framework (not served): setup(app, callback) keeps both (and lets the
// H5 container know the app); init() runs callback.onPostInit() at once if the privacy terms are
// agreed (QuinoxlessPrivacyUtil.isUserAgreed), else when
// QuinoxlessPrivacyUtil.sendPrivacyAgreedBroadcast is called; onPostInit runs once, on the thread
// that makes it due.
package com.alipay.mobile.framework.quinoxless;

import android.app.Application;

import com.alipay.mobile.nebulacore.env.H5Environment;

public class QuinoxlessFramework {

    private static Application application;
    private static IInitCallback callback;
    private static boolean initCalled;
    private static boolean postInitDone;

    /** A new Application is a new process: nothing of an earlier one's start is kept. */
    public static synchronized void setup(Application app, IInitCallback initCallback) {
        application = app;
        callback = initCallback;
        initCalled = false;
        postInitDone = false;
        H5Environment.setup(app);
    }

    public static void init() {
        synchronized (QuinoxlessFramework.class) {
            initCalled = true;
            if (application == null || !QuinoxlessPrivacyUtil.isUserAgreed(application)) {
                return;
            }
        }
        postInit();
    }

    /** Called when the terms are agreed: init goes on if it was waiting. */
    static void onPrivacyAgreed() {
        synchronized (QuinoxlessFramework.class) {
            if (!initCalled) {
                return;
            }
        }
        postInit();
    }

    private static void postInit() {
        IInitCallback cb;
        synchronized (QuinoxlessFramework.class) {
            if (postInitDone || callback == null) {
                return;
            }
            postInitDone = true;
            cb = callback;
        }
        cb.onPostInit();
    }
}
