/*
 * Receives the response that handleResponse matches to a registered request.
 */
package net.rentarex;

import com.mpaas.tinyapi.ResponseModel;

/**
 * 响应回调。
 */
public interface ResponseCallback {
    void onResponse(ResponseModel response);
}
