/*
 * Routes a picker request to the first registered processor that accepts it. send records the
 * Request in RequestRegistry before offering it, so that a later response can be matched by id. A
 * request that no processor claims is removed from the registry again.
 */
package net.rentarex;

import android.content.Context;

import net.rentarex.city.CityRequestProcessor;
import net.rentarex.location.LocationRequestProcessor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 请求分发器。
 */
public class RequestDispatcher {

    public static RequestDispatcher instance = new RequestDispatcher();
    public final List<net.rentarex.RequestProcessor> processors = new CopyOnWriteArrayList<net.rentarex.RequestProcessor>();

    public static void send(Context context, net.rentarex.RequestOptions option, net.rentarex.ResponseCallback cb) {
        net.rentarex.Request request = new net.rentarex.Request();
        request.options = option;
        request.callback = cb;
        RequestRegistry.instance.requests.put(request.id, request); // 登记 Request。
        boolean done = false;
        // Processors are tried in list order, location before city, and the first one to return
        // true owns the request.
        for (net.rentarex.RequestProcessor processor : instance.processors) {
            if (processor.process(context, request)) {
                done = true;
                break;
            }
        }
        if (!done) {
            RequestRegistry.instance.requests.remove(request.id); // 无 Processor 处理， 直接从登记中移除。
        }
    }

    /**
     * Runs once, when the static instance is created, and its add order sets the order in which
     * send tries processors.
     */
    public RequestDispatcher() {
        processors.add(LocationRequestProcessor.getInstance());
        processors.add(CityRequestProcessor.getInstance());
    }

}
