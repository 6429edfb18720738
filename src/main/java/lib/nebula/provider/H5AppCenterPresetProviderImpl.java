/*
 * Implements the preset provider with nothing preset. The two app sets are new, empty HashSets on
 * each call, so adding to one changes nothing for later calls. The package, the common app id and
 * both info streams are always null.
 */
package lib.nebula.provider;

import com.alipay.mobile.nebula.appcenter.H5PresetPkg;
import com.alipay.mobile.nebula.provider.H5AppCenterPresetProvider;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * No preset apps: the H5 packages come from the offline packages loaded at start.
 */
public class H5AppCenterPresetProviderImpl implements H5AppCenterPresetProvider {

    @Override
    public Set<String> getCommonResourceAppList() {
        return new HashSet<>();
    }

    @Override
    public H5PresetPkg getH5PresetPkg() {
        return null;
    }

    @Override
    public Set<String> getEnableDegradeApp() {
        return new HashSet<>();
    }

    @Override
    public String getTinyCommonApp() {
        return null;
    }

    @Override
    public InputStream getPresetAppInfo() {
        return null;
    }

    @Override
    public InputStream getPresetAppInfoObject() {
        return null;
    }
}
