// Stand-in for mPaaS Nebula adapter (not served): one offline package in the assets (a zip file)
// with its app id and version, for MPNebula.loadOfflineNebula.
package com.mpaas.nebula.adapter.api;

public class MPNebulaOfflineInfo {

    public final String offlinePackagePath;
    public final String appId;
    public final String version;

    public MPNebulaOfflineInfo(String offlinePackagePath, String appId, String version) {
        this.offlinePackagePath = offlinePackagePath;
        this.appId = appId;
        this.version = version;
    }
}
