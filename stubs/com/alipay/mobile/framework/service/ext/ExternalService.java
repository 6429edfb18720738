// Stand-in for the mPaaS framework (not served): an external service found by interface name.
package com.alipay.mobile.framework.service.ext;

import com.alipay.mobile.framework.service.MicroService;

public abstract class ExternalService extends MicroService {
}
