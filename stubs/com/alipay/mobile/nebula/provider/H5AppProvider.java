// Stand-in for mPaaS Nebula H5 container (not served): H5 app downloads and installs; the default one
// (H5Utils.getProvider(H5AppProvider.class.getName())) downloads from the update server and installs
// what it downloaded, or answers from the installed offline packages.
package com.alipay.mobile.nebula.provider;

import com.alipay.mobile.nebula.appcenter.download.H5DownloadCallback;
import com.alipay.mobile.nebula.callback.H5AppInstallCallback;

public interface H5AppProvider {

    /** Where downloadApp puts the package of appId/version. */
    String getDownloadPath(String appId, String version);

    /** Downloads the package of appId/version off the calling thread, telling callback its progress and end. */
    void downloadApp(String appId, String version, H5DownloadCallback callback);

    void installApp(String appId, String version, H5AppInstallCallback callback);
}
