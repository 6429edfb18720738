// Stand-in for mPaaS Nebula (not served): gives IPC proxies to the main process.
package com.alipay.mobile.nebula.process;

public interface H5EventHandler {
    <T> T getIpcProxy(Class<T> cls);
}
