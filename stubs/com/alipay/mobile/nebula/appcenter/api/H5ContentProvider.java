// Stand-in for mPaaS Nebula H5 container (not served): hears a resource of an H5 package.
package com.alipay.mobile.nebula.appcenter.api;

import android.webkit.WebResourceResponse;

public interface H5ContentProvider {
    interface ResponseListen {
        void onGetResponse(WebResourceResponse response);
    }
}
