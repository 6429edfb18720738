// Stand-in for the mPaaS framework (not served): a service of the framework's registry.
package com.alipay.mobile.framework.service;

public abstract class MicroService {
}
