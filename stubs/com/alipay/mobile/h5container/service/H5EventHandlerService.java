// Stand-in for mPaaS Nebula (not served): the event handler service type (only a tiny-app process has one).
package com.alipay.mobile.h5container.service;

import com.alipay.mobile.framework.service.ext.ExternalService;
import com.alipay.mobile.nebula.process.H5EventHandler;

public abstract class H5EventHandlerService extends ExternalService implements H5EventHandler {
}
