// Stand-in for mPaaS Nebula H5 container (not served): the default H5AppProvider (what
// H5Utils.getProvider(H5AppProvider.class.getName()) gives when none was set). There is no update
// server: installApp answers from the packages MPNebula.loadOfflineNebula installed.
package com.alipay.mobile.nebulacore.core;

import android.util.Log;

import com.alipay.mobile.nebula.callback.H5AppInstallCallback;
import com.alipay.mobile.nebula.provider.H5AppProvider;
import com.alipay.mobile.nebulacore.appcenter.H5AppInstalls;

public class H5AppProviderImpl implements H5AppProvider {

    @Override
    public void installApp(String appId, String version, H5AppInstallCallback callback) {
        boolean success = H5AppInstalls.isInstalled(appId, version);
        Log.i("H5AppProvider", "installApp " + appId + " " + version + " success=" + success);
        if (callback != null) {
            callback.onResult(success, false);
        }
    }
}
