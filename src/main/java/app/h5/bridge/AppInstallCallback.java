/*
 * Logs the outcome of an app install and reports it to the page when a bridge context exists. With
 * no context it still logs but sends nothing.
 */
package app.h5.bridge;

import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.nebula.callback.H5AppInstallCallback;

import app.strings.StringHelper;

import timber.log.Timber;

public final class AppInstallCallback implements H5AppInstallCallback {

    public final String appId;

    /**
     * filePath appears only in the log line.
     */
    public final String filePath;

    public final H5BridgeContext bridgeContext;

    public AppInstallCallback(
        String appId,
        String filePath,
        H5BridgeContext bridgeContext
    ) {
        this.appId = appId;
        this.filePath = filePath;
        this.bridgeContext = bridgeContext;
    }

    @Override public final void onResult(
        boolean success,
        boolean isPatch
    ) {
        // Example: appId "x", filePath "y", success true, isPatch false logs "installApp[x-y]
        // success=[true] isPatch=[false]".
        String message = StringHelper.newBuilderWithString("installApp[").append(appId).append('-').append(filePath)
            .append("] success=[").append(success).append("] isPatch=[").append(isPatch).append(']')
            .toString();
        Timber.d(message, new Object[0]);
        // Success and failure are both final replies. Failure uses code -3 with a fixed message,
        // and isPatch shows only in the log.
        if (success) {
            H5BridgeContext bc = bridgeContext;
            if (bc != null) {
                bc.sendSuccess();
            }
        }
        else {
            H5BridgeContext bc = bridgeContext;
            if (bc != null) {
                bc.sendError(-3, "update fail, please checkAllApp");
            }
        }
    }
}
