// Stand-in for mPaaS Nebula H5 container (not served): a page's JS bridge.
// sendToNative(event): the plugins whose filter holds event.getAction(), in registration order, get
// interceptEvent(event, ctx) and, if that returns false, handleEvent(event, ctx); the first that
// returns true ends the call. If none does, ctx replies {"error":1,"errorMessage":"not found"}; a
// plugin that throws gets {"error":3,"errorMessage":<the exception>}. Replies are callback messages
//   {"msgType":"callback","clientId":<event id>,"func":<action>,"keepCallback":<bool>,"responseData":{...}}
// and native events sent with sendToWeb/sendDataWarpToWeb are
//   {"msgType":"call","func":<action>,"param":{...},"clientId":<event id>}.
// The web side posts {"msgType":"call","func","param","clientId"} (a call) or
// {"msgType":"callback","clientId","responseData"} (its answer to sendDataWarpToWeb) through the
// JavaScript interface "__nebulaBridge".postMessage(json); both are handled on the main thread.
package com.alipay.mobile.nebulacore.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5Bridge;
import com.alipay.mobile.h5container.api.H5CallBack;
import com.alipay.mobile.h5container.api.H5Event;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class H5BridgeImpl implements H5Bridge {

    static final String JS_NAME = "__nebulaBridge";
    private static final String TAG = "H5Bridge";

    private final H5PageImpl page;
    private final Map<String, H5CallBack> webCallbacks = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    H5BridgeImpl(H5PageImpl page) {
        this.page = page;
    }

    @Override
    public void sendToNative(H5Event event) {
        H5BridgeContextImpl context = new H5BridgeContextImpl(page, event);
        for (H5PageImpl.PluginEntry entry : page.getPlugins()) {
            if (!entry.filter.hasAction(event.getAction())) {
                continue;
            }
            try {
                if (entry.plugin.interceptEvent(event, context) || entry.plugin.handleEvent(event, context)) {
                    return;
                }
            } catch (RuntimeException e) {
                Log.e(TAG, entry.plugin.getClass().getName() + " failed on " + event, e);
                context.sendError(H5Event.Error.UNKNOWN_ERROR.code, String.valueOf(e));
                return;
            }
        }
        context.sendError(event, H5Event.Error.NOT_FOUND);
    }

    @Override
    public void sendToWeb(H5Event event) {
        JSONObject message = new JSONObject(true);
        message.put("msgType", "call");
        message.put("func", event.getAction());
        message.put("param", event.getParam());
        message.put("clientId", event.getId());
        page.sendToWebSide(message);
    }

    @Override
    public void sendDataWarpToWeb(String action, JSONObject data, H5CallBack callBack) {
        H5Event event = new H5Event.Builder().action(action).param(data).build();
        if (callBack != null) {
            webCallbacks.put(event.getId(), callBack);
        }
        sendToWeb(event);
    }

    /** The web side's way in (see the header). */
    @JavascriptInterface
    public void postMessage(String json) {
        final JSONObject message = JSON.parseObject(json);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if ("callback".equals(message.getString("msgType"))) {
                    H5CallBack callBack = webCallbacks.remove(message.getString("clientId"));
                    if (callBack != null) {
                        callBack.onCallBack(message.getJSONObject("responseData"));
                    }
                } else {
                    sendToNative(new H5Event.Builder().id(message.getString("clientId"))
                            .action(message.getString("func")).param(message.getJSONObject("param")).build());
                }
            }
        });
    }
}
