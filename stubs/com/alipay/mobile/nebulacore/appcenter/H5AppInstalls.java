// Stand-in for mPaaS Nebula H5 container (not served): the record of installed offline H5 apps
// (appId -> version, folder, entry page) and of the apps the offline json lists. Filled by
// MPNebula.loadOfflineNebula; read by pages, MPNebula.update*/installApp and H5AppProvider.
package com.alipay.mobile.nebulacore.appcenter;

import android.net.Uri;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class H5AppInstalls {

    public static final class App {
        public final String appId;
        public final String version;
        /** files/nebulaInstallApps/<appId>/<version>/ */
        public final File dir;
        /** entry page relative to dir, e.g. "/www/index.html" */
        public final String mainUrl;

        public App(String appId, String version, File dir, String mainUrl) {
            this.appId = appId;
            this.version = version;
            this.dir = dir;
            this.mainUrl = mainUrl;
        }

        /** file:// URL of the entry page, or of path (relative to the package folder) if given. */
        public String url(String path) {
            String rel = path != null ? path : mainUrl;
            while (rel.startsWith("/")) {
                rel = rel.substring(1);
            }
            return Uri.fromFile(dir).toString() + "/" + rel;
        }
    }

    private static final Map<String, App> installed = new ConcurrentHashMap<>();
    private static final Set<String> listed = ConcurrentHashMap.newKeySet();

    private H5AppInstalls() {
    }

    public static void clear() {
        installed.clear();
        listed.clear();
    }

    public static void list(String appId) {
        listed.add(appId);
    }

    public static void put(App app) {
        installed.put(app.appId, app);
    }

    public static App get(String appId) {
        return appId != null ? installed.get(appId) : null;
    }

    /** version null, "" or "*" means any version. */
    public static boolean isInstalled(String appId, String version) {
        App app = get(appId);
        if (app == null) {
            return false;
        }
        return version == null || version.isEmpty() || "*".equals(version) || version.equals(app.version);
    }

    /** True when an offline json was loaded and every app it lists is installed. */
    public static boolean allListedInstalled() {
        if (listed.isEmpty()) {
            return false;
        }
        for (String appId : listed) {
            if (!installed.containsKey(appId)) {
                return false;
            }
        }
        return true;
    }
}
