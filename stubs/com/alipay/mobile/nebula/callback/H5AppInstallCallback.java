// Stand-in for mPaaS Nebula H5 container (not served): result of installing an H5 app.
package com.alipay.mobile.nebula.callback;

public interface H5AppInstallCallback {

    void onResult(boolean success, boolean isPatch);
}
