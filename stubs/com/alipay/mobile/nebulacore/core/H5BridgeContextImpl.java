// Stand-in for mPaaS Nebula H5 container (not served): the reply channel of one call from the page.
// Each reply is sent to the page's web side as
//   {"msgType":"callback","clientId":<event id>,"func":<action>,"keepCallback":<bool>,"responseData":{...}}
// sendSuccess() replies {"success":true}; sendError replies {"error":code,"errorMessage":msg}.
// A reply returns false when the page is released (it is dropped).
package com.alipay.mobile.nebulacore.core;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;

public class H5BridgeContextImpl implements H5BridgeContext {

    private final H5PageImpl page;
    private final H5Event event;

    public H5BridgeContextImpl(H5PageImpl page, H5Event event) {
        this.page = page;
        this.event = event;
    }

    private boolean reply(JSONObject data, boolean keepCallback) {
        if (page.isReleased()) {
            return false;
        }
        JSONObject message = new JSONObject(true);
        message.put("msgType", "callback");
        message.put("clientId", event.getId());
        message.put("func", event.getAction());
        message.put("keepCallback", keepCallback);
        message.put("responseData", data != null ? data : new JSONObject());
        page.sendToWebSide(message);
        return true;
    }

    @Override
    public Activity getActivity() {
        return page.getActivity();
    }

    @Override
    public boolean sendBridgeResult(JSONObject data) {
        return reply(data, false);
    }

    @Override
    public boolean sendBridgeResult(String key, Object value) {
        JSONObject data = new JSONObject();
        data.put(key, value);
        return reply(data, false);
    }

    @Override
    public boolean sendBridgeResultWithCallbackKept(JSONObject data) {
        return reply(data, true);
    }

    @Override
    public boolean sendSuccess() {
        return sendBridgeResult("success", true);
    }

    @Override
    public boolean sendError(int code, String msg) {
        JSONObject data = new JSONObject(true);
        data.put("error", code);
        data.put("errorMessage", msg);
        return reply(data, false);
    }

    @Override
    public boolean sendError(H5Event event, H5Event.Error error) {
        return sendError(error.code, error.message);
    }
}
