// Stand-in for mPaaS Nebula adapter (not served): the container's entry calls, done plainly here.
//
// Plugins: registerH5Plugin keeps (class name, bundle, scope, actions) in registration order; each
// page built by getH5ViewAsync creates one instance of every registered class (no-arg constructor)
// and routes calls by the actions the instance adds in onPrepare. Every scope is served per page.
//
// Offline packages: loadOfflineNebula(jsonAsset, infos...) reads the json asset, which lists apps as
//   {"data":[{"app_id":"00000001","version":"1.0.0.0","main_url":"/www/index.html",
//             "name":"...","package_url":"..."}]}
// ("main_url" is the entry page inside the package, "/index.html" when absent; "name" is read by
// nothing here, "package_url" only in the update server's list). Each MPNebulaOfflineInfo(assetPath, appId, version) whose
// app_id and version the json lists is a zip file in the assets (e.g. offline/00000001_1.0.0.0.amr);
// its entries are unzipped as they are into files/nebulaInstallApps/<appId>/<version>/ (skipped when
// the entry page is already there) and the app is recorded as installed. A page for that appId loads
// file://.../nebulaInstallApps/<appId>/<version>/<main_url>.
// Packages are not signature-checked: enableAppVerification only keeps the key.
// Updates: with an update server set (H5AppUpdates, system property "nebula.update.server"),
// updateApp (the apps asked for) and updateAllApp (the apps the offline json lists) download, on a
// worker thread, each listed version newer than the installed one, then call back (success when the
// server answered for every app; changed when something was downloaded); installApp installs what was downloaded. Without one they answer from what is
// installed (success when every app asked for is installed, changed false).
package com.mpaas.nebula.adapter.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5PageReadyListener;
import com.alipay.mobile.nebula.callback.H5AppInstallCallback;
import com.alipay.mobile.nebula.util.H5ZipUtil;
import com.alipay.mobile.nebulacore.appcenter.H5AppInstalls;
import com.alipay.mobile.nebulacore.appcenter.H5AppUpdates;
import com.alipay.mobile.nebulacore.core.H5PageImpl;
import com.alipay.mobile.nebulacore.env.H5Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MPNebula {

    private static final String TAG = "MPNebula";

    /** One registerH5Plugin call. */
    public static final class PluginRegistration {
        public final String className;
        public final String bundleName;
        public final String scope;
        public final String[] actions;

        PluginRegistration(String className, String bundleName, String scope, String[] actions) {
            this.className = className;
            this.bundleName = bundleName;
            this.scope = scope;
            this.actions = actions;
        }
    }

    private static final List<PluginRegistration> plugins = new CopyOnWriteArrayList<>();
    private static volatile String appVerificationKey;

    public static void registerH5Plugin(String className, String bundleName, String scope, String[] actions) {
        plugins.add(new PluginRegistration(className, bundleName, scope, actions));
    }

    /** A new process starts with no registrations. */
    public static void clearRegistrations() {
        plugins.clear();
    }

    /** Host side: the registrations, in order. */
    public static List<PluginRegistration> getRegisteredPlugins() {
        return new ArrayList<>(plugins);
    }

    public static void enableAppVerification(String publicKey) {
        appVerificationKey = publicKey;
        Log.i(TAG, "app verification key kept (packages are not signature-checked by this stand-in)");
    }

    /** Builds the page for params (appId, url, ...) and hands it to listener on the main thread. */
    public static void getH5ViewAsync(final Activity activity, final Bundle params, final H5PageReadyListener listener) {
        H5Environment.attach(activity);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.getH5Page(new H5PageImpl(activity, params));
            }
        });
    }

    public static void loadOfflineNebula(String jsonAssetName, MPNebulaOfflineInfo... infos) {
        Context ctx = H5Environment.getContext();
        if (ctx == null) {
            Log.e(TAG, "loadOfflineNebula: no context (QuinoxlessFramework.setup not called)");
            return;
        }
        JSONArray apps;
        try (InputStream in = ctx.getAssets().open(jsonAssetName)) {
            JSONObject root = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            apps = root != null ? root.getJSONArray("data") : null;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "loadOfflineNebula: cannot read " + jsonAssetName, e);
            return;
        }
        if (apps == null) {
            Log.e(TAG, "loadOfflineNebula: " + jsonAssetName + " has no \"data\" list");
            return;
        }
        for (int i = 0; i < apps.size(); i++) {
            H5AppInstalls.list(apps.getJSONObject(i).getString("app_id"));
        }
        for (MPNebulaOfflineInfo info : infos) {
            JSONObject app = null;
            for (int i = 0; i < apps.size(); i++) {
                JSONObject a = apps.getJSONObject(i);
                if (info.appId.equals(a.getString("app_id")) && info.version.equals(a.getString("version"))) {
                    app = a;
                }
            }
            if (app == null) {
                Log.w(TAG, "loadOfflineNebula: " + info.appId + " " + info.version + " is not listed in " + jsonAssetName);
                continue;
            }
            String mainUrl = app.getString("main_url") != null ? app.getString("main_url") : "/index.html";
            File dir = new File(ctx.getFilesDir(), "nebulaInstallApps/" + info.appId + "/" + info.version);
            H5AppInstalls.App installed = new H5AppInstalls.App(info.appId, info.version, dir, mainUrl);
            File entry = new File(dir, mainUrl);
            if (!entry.exists()) {
                boolean ok;
                try (InputStream in = ctx.getAssets().open(info.offlinePackagePath)) {
                    ok = H5ZipUtil.unZip(in, dir.getPath());
                } catch (IOException e) {
                    Log.e(TAG, "loadOfflineNebula: cannot open " + info.offlinePackagePath, e);
                    ok = false;
                }
                if (!ok || !entry.exists()) {
                    Log.e(TAG, "loadOfflineNebula: " + info.offlinePackagePath + " gave no " + mainUrl);
                    continue;
                }
            }
            if (H5AppInstalls.put(installed)) {
                Log.i(TAG, "installed " + info.appId + " " + info.version + " in " + dir);
            }
        }
    }

    /** apps: appId -> version ("*" for any). */
    public static void updateApp(Map<String, String> apps, MpaasNebulaUpdateCallback callback, boolean force) {
        update(new LinkedHashMap<>(apps), callback, "updateApp " + apps);
    }

    public static void updateAllApp(MpaasNebulaUpdateCallback callback, boolean force) {
        Map<String, String> apps = new LinkedHashMap<>();
        for (String appId : H5AppInstalls.listed()) {
            apps.put(appId, "*");
        }
        update(apps, callback, "updateAllApp");
    }

    private static void update(final Map<String, String> apps, final MpaasNebulaUpdateCallback callback, final String what) {
        if (H5AppUpdates.server() == null) {
            boolean success = !apps.isEmpty();
            for (Map.Entry<String, String> app : apps.entrySet()) {
                success &= H5AppInstalls.isInstalled(app.getKey(), app.getValue());
            }
            Log.i(TAG, what + " success=" + success + " (no update server)");
            if (callback != null) {
                callback.onResult(success, false);
            }
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = true;
                boolean changed = false;
                for (Map.Entry<String, String> app : apps.entrySet()) {
                    try {
                        changed |= H5AppUpdates.update(app.getKey(), app.getValue());
                    } catch (IOException | RuntimeException e) {
                        Log.e(TAG, what + ": " + app.getKey() + " from " + H5AppUpdates.server(), e);
                        success = false;
                    }
                }
                Log.i(TAG, what + " success=" + success + " changed=" + changed);
                if (callback != null) {
                    callback.onResult(success, changed);
                }
            }
        }, "nebula-update").start();
    }

    public static void installApp(String appId, H5AppInstallCallback callback) {
        boolean success = H5AppUpdates.install(appId, null);
        Log.i(TAG, "installApp " + appId + " success=" + success);
        if (callback != null) {
            callback.onResult(success, false);
        }
    }
}
