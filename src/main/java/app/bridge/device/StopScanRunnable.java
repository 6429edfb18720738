/*
 * Ends a device scan: stops the BLE scan and classic discovery, unregisters the discovery
 * receiver, clears the plugin's scanning flag, then sends the page a final message on the UI
 * thread. It reads the same discoveredDevices list that DeviceFoundAction fills during the scan.
 */
package app.bridge.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import androidx.fragment.app.FragmentActivity;

import cn.taldetia.midi.jsapi.ScanDeviceReceiver;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;

import java.util.List;

public final class StopScanRunnable implements Runnable {
    public final FragmentActivity activity;
    public final ScanResultCallback scanCallback;
    public final ScanDeviceReceiver scanReceiver;
    public final DevicePlugin plugin;
    public final DeviceFoundAction deviceFoundAction;
    public final H5BridgeContext context;

    public StopScanRunnable(FragmentActivity activity, ScanResultCallback scanCallback,
            ScanDeviceReceiver scanReceiver, DevicePlugin plugin,
            DeviceFoundAction deviceFoundAction, H5BridgeContext context) {
        this.activity = activity;
        this.scanCallback = scanCallback;
        this.scanReceiver = scanReceiver;
        this.plugin = plugin;
        this.deviceFoundAction = deviceFoundAction;
        this.context = context;
    }

    @Override
    public final void run() {
        BluetoothAdapter adapter = plugin.getBluetoothManager().getAdapter();
        // stopScan matches by callback instance, so this must be the same ScanResultCallback
        // object the scan was started with.
        adapter.getBluetoothLeScanner().stopScan(scanCallback);
        plugin.getBluetoothManager().getAdapter().cancelDiscovery();
        // Unregistering a receiver that is no longer registered throws IllegalArgumentException,
        // so a second run fails here before isScanning is cleared.
        activity.unregisterReceiver(scanReceiver);
        // Reached only after all three shutdown calls return; an exception above leaves the flag
        // true.
        plugin.isScanning = false;
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                List<BluetoothDevice> list = plugin.discoveredDevices;
                JSONObject object = new JSONObject();
                // scanFinish true marks this as the last message, setting it apart from the
                // per-device updates, which carry only "list".
                object.put("scanFinish", Boolean.TRUE);
                object.put("list", DevicePlugin.toDeviceJsonArray(plugin, list));
                context.sendBridgeResult(object);
            }
        });
    }
}
