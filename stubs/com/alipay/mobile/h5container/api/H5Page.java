// Stand-in for mPaaS Nebula H5 container (not served): one H5 page (a WebView with its bridge and
// plugins), built by MPNebula.getH5ViewAsync; implemented by
// com.alipay.mobile.nebulacore.core.H5PageImpl.
package com.alipay.mobile.h5container.api;

import android.os.Bundle;
import android.view.View;

import com.alipay.mobile.nebula.webview.APWebView;

public interface H5Page {

    APWebView getWebView();

    View getContentView();

    H5Bridge getBridge();

    H5Context getContext();

    /** The start params the page was built with (appId, url, ...). */
    Bundle getParams();

    void onRelease();
}
