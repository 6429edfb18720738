// Stand-in for mPaaS Nebula H5 container (not served): settings of the page's web view, over
// android.webkit.WebSettings.
package com.alipay.mobile.nebula.webview;

import android.webkit.WebSettings;

public class APWebSettings {

    private final WebSettings settings;

    public APWebSettings(WebSettings settings) {
        this.settings = settings;
    }

    public void setSupportZoom(boolean support) {
        settings.setSupportZoom(support);
    }

    public void setBuiltInZoomControls(boolean enabled) {
        settings.setBuiltInZoomControls(enabled);
    }
}
