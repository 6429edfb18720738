// Stand-in for the mPaaS framework (not served): the service registry, by interface name. The host
// registers its services (registerService); nothing is registered by itself.
package com.alipay.mobile.framework;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MicroApplicationContext {
    private final Map<String, Object> services = new ConcurrentHashMap<>();

    public void registerService(String interfaceName, Object service) {
        services.put(interfaceName, service);
    }

    @SuppressWarnings("unchecked")
    public <T> T findServiceByInterface(String interfaceName) {
        return (T) services.get(interfaceName);
    }

    @SuppressWarnings("unchecked")
    public <T> T getExtServiceByInterface(String interfaceName) {
        return (T) services.get(interfaceName);
    }
}
