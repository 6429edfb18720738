// Stand-in for the mPaaS framework's upgrade helper (not served): the product version is the app's
// version name.
package com.alipay.mobile.quinox.startup;

import android.content.Context;
import android.content.pm.PackageManager;

public final class UpgradeHelper {
    private final Context context;

    private UpgradeHelper(Context context) {
        this.context = context;
    }

    public static UpgradeHelper getInstance(Context context) {
        return new UpgradeHelper(context);
    }

    public String getProductVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
