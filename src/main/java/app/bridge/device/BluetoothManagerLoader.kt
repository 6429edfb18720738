/*
 * Supplies the system BluetoothManager from the app-wide context as a function object, so it can
 * be handed to lazy.
 */
package app.bridge.device

import android.bluetooth.BluetoothManager
import android.content.Context
import app.util.AppContext

object BluetoothManagerLoader : () -> BluetoothManager {
    override fun invoke() = AppContext.get().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
}
