// Stand-in for the mPaaS dynamic-release RPC model (not served): a release's version and kind.
package com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper;

public class DynamicResourceInfo {
    public String version;
    public DynamicResourceBizType bizType;
}
