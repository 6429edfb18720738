/*
 * Reacts to any broadcast it receives without checking the action: it reports success over the H5
 * bridge once, then unregisters itself from the activity.
 */
package cn.taldetia.midi.jsapi

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.alipay.mobile.h5container.api.H5BridgeContext

class DisconnectBluetoothReceiver(
    private val bridgeContext: H5BridgeContext?,
    private val activity: Activity?
) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent) {
        bridgeContext?.sendBridgeResult("success", true)
        activity?.unregisterReceiver(this)
    }
}
