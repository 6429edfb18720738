// Stand-in for mPaaS Nebula H5 container (not served): the reply channel of one page call; every
// reply goes back to the page's web side (see com.alipay.mobile.nebulacore.core.H5BridgeContextImpl).
package com.alipay.mobile.h5container.api;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;

public interface H5BridgeContext {

    Activity getActivity();

    boolean sendBridgeResult(JSONObject data);

    boolean sendBridgeResult(String key, Object value);

    /** A reply after which the page keeps its callback, so more replies may follow. */
    boolean sendBridgeResultWithCallbackKept(JSONObject data);

    /** Replies {"success":true}. */
    boolean sendSuccess();

    /** Replies {"error":code,"errorMessage":msg}. */
    boolean sendError(int code, String msg);

    boolean sendError(H5Event event, H5Event.Error error);
}
