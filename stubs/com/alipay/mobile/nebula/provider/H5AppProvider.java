// Stand-in for mPaaS Nebula H5 container (not served): H5 app installs; the default one
// (H5Utils.getProvider(H5AppProvider.class.getName())) answers from the installed offline packages.
package com.alipay.mobile.nebula.provider;

import com.alipay.mobile.nebula.callback.H5AppInstallCallback;

public interface H5AppProvider {

    void installApp(String appId, String version, H5AppInstallCallback callback);
}
