/*
 * A one-shot broadcast receiver: when a Bluetooth ACL connection is reported, it sends a success
 * result over the H5 bridge and then unregisters itself from the activity, so later broadcasts are
 * ignored.
 */
package cn.taldetia.midi.jsapi

import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.alipay.mobile.h5container.api.H5BridgeContext

class ConnectBluetoothReceiver(
    private val bridgeContext: H5BridgeContext?,
    private val activity: Activity?
) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent) {
        if (intent.action == BluetoothDevice.ACTION_ACL_CONNECTED) {
            bridgeContext?.sendBridgeResult("success", true)
            activity?.unregisterReceiver(this)
        }
    }
}
