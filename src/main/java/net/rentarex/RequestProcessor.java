/*
 * Base for picker processors: subclasses claim requests in process, and handleResponse matches a
 * response back to its registered Request and callback.
 */
package net.rentarex;

import android.content.Context;

import com.mpaas.mas.adapter.api.MPLogger;
import com.mpaas.tinyapi.ResponseModel;

/**
 * 请求处理器。
 */
public abstract class RequestProcessor {

    public abstract boolean process(Context context, net.rentarex.Request request);

    public void handleResponse(ResponseModel response) {
        String message;
        // Because the entry is removed by id, a second response with the same id finds nothing and
        // is only logged.
        net.rentarex.Request request = RequestRegistry.instance.requests.remove(response.getId());
        if (request == null) {
            message = "no request is associated with response " + response.getId();
        } else {
            net.rentarex.ResponseCallback cb = request.callback;
            if (cb == null) {
                message = "entity callback is null.";
            } else {
                cb.onResponse(response);
                message = "response is handled.";
            }
        }
        MPLogger.info("RequestProcessor", message);
    }

}
