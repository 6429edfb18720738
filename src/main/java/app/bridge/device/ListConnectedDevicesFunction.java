package app.bridge.device;

import android.bluetooth.BluetoothProfile;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;

import java.util.List;

import k.q;
import k.t.n_2;
import k.x.b.p;

public final class ListConnectedDevicesFunction extends k.x.c.l_2 implements p {
    public final DevicePlugin owner;
    public final H5BridgeContext bridgeContext;

    public ListConnectedDevicesFunction(DevicePlugin owner, H5BridgeContext bridgeContext) {
        super(2);
        this.owner = owner;
        this.bridgeContext = bridgeContext;
    }

    @Override
    public Object invoke(Object profile, Object proxy) {
        BluetoothProfile bluetoothProfile = (BluetoothProfile) proxy;
        List devices;
        // A missing proxy and a null device list both fall back to the same list. This way the
        // page always gets a "list" field, even when the profile is unavailable.
        if (bluetoothProfile == null || (devices = bluetoothProfile.getConnectedDevices()) == null) {
            devices = n_2.a_3;
        }
        if (bridgeContext != null) {
            JSONObject object = new JSONObject();
            object.put("list", DevicePlugin.toDeviceJsonArray(owner, devices));
            // Replies once, without keeping the callback.
            bridgeContext.sendBridgeResult(object);
        }
        return q.a;
    }

}
