/*
 * Shared map from Request.id to pending Request, filled by RequestDispatcher.send and emptied by
 * send or handleResponse.
 */
package net.rentarex;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 请求登记册。
 */
public final class RequestRegistry {

    public static RequestRegistry instance = new RequestRegistry();
    public Map<String, net.rentarex.Request> requests = new ConcurrentHashMap<String, net.rentarex.Request>(); // map of requests.

}
