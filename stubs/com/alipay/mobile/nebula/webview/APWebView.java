// Stand-in for mPaaS Nebula H5 container (not served): the page's web view, over a real
// android.webkit.WebView.
package com.alipay.mobile.nebula.webview;

import android.view.View;
import android.webkit.WebView;

public class APWebView {

    private final WebView webView;

    public APWebView(WebView webView) {
        this.webView = webView;
    }

    public View getView() {
        return webView;
    }

    public APWebSettings getSettings() {
        return new APWebSettings(webView.getSettings());
    }

    public void setHorizontalScrollBarEnabled(boolean enabled) {
        webView.setHorizontalScrollBarEnabled(enabled);
    }

    public void setVerticalScrollBarEnabled(boolean enabled) {
        webView.setVerticalScrollBarEnabled(enabled);
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }
}
