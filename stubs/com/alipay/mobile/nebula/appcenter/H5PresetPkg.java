// Stand-in for mPaaS Nebula H5 container (not served): preset package info of an
// H5AppCenterPresetProvider (only named here).
package com.alipay.mobile.nebula.appcenter;

public class H5PresetPkg {
}
