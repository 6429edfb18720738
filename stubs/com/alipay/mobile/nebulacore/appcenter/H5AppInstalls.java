// Stand-in for mPaaS Nebula H5 container (not served): the record of installed offline H5 apps
// (appId -> version, folder, entry page), of the apps the offline json lists and of the packages
// downloaded from the update server but not yet installed. Filled by MPNebula.loadOfflineNebula and
// H5AppUpdates; read by pages, MPNebula.update*/installApp and H5AppProvider. An app is never
// replaced by an older version.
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
    private static final Map<String, App> downloaded = new ConcurrentHashMap<>();

    private H5AppInstalls() {
    }

    public static void clear() {
        installed.clear();
        listed.clear();
        downloaded.clear();
    }

    public static void list(String appId) {
        listed.add(appId);
    }

    /** Records app as installed unless a newer version of it is; false then. */
    public static synchronized boolean put(App app) {
        App old = installed.get(app.appId);
        if (old != null && compareVersions(old.version, app.version) > 0) {
            return false;
        }
        installed.put(app.appId, app);
        return true;
    }

    public static Set<String> listed() {
        return listed;
    }

    /** A package downloaded and not yet installed; its dir is where it installs. */
    public static void putDownloaded(App app) {
        downloaded.put(app.appId, app);
    }

    public static App getDownloaded(String appId) {
        return downloaded.get(appId);
    }

    public static void removeDownloaded(App app) {
        downloaded.remove(app.appId, app);
    }

    /** Dotted versions compared part by part as numbers ("1.0.0.10" > "1.0.0.9"); null is the oldest. */
    public static int compareVersions(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? Long.parseLong(x[i]) : 0;
            long q = i < y.length ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return Long.compare(p, q);
            }
        }
        return 0;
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
