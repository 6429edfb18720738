package app.h5.bridge;

import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alipay.mobile.nebula.provider.H5AppProvider;
import com.alipay.mobile.nebula.util.H5Utils;

/**
 * Plugin behind H5 package installs: AppDownloadCallback installs a downloaded package through its
 * appProvider. Its actions are not in the tree, so it registers none.
 */
public final class AppInstallPlugin extends H5SimplePlugin {

    public final H5AppProvider appProvider = H5Utils.getProvider(H5AppProvider.class.getName());
}
