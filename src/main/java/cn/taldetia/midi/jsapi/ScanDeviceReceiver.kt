/*
 * Forwards each Bluetooth ACTION_FOUND broadcast to the DeviceFoundAction callback, passing the
 * device read from EXTRA_DEVICE; broadcasts with other actions are ignored.
 */
package cn.taldetia.midi.jsapi

import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.bridge.device.DeviceFoundAction
import app.bridge.device.DevicePlugin
import com.alipay.mobile.h5container.api.H5BridgeContext

class ScanDeviceReceiver(
    devicePlugin: DevicePlugin,
    private val callback: DeviceFoundAction,
    bridgeContext: H5BridgeContext
) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == BluetoothDevice.ACTION_FOUND) {
            // The intent is already known to be non-null here, since a null intent fails the
            // action check; the device itself is null when EXTRA_DEVICE is absent, and the
            // callback still receives it.
            val device: BluetoothDevice? = if(intent != null)intent.getParcelableExtra(
                BluetoothDevice.EXTRA_DEVICE
            )else null
            callback.handleDevice(device)
        }
    }
}
