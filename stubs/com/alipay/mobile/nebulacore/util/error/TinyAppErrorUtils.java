// Stand-in for mPaaS Nebula H5 container (not served): replies an error to the page.
package com.alipay.mobile.nebulacore.util.error;

import com.alipay.mobile.h5container.api.H5BridgeContext;

public class TinyAppErrorUtils {

    public static void sendError(H5BridgeContext context, int code, String msg) {
        if (context != null) {
            context.sendError(code, msg);
        }
    }
}
