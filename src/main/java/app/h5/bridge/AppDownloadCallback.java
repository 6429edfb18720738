/*
 * Relays one app download's progress and outcome to an H5 page, then installs the finished
 * package. Progress and failure are reported only while a bridge context is present. onFinish
 * hands off to installer.appProvider with an AppInstallCallback, which sends the final install
 * result on the same context.
 */
package app.h5.bridge;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.nebula.appcenter.download.H5DownloadCallback;
import com.alipay.mobile.nebula.appcenter.download.H5DownloadRequest;

import app.strings.StringHelper;

public final class AppDownloadCallback extends H5DownloadCallback {

    public final AppInstallPlugin installer;

    public final String appId;

    public final String filePath;

    public final H5BridgeContext bridgeContext;

    public AppDownloadCallback(
        AppInstallPlugin installer,
        String appId,
        String filePath,
        H5BridgeContext bridgeContext
    ) {
        this.installer = installer;
        this.appId = appId;
        this.filePath = filePath;
        this.bridgeContext = bridgeContext;
    }

    /**
     * Sent with the callback kept, so each progress tick and the later install result can still
     * reach the page. For example, appId "a" with progress 40 sends
     * {"event":"progress","appId":"a","progress":40}.
     */
    @Override public void onProgress(
        H5DownloadRequest request,
        int progress
    ) {
        H5BridgeContext bc = bridgeContext;
        if (bc == null) {
            return;
        }
        JSONObject data = StringHelper.newJsonPair(
            "event", "progress"
        );
        data.put("appId", appId);
        data.put("progress", progress);
        bc.sendBridgeResultWithCallbackKept(data);
    }

    @Override public void onFailed(
        H5DownloadRequest request,
        int statusCode,
        String msg
    ) {
        H5BridgeContext bc = bridgeContext;
        if (bc == null) {
            return;
        }
        // statusCode and msg are dropped, so the page only sees success=false.
        bc.sendBridgeResult("success", false);
    }

    @Override public void onFinish(
        H5DownloadRequest request,
        String oldVersion
    ) {
        // installer must be non-null here, while bridgeContext may be null. filePath goes to
        // AppInstallCallback, so install logs show the path.
        installer.appProvider.installApp(
            appId,
            request.getVersion(),
            new AppInstallCallback(
                appId,
                filePath,
                bridgeContext
            )
        );
    }
}
