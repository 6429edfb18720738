// Stand-in for the mPaaS dynamic-release SDK (not served): one fetched resource and where its file is.
package com.alipay.android.phone.mobilecommon.dynamicrelease.aidl;

public class DynamicReleaseEntity {
    public final String version;
    public final String resId;
    public final String resVersion;
    public final String resType;
    public final String issueDesc;
    public final String location;

    public DynamicReleaseEntity(String version, String resId, String resVersion, String resType, String issueDesc, String location) {
        this.version = version;
        this.resId = resId;
        this.resVersion = resVersion;
        this.resType = resType;
        this.issueDesc = issueDesc;
        this.location = location;
    }

    @Override
    public String toString() {
        return resId + "@" + resVersion + " -> " + location;
    }
}
