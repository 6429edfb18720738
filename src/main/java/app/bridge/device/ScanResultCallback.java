/*
 * Feeds BLE scanner results into DeviceFoundAction: each result's device goes to handleDevice,
 * which does the filtering and page updates. The plugin and bridge context given to the
 * constructor are not kept.
 */
package app.bridge.device;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import com.alipay.mobile.h5container.api.H5BridgeContext;

public final class ScanResultCallback extends ScanCallback {
    public final DeviceFoundAction deviceFoundAction;

    public ScanResultCallback(DevicePlugin plugin, DeviceFoundAction deviceFoundAction,
            H5BridgeContext bridgeContext) {
        super();
        this.deviceFoundAction = deviceFoundAction;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        // A null result is passed on as a null device, which handleDevice drops.
        deviceFoundAction.handleDevice(result != null ? result.getDevice() : null);
    }

}
