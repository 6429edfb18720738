// Stand-in for mPaaS Nebula H5 container (not served): a page's JS bridge. sendToNative is the
// entry of a call from the page (the web side, a runner or a test); sendToWeb and
// sendDataWarpToWeb send native events to the page.
package com.alipay.mobile.h5container.api;

import com.alibaba.fastjson.JSONObject;

public interface H5Bridge {

    void sendToNative(H5Event event);

    void sendToWeb(H5Event event);

    void sendDataWarpToWeb(String action, JSONObject data, H5CallBack callBack);
}
