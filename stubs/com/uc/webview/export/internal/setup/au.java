// Stand-in for the UC WebView SDK's setup class (com.uc.webview, not served; `au` is the name the SDK itself ships):
// a() gives the version of the loaded UC core; no UC core is loaded here, so there is none (null).
package com.uc.webview.export.internal.setup;

public class au {

    public static String a() {
        return null;
    }
}
