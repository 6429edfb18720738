/*
 * Replies to the page with the devices currently connected on a Bluetooth profile proxy, formatted
 * by DevicePlugin.toDeviceJsonArray under the key "list". Unlike the scan updates, the reply goes
 * through sendBridgeResult rather than the callback-kept variant.
 */
package app.bridge.device;

import android.bluetooth.BluetoothProfile;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class ListConnectedDevicesFunction extends Lambda<Unit> implements Function2<Integer, BluetoothProfile, Unit> {
    public final DevicePlugin owner;
    public final H5BridgeContext bridgeContext;

    public ListConnectedDevicesFunction(DevicePlugin owner, H5BridgeContext bridgeContext) {
        super(2);
        this.owner = owner;
        this.bridgeContext = bridgeContext;
    }

    @Override
    public Unit invoke(Integer profile, BluetoothProfile proxy) {
        List devices;
        // A missing proxy or a null connected list falls back to an empty list, so the page still
        // gets a reply, with "list" empty.
        if (proxy == null || (devices = proxy.getConnectedDevices()) == null) {
            devices = CollectionsKt.emptyList();
        }
        if (bridgeContext != null) {
            JSONObject object = new JSONObject();
            object.put("list", DevicePlugin.toDeviceJsonArray(owner, devices));
            bridgeContext.sendBridgeResult(object);
        }
        return Unit.INSTANCE;
    }

}
