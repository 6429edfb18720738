// Stand-in for mPaaS Nebula H5 container (not served): preset data an app gives the app center
// (set with H5Utils.setProvider(H5AppCenterPresetProvider.class.getName(), impl)); the stand-in
// keeps it and installs offline packages from MPNebula.loadOfflineNebula only.
package com.alipay.mobile.nebula.provider;

import com.alipay.mobile.nebula.appcenter.H5PresetPkg;

import java.io.InputStream;
import java.util.Set;

public interface H5AppCenterPresetProvider {

    Set<String> getCommonResourceAppList();

    H5PresetPkg getH5PresetPkg();

    Set<String> getEnableDegradeApp();

    String getTinyCommonApp();

    InputStream getPresetAppInfo();

    InputStream getPresetAppInfoObject();
}
