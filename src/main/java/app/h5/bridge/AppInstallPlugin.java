/*
 * Acts only on "installApp". handleEvent reads appId and version and asks appProvider for that
 * pair's download path. It hands both to AppDownloadCallback, which reports to the page. Returning
 * true ends the call at once; the answer comes through the callback.
 */
package app.h5.bridge;

import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alipay.mobile.nebula.provider.H5AppProvider;
import com.alipay.mobile.nebula.util.H5Utils;

/**
 * "installApp" {appId, version}: downloads that H5 package through appProvider, sending progress to
 * the page, then installs it (AppDownloadCallback, AppInstallCallback).
 */
public final class AppInstallPlugin extends H5SimplePlugin {

    public static final String[] actions = {"installApp"};

    /**
     * Looked up once when the plugin is built and shared by every call.
     */
    public final H5AppProvider appProvider = H5Utils.getProvider(H5AppProvider.class.getName());

    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext context) {
        String appId = event.getParam().getString("appId");
        String version = event.getParam().getString("version");
        appProvider.downloadApp(appId, version,
            new AppDownloadCallback(this, appId, appProvider.getDownloadPath(appId, version), context));
        return true;
    }

    @Override
    public void onPrepare(H5EventFilter filter) {
        filter.addAction("installApp");
    }
}
