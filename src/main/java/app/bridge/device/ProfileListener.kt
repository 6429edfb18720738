/*
 * Turns a (type, proxy) function into a profile ServiceListener, passing the stored type on
 * connect and ignoring disconnects.
 */
package app.bridge.device

import android.bluetooth.BluetoothProfile

class ProfileListener(val callback: (Int, BluetoothProfile) -> Unit, val profileType: Int) : BluetoothProfile.ServiceListener {
    override fun onServiceDisconnected(profile: Int) {
    }

    override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
        callback(profileType, proxy)
    }
}
