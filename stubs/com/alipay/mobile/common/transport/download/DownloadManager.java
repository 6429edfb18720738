// Stand-in for mPaaS transport (not served): downloads a request's url to its path over HTTP on a
// worker thread, reporting progress; a wifi-only request fails unless the active network is wifi.
package com.alipay.mobile.common.transport.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class DownloadManager {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private final Context context;

    public DownloadManager(Context context) {
        this.context = context;
    }

    public Future<?> addDownload(DownloadRequest request) {
        return EXECUTOR.submit(() -> {
            download(request);
            return null;
        });
    }

    private void download(DownloadRequest request) throws IOException {
        if (request.onlyWifi) {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (info == null || info.getType() != ConnectivityManager.TYPE_WIFI) {
                throw new IOException("wifi only: " + request.url);
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + ": " + request.url);
            }
            long total = connection.getContentLengthLong();
            File target = new File(request.path);
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (request.callback != null && total > 0) {
                        request.callback.onProgressUpdate(request, done * 100.0 / total);
                    }
                }
            }
        } finally {
            connection.disconnect();
        }
    }
}
