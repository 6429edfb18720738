// Stand-in for mPaaS Nebula H5 container (not served): its client of the H5 package update server.
// The server is the base URL in the system property "nebula.update.server"; unset, there is none.
// It lists what it holds at <server>/h5_json.json, in the offline json's form plus "package_url"
// (relative to the server):
//   {"data":[{"app_id":"00000001","version":"1.0.0.1","main_url":"/www/index.html","package_url":"00000001_1.0.0.1.amr"}]}
// and a package is a zip like the offline ones. A listed version newer than the installed one is
// downloaded into files/nebulaDownloadApps/<appId>_<version>.amr; installing unzips it into
// files/nebulaInstallApps/<appId>/<version>/ and records it as installed.
package com.alipay.mobile.nebulacore.appcenter;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.nebula.util.H5ZipUtil;
import com.alipay.mobile.nebulacore.env.H5Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.IntConsumer;

public final class H5AppUpdates {

    public static final String SERVER_SETTING = "nebula.update.server";
    private static final String TAG = "H5AppUpdates";

    private H5AppUpdates() {
    }

    public static String server() {
        return System.getProperty(SERVER_SETTING);
    }

    /** The server's newest entry for appId, or the one of version; null when it holds none. */
    public static JSONObject listed(String appId, String version) throws IOException {
        JSONArray apps;
        try (InputStream in = open("h5_json.json")) {
            apps = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("data");
        }
        JSONObject found = null;
        for (int i = 0; apps != null && i < apps.size(); i++) {
            JSONObject app = apps.getJSONObject(i);
            String v = app.getString("version");
            boolean any = version == null || version.isEmpty() || "*".equals(version);
            if (appId.equals(app.getString("app_id")) && (any ? found == null
                    || H5AppInstalls.compareVersions(v, found.getString("version")) > 0 : version.equals(v))) {
                found = app;
            }
        }
        return found;
    }

    public static File packageFile(String appId, String version) {
        return new File(H5Environment.getContext().getFilesDir(), "nebulaDownloadApps/" + appId + "_" + version + ".amr");
    }

    /** Downloads the package of a listed entry, telling progress (percent) each time it grows. */
    public static synchronized H5AppInstalls.App download(JSONObject app, IntConsumer progress) throws IOException {
        String appId = app.getString("app_id");
        String version = app.getString("version");
        File file = packageFile(appId, version);
        file.getParentFile().mkdirs();
        HttpURLConnection connection = (HttpURLConnection) new URL(new URL(server()), app.getString("package_url")).openConnection();
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            long length = connection.getContentLengthLong();
            long done = 0;
            int told = -1;
            byte[] buffer = new byte[512];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                done += n;
                int percent = length > 0 ? (int) (done * 100 / length) : 0;
                if (progress != null && percent > told) {
                    progress.accept(told = percent);
                }
            }
        } finally {
            connection.disconnect();
        }
        Context ctx = H5Environment.getContext();
        String mainUrl = app.getString("main_url") != null ? app.getString("main_url") : "/index.html";
        H5AppInstalls.App downloaded = new H5AppInstalls.App(appId, version,
                new File(ctx.getFilesDir(), "nebulaInstallApps/" + appId + "/" + version), mainUrl);
        H5AppInstalls.putDownloaded(downloaded);
        Log.i(TAG, "downloaded " + appId + " " + version + " into " + file);
        return downloaded;
    }

    /** Downloads appId's newest listed package when it is newer than what is installed or downloaded; false if not. */
    public static synchronized boolean update(String appId, String version) throws IOException {
        JSONObject app = listed(appId, version);
        if (app == null) {
            return false;
        }
        H5AppInstalls.App installed = H5AppInstalls.get(appId);
        H5AppInstalls.App downloaded = H5AppInstalls.getDownloaded(appId);
        String newest = downloaded != null ? downloaded.version : installed != null ? installed.version : null;
        if (H5AppInstalls.compareVersions(app.getString("version"), newest) <= 0) {
            return false;
        }
        download(app, null);
        return true;
    }

    /** Installs the downloaded package of appId (of that version, unless version is null); true when it is then installed. */
    public static synchronized boolean install(String appId, String version) {
        H5AppInstalls.App app = H5AppInstalls.getDownloaded(appId);
        if (app != null && (version == null || version.equals(app.version))) {
            File entry = new File(app.dir, app.mainUrl);
            if (H5ZipUtil.unZip(packageFile(appId, app.version).getPath(), app.dir.getPath()) && entry.exists()) {
                H5AppInstalls.put(app);
                H5AppInstalls.removeDownloaded(app);
                Log.i(TAG, "installed " + appId + " " + app.version + " in " + app.dir);
            } else {
                Log.e(TAG, "package of " + appId + " " + app.version + " gave no " + app.mainUrl);
            }
        }
        return H5AppInstalls.isInstalled(appId, version);
    }

    private static InputStream open(String path) throws IOException {
        return new URL(new URL(server()), path).openStream();
    }
}
