// Stand-in for the Qiniu Android SDK (com.qiniu:qiniu-android-sdk, not served here): a form upload (multipart fields
// token, key and file) to the upload host that the setting qiniu.upload.host names (for example
// http://127.0.0.1:8080); without the setting nothing is sent and the upload fails. The handler runs on
// the main thread.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class UploadManager {
    public static final String HOST_SETTING = "qiniu.upload.host";

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * options is never read here, unlike the Qiniu SDK, where it carries custom params, a MIME
     * type, and progress and cancel handlers.
     */
    public void put(String filePath, String key, String token, UpCompletionHandler handler, UploadOptions options) {
        new Thread(() -> {
            ResponseInfo info;
            JSONObject body = null;
            String host = System.getProperty(HOST_SETTING);
            File file = new File(filePath);
            if (host == null || host.isEmpty()) {
                info = new ResponseInfo(-1, "no upload host set (" + HOST_SETTING + ")");
            } else if (!file.isFile()) {
                info = new ResponseInfo(-3, "file not found: " + filePath);
            } else {
                RequestBody form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("token", token)
                        .addFormDataPart("key", key)
                        .addFormDataPart("file", file.getName(), RequestBody.create(file, MediaType.parse("application/octet-stream")))
                        .build();
                try (Response response = client.newCall(new Request.Builder().url(host).post(form).build()).execute()) {
                    String text = response.body() == null ? "" : response.body().string();
                    try {
                        body = text.isEmpty() ? null : new JSONObject(text);
                    } catch (JSONException e) {
                        body = null;
                    }
                    String error = response.isSuccessful() ? null
                            : body != null && body.has("error") ? body.optString("error") : response.message();
                    info = new ResponseInfo(response.code(), error);
                } catch (IOException e) {
                    info = new ResponseInfo(-1, e.toString());
                }
            }
            ResponseInfo result = info;
            JSONObject response = body;
            mainHandler.post(() -> handler.complete(key, result, response));
        }, "UploadManager").start();
    }
}
