/*
 * Gathers Bluetooth devices found during a scan into the plugin's shared discoveredDevices list
 * and pushes the whole list to the page after each new entry. Scan callbacks call handleDevice
 * directly, while invoke lets the same object serve as a one-argument function.
 */
package app.bridge.device;

import android.bluetooth.BluetoothDevice;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class DeviceFoundAction extends Lambda implements Function1 {
    public final DevicePlugin plugin;
    public final H5BridgeContext bridgeContext;

    public DeviceFoundAction(DevicePlugin plugin, H5BridgeContext bridgeContext) {
        super(1);
        this.plugin = plugin;
        this.bridgeContext = bridgeContext;
    }

    /**
     * Null devices, devices whose name is null or blank, and devices already in the list are
     * dropped without a message; duplicates are judged by contains, which for BluetoothDevice
     * compares addresses.
     */
    public final void handleDevice(BluetoothDevice device) {
        if (device == null) return;
        String name = device.getName();
        if (name == null || StringsKt.isBlank(name)) return; // ignore devices without a name
        if (plugin.discoveredDevices.contains(device)) return;  // ignore duplicates

        plugin.discoveredDevices.add(device);
        List<BluetoothDevice> list = plugin.discoveredDevices;
        if (bridgeContext != null) {
            JSONObject object = new JSONObject();
            object.put("list", DevicePlugin.toDeviceJsonArray(plugin, list));
            // The callback is kept open so each later discovery can post again; every message
            // carries the full list so far, e.g. the third device sends three entries.
            bridgeContext.sendBridgeResultWithCallbackKept(object);
        }
    }

    /**
     * Entry point for the one-argument function interface. It always returns Unit.INSTANCE.
     */
    @Override
    public Object invoke(Object device) {
        handleDevice((BluetoothDevice) device);
        return Unit.INSTANCE;
    }

}
