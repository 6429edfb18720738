// Stand-in for the mPaaS framework (not served): a service found by interface name.
package com.alipay.mobile.framework.service;

public abstract class CommonService extends MicroService {
}
