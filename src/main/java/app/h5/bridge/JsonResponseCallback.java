/*
 * Turns an OkHttp response into one bridge reply for the page. The reply carries the HTTP status,
 * the body parsed as a JSON object, and the headers as a flat object. Network failures and bodies
 * that fail to parse become error -1.
 */
package app.h5.bridge;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;

import java.io.IOException;
import java.util.Iterator;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class JsonResponseCallback implements Callback {

    public final H5BridgeContext bridgeContext;

    public JsonResponseCallback(H5BridgeContext bridgeContext) {
        this.bridgeContext = bridgeContext;
    }

    @Override public void onFailure(
        Call call,
        IOException e
    ) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(e, "e");
        final H5BridgeContext bc = bridgeContext;
        // The IOException message can be null and is passed as is.
        bc.sendError(
            -1,
            e.getMessage()
        );
    }

    @Override public void onResponse(
        Call call,
        Response response
    ) throws IOException {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(response, "response");
        H5BridgeContext bc = bridgeContext;
        String rawJson = null;
        ResponseBody body = response.body();
        // The body is read before the try, so an IOException while reading is thrown out of
        // onResponse rather than reported as a parse error.
        if (body != null) {
            // string() reads the body in the content type's charset (UTF-8 when there is none or
            // it is not known) and closes it whether or not reading failed.
            rawJson = body.string();
        }
        try {
            JSONObject result = new JSONObject();
            // The status is passed along, not checked, so a 500 with a JSON object body still
            // arrives as a normal result.
            result.put("status", response.code());
            result.put("data", JSON.parseObject(rawJson));
            JSONObject headers = new JSONObject();
            Iterator<Pair<String, String>> iterator = response.headers().iterator();
            Pair<String, String> header;
            while (iterator.hasNext()) {
                header = iterator.next();
                // put replaces any earlier value, so for a repeated header name only its last
                // value is kept.
                headers.put(header.getFirst(), header.getSecond());
            }
            result.put("headers", headers);
            bc.sendBridgeResult(result);
        }
        catch (Exception ex) {
            // A body that is valid JSON but not an object, such as "[1]", also ends up here.
            bridgeContext.sendError(
                -1,
                "JSON parse error: " + rawJson
            );
        }
    }
}
