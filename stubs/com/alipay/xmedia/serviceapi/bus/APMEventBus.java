// Stand-in for xmedia's media event bus (not served): events by name to the subscribers of that
// name, in the poster's thread.
package com.alipay.xmedia.serviceapi.bus;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class APMEventBus {

    public interface Subscriber {
        void onEvent(Object event, String eventName);
    }

    private final Map<String, List<Subscriber>> subscribers = new ConcurrentHashMap<>();

    public void subscribe(String eventName, Subscriber subscriber) {
        subscribers.computeIfAbsent(eventName, k -> new CopyOnWriteArrayList<>()).add(subscriber);
    }

    public void unsubscribe(String eventName, Subscriber subscriber) {
        List<Subscriber> list = subscribers.get(eventName);
        if (list != null) {
            list.remove(subscriber);
        }
    }

    public void postEvent(Object event, String eventName) {
        List<Subscriber> list = subscribers.get(eventName);
        if (list != null) {
            for (Subscriber s : list) {
                s.onEvent(event, eventName);
            }
        }
    }
}
