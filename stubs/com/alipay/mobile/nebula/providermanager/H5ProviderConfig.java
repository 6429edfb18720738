// Stand-in for mPaaS Nebula H5 container (not served): a provider's class name and the interface it
// serves.
package com.alipay.mobile.nebula.providermanager;

public class H5ProviderConfig {

    public final String className;
    public final String interfaceName;

    public H5ProviderConfig(String className, String interfaceName) {
        this.className = className;
        this.interfaceName = interfaceName;
    }
}
