/*
 * Decides from the device's "MANUFACTURER/MODEL" string whether it is supported or allowed,
 * checking it against two sets and caching each answer on the first call.
 */
package com.alipay.phone.scancode.device;

import android.os.Build;

import java.util.HashSet;
import java.util.Set;

public final class DeviceCompat {
   /**
    * Matched against the "MANUFACTURER/MODEL" string exactly, case included; the constructor adds
    * two entries.
    */
   public Set<String> blockedModels = new HashSet();
   public Boolean supportedCache;
   public Boolean allowedCache;
   public Set<String> extraBlockedModels = new HashSet();

   public DeviceCompat() {
      this.blockedModels.add("samsung/SCH-I739");
      this.blockedModels.add("LENOVO/Lenovo A820t");
   }

   /**
    * The answer is cached on the first call, so models added to blockedModels afterwards do not
    * change it.
    */
   public final boolean isSupported() {
      if(this.supportedCache != null) {
         return this.supportedCache.booleanValue();
      } else {
         String currentModel = Build.MANUFACTURER + "/" + Build.MODEL;
         if(this.blockedModels.contains(currentModel)) {
            this.supportedCache = Boolean.FALSE;
            return false;
         } else {
            this.supportedCache = Boolean.TRUE;
            return true;
         }
      }
   }

   /**
    * Works like isSupported but against extraBlockedModels, which starts empty, so it returns true
    * unless entries are added before the first call.
    */
   public final boolean isAllowed() {
      if(this.allowedCache != null) {
         return this.allowedCache.booleanValue();
      } else {
         String currentModel = Build.MANUFACTURER + "/" + Build.MODEL;
         Boolean allowed = Boolean.valueOf(!this.extraBlockedModels.contains(currentModel));
         this.allowedCache = allowed;
         return allowed.booleanValue();
      }
   }
}
