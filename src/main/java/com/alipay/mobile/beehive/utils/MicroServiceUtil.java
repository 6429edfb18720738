/*
 * Looks up framework services by interface class and picks the lookup method from the class's
 * supertype.
 */
package com.alipay.mobile.beehive.utils;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MicroApplicationContext;
import com.alipay.mobile.framework.service.CommonService;
import com.alipay.mobile.framework.service.MicroService;
import com.alipay.mobile.framework.service.ext.ExternalService;

public final class MicroServiceUtil {
   /**
    * Filled lazily by ensureContext on the first getService call and then reused. Because it is
    * public, other code can also assign it directly.
    */
   public static MicroApplicationContext microApplicationContext;

   public static final void ensureContext() {
      if (microApplicationContext == null) {
         microApplicationContext = LauncherApplicationAgent.getInstance().getMicroApplicationContext();
      }

   }

   /**
    * The interface's class name is the lookup key. CommonService subtypes come from
    * findServiceByInterface and ExternalService subtypes from getExtServiceByInterface. A class
    * that is neither yields null.
    */
   public static final <T extends MicroService> T getService(Class<T> serviceClass) {
      ensureContext();
      if (CommonService.class.isAssignableFrom(serviceClass)) {
         return microApplicationContext.findServiceByInterface(serviceClass.getName());
      } else {
         return ExternalService.class.isAssignableFrom(serviceClass) ? microApplicationContext.getExtServiceByInterface(serviceClass.getName()) : null;
      }
   }
}
