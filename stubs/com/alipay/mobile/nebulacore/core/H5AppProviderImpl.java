// Stand-in for mPaaS Nebula H5 container (not served): the default H5AppProvider (what
// H5Utils.getProvider(H5AppProvider.class.getName()) gives when none was set). Downloads come from the
// update server (H5AppUpdates); installApp installs a downloaded package, else answers from the
// packages installed.
package com.alipay.mobile.nebulacore.core;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.nebula.appcenter.download.H5DownloadCallback;
import com.alipay.mobile.nebula.appcenter.download.H5DownloadRequest;
import com.alipay.mobile.nebula.callback.H5AppInstallCallback;
import com.alipay.mobile.nebula.provider.H5AppProvider;
import com.alipay.mobile.nebulacore.appcenter.H5AppInstalls;
import com.alipay.mobile.nebulacore.appcenter.H5AppUpdates;

import java.io.IOException;

public class H5AppProviderImpl implements H5AppProvider {

    @Override
    public String getDownloadPath(String appId, String version) {
        return H5AppUpdates.packageFile(appId, version).getPath();
    }

    @Override
    public void downloadApp(final String appId, final String version, final H5DownloadCallback callback) {
        final H5DownloadRequest request = new H5DownloadRequest(appId, version);
        new Thread(new Runnable() {
            @Override
            public void run() {
                H5AppInstalls.App installed = H5AppInstalls.get(appId);
                try {
                    JSONObject app = H5AppUpdates.server() == null ? null : H5AppUpdates.listed(appId, version);
                    if (app == null) {
                        callback.onFailed(request, 404, appId + " " + version + " is not on the update server");
                        return;
                    }
                    H5AppUpdates.download(app, percent -> callback.onProgress(request, percent));
                } catch (IOException | RuntimeException e) {
                    Log.e("H5AppProvider", "download " + appId + " " + version, e);
                    callback.onFailed(request, -1, String.valueOf(e));
                    return;
                }
                callback.onFinish(request, installed != null ? installed.version : null);
            }
        }, "nebula-download").start();
    }

    @Override
    public void installApp(String appId, String version, H5AppInstallCallback callback) {
        boolean success = H5AppUpdates.install(appId, version);
        Log.i("H5AppProvider", "installApp " + appId + " " + version + " success=" + success);
        if (callback != null) {
            callback.onResult(success, false);
        }
    }
}
