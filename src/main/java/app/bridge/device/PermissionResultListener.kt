/*
 * Receives the outcome of the PermissionX request made in DevicePlugin's scanBleMidiDevice branch
 * and starts a device scan when it is allowed. With every permission granted and Bluetooth
 * enabled, it starts a BLE scan and classic discovery together and registers ScanResultCallback
 * and ScanDeviceReceiver, both built with the same DeviceFoundAction. It then posts
 * StopScanRunnable to the main looper to run after 5000 ms. The plugin's isScanning flag and
 * discoveredDevices list are the state shared with DevicePlugin. Otherwise it shows a toast and,
 * when Bluetooth is off or missing, asks the system to enable it.
 */
package app.bridge.device

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import cn.taldetia.midi.jsapi.ScanDeviceReceiver
import com.alipay.mobile.h5container.api.H5BridgeContext
import com.permissionx.guolindev.callback.RequestCallback

class PermissionResultListener(val activity: FragmentActivity, val plugin: DevicePlugin, val bridgeContext: H5BridgeContext?) : RequestCallback {
    @SuppressLint("MissingPermission")
    override fun onResult(allGranted: Boolean, grantedPermissions: MutableList<String>, deniedPermissions: MutableList<String>) {
        if (allGranted) {
            // If there is no adapter or Bluetooth is off, the user is asked to turn it on.
            if (plugin.getBluetoothManager().adapter != null && plugin.getBluetoothManager().adapter.isEnabled) {
                val activity = bridgeContext?.activity as FragmentActivity;
                val deviceFoundAction = DeviceFoundAction(plugin, bridgeContext);
                // If a scan is already running, the call returns before the list is cleared, so
                // earlier results are kept and no second scan or timer starts.
                if (plugin.isScanning) return
                plugin.discoveredDevices.clear()
                plugin.isScanning = true;
                val scanDeviceReceiver = ScanDeviceReceiver(plugin, deviceFoundAction, bridgeContext)
                val scanCallback = ScanResultCallback(plugin, deviceFoundAction, bridgeContext)
                plugin.getBluetoothManager().adapter.bluetoothLeScanner.startScan(scanCallback)
                plugin.getBluetoothManager().adapter.startDiscovery()
                activity.registerReceiver(scanDeviceReceiver, IntentFilter(BluetoothDevice.ACTION_FOUND))
                // Ends the scan after five seconds
                Handler(Looper.getMainLooper()).postDelayed(
                    StopScanRunnable(activity, scanCallback, scanDeviceReceiver, plugin, deviceFoundAction, bridgeContext),
                    5000
                )
            } else {
                Toast.makeText(activity, "请打开蓝牙", Toast.LENGTH_SHORT).show()
                val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                activity.startActivityForResult(enableBtIntent, 0)
            }
        } else {
            Toast.makeText(activity, "您已拒绝必要权限，将无法使用APP", Toast.LENGTH_SHORT).show()
        }
    }
}
