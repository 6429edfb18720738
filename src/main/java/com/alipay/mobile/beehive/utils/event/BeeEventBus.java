package com.alipay.mobile.beehive.utils.event;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BeeEventBus {
    public Map<String, List<IEventListener>> listeners = new HashMap<String, List<IEventListener>>();

    /**
     * 事件监听器接口
     */
    public interface IEventListener {
        /**
         * 处理事件
         * @param event 事件
         */
        boolean consumeEvent(PlayerEvent event);
    }

    /**
     * Creates and stores an empty list the first time a type is seen, so later registrations add
     * to the same list; returns null for a null or empty type, which is why callers check the
     * result.
     */
    private List<IEventListener> getOrCreateListeners(String type) {
        List<IEventListener> eventListeners = null;
        if (!TextUtils.isEmpty(type) && listeners != null) {
            eventListeners = listeners.get(type);
            if (eventListeners == null) {
                eventListeners = new ArrayList<IEventListener>();
                listeners.put(type, eventListeners);
            }
        }
        return eventListeners;
    }

    /**
     * Static so any list can be passed; null entries are skipped, and the boolean from
     * consumeEvent is ignored, so a listener returning true does not stop later listeners.
     */
    public static void notifyListeners(List<IEventListener> listeners, PlayerEvent event) {
        if (listeners != null && listeners.size() > 0) {
            for (IEventListener listener : listeners) {
                if (listener != null) {
                    listener.consumeEvent(event);
                }
            }
        }
    }

    /**
     * Scans every key instead of calling get, but keys are unique so at most one list is notified;
     * an event whose type is null or empty reaches no typed listener, and event itself must not be
     * null.
     */
    private void dispatchByType(PlayerEvent event) {
        if (listeners.size() > 0) {
            Set<String> types = listeners.keySet();
            if (types != null && types.size() > 0) {
                for (String type : types) {
                    if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(event.type) && type.equals(event.type)) {
                        notifyListeners(listeners.get(type), event);
                    }
                }
            }
        }
    }

    /**
     * 抛出一个新的事件
     */
    public final void post(PlayerEvent event) {
        dispatchByType(event);
        // Catch-all listeners run after typed ones; a listener registered once with an empty list
        // and once with a type receives each matching event twice.
        notifyListeners(listeners.get("beebus://all"), event);
    }

    /**
     * 注册事件监听器，类型列表为空时监听所有类型事件
     */
    public final void register(List<String> types, IEventListener listener) {
        // types must not be null, since size() is called before any check; an empty list means
        // every event, e.g. register([], L) then post(new PlayerEvent("x")) reaches L through the
        // catch-all list.
        if (types.size() == 0 && listener != null) {
            List<IEventListener> eventListeners = getOrCreateListeners("beebus://all");
            if (eventListeners != null && !eventListeners.contains(listener)) {
                eventListeners.add(listener);
            }
        } else {
            for (String type : types) {
                // Null or empty entries are skipped one by one, so the other types in the list
                // still register.
                if (listener != null && !TextUtils.isEmpty(type)) {
                    List<IEventListener> eventListeners = getOrCreateListeners(type);
                    if (eventListeners != null && !eventListeners.contains(listener)) {
                        eventListeners.add(listener);
                    }
                }
            }
        }
    }
}
