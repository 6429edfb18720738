// Stand-in for the mPaaS dynamic-release RPC model (not served): the kinds of released resources.
package com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper;

public enum DynamicResourceBizType {
    BUNDLE, RESOURCE
}
