// Stand-in for mPaaS framework (not served): description of a framework service (class, interface,
// lazy start).
package com.alipay.mobile.framework.service;

public class ServiceDescription {

    private String className;
    private String interfaceClass;
    private boolean lazy;

    public void setClassName(String className) {
        this.className = className;
    }

    public void setInterfaceClass(String interfaceClass) {
        this.interfaceClass = interfaceClass;
    }

    public void setLazy(boolean lazy) {
        this.lazy = lazy;
    }
}
