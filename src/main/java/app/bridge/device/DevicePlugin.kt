/*
 * Exposes Bluetooth and MIDI device operations to the H5 web container: onPrepare registers the
 * nine action names, and handleEvent picks a branch by the action string and answers through the
 * bridge context. MIDI requests go to MidiDeviceManager. Classic Bluetooth requests get a profile
 * proxy through requestProfile and hand it to a function object such as ConnectDeviceFunction. A
 * scan starts only after a PermissionX request whose PermissionResultListener clears
 * discoveredDevices and sets isScanning on this plugin. The connect branches look devices up in
 * that list by MAC, so a scan has to run before they can find anything.
 */
package app.bridge.device

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.IntentFilter
import android.media.midi.MidiDeviceInfo
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import app.midi2.DeviceOpenedForwarder
import app.midi2.MidiDeviceManager
import cn.taldetia.midi.jsapi.ConnectBluetoothReceiver
import cn.taldetia.midi.jsapi.DisconnectBluetoothReceiver
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.alipay.mobile.h5container.api.H5BridgeContext
import com.alipay.mobile.h5container.api.H5Event
import com.alipay.mobile.h5container.api.H5EventFilter
import com.alipay.mobile.h5container.api.H5SimplePlugin
import com.permissionx.guolindev.PermissionX

class DevicePlugin : H5SimplePlugin() {
    companion object {
        /**
         * Holds the same nine action names that onPrepare registers and that the branches of
         * handleEvent match on.
         */
        val SUPPORTED_ACTIONS = arrayOf(
            "device.listMidiDevice",
            "device.getConnectedBluetooth",
            "device.scanBleMidiDevice",
            "device.connectBleMidiDevice",
            "device.connectMidiDevice",
            "device.connectBluetooth",
            "device.disconnectBluetooth",
            "device.disconnectMidiDevice",
            "device.getMidiDeviceStatus"
        )
        /**
         * Builds one JSON object per device, in list order, holding its name, Bluetooth device
         * type, address and major device class; an empty list gives an empty array.
         */
        @JvmStatic
        fun toDeviceJsonArray(plugin: DevicePlugin, devices: List<BluetoothDevice>) = JSONArray().also { jsonArray ->
            devices.forEach { device ->
                val json = JSONObject()
                json["name"] = device.name
                json["type"] = device.type
                json["address"] = device.address
                json["major"] = device.bluetoothClass.majorDeviceClass
                jsonArray.add(json)
            }
        }
    }

    /**
     * Set true by PermissionResultListener when a scan starts; while it is true, a new scan
     * request returns without clearing discoveredDevices or starting another scan.
     */
    @JvmField var isScanning = false

    /**
     * Devices from the current or last scan; connectBleMidiDevice and connectBluetooth search it
     * by address, so a MAC that was not seen in a scan is never connected there.
     */
    @JvmField var discoveredDevices: MutableList<BluetoothDevice> = ArrayList()

    /**
     * The system BluetoothManager is fetched on the first call to getBluetoothManager and reused
     * after that.
     */
    val bluetoothManagerLazy = lazy(BluetoothManagerLoader)

    fun getBluetoothManager() = bluetoothManagerLazy.value

    /**
     * Handles one action per call and returns true on every path that completes, including the
     * early returns; an action with no matching branch also returns true and sends nothing.
     */
    @SuppressLint("MissingPermission")
    override fun handleEvent(event: H5Event, bridgeContext: H5BridgeContext?): Boolean {
        when (event.action) {
            "device.listMidiDevice" -> MidiDeviceManager.listDevices()?.let { list ->
                bridgeContext?.sendBridgeResult(JSONObject().also {
                    // success is true whenever listDevices returns a list, even below API 23,
                    // where the devices field is left out.
                    it["success"] = true
                    if (SDK_INT >= VERSION_CODES.M) {
                        it["devices"] = JSONArray().also { jsonArray ->
                            list.forEach { device ->
                                val deviceJson = JSONObject()
                                deviceJson["id"] = device.id
                                deviceJson["type"] = device.type
                                // Every non-null entry of the device's properties Bundle is copied
                                // under its own key, so a property called name becomes a name
                                // field next to id and type.
                                device.properties.keySet().forEach { key ->
                                    device.properties[key]?.let { value ->
                                        deviceJson[key] = value
                                    }
                                }
                                jsonArray.add(deviceJson)
                            }
                        }
                    }
                })
            } ?: bridgeContext?.sendBridgeResult("success", false)
            "device.getConnectedBluetooth" -> {
                // The optional type parameter picks the profile, defaulting to A2DP;
                // ProfileListener hands the connected proxy to ListConnectedDevicesFunction.
                val profileType = if (event.param.containsKey("type")) {
                    event.param.getIntValue("type")
                } else {
                    BluetoothProfile.A2DP
                }
                requestProfile(bridgeContext?.activity, profileType, ListConnectedDevicesFunction(this, bridgeContext))
            }
            "device.scanBleMidiDevice" -> {
                val activity = bridgeContext?.activity as FragmentActivity
                // Only if all four Bluetooth and location permissions are granted does the result
                // listener go on toward starting a scan.
                val permissions = HashSet(
                    arrayListOf(
                        Manifest.permission.BLUETOOTH,
                        Manifest.permission.BLUETOOTH_ADMIN,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    )
                )
                val permissionsWontRequest = HashSet<String>()
                var requireBackgroundLocation = false
                // Background location has to be requested on its own from API 30 and cannot be requested below API 29
                if (permissions.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                    val targetSdkVersion = activity.applicationInfo.targetSdkVersion
                    if (SDK_INT >= VERSION_CODES.R && targetSdkVersion >= VERSION_CODES.R) {
                        permissions.remove(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                        requireBackgroundLocation = true
                    } else if (SDK_INT < VERSION_CODES.Q) {
                        permissions.remove(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                        permissionsWontRequest.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    }
                }
                // PermissionX shows PermissionRequiredDialog when a reason should be explained and
                // ManualPermissionDialog when the user has to go to settings; the outcome goes to
                // PermissionResultListener.
                PermissionX.init(activity).permissions(permissions.toList()).also { p ->
                    p.onExplainRequestReason(PermissionRequiredDialog.INSTANCE)
                    p.onForwardToSettings(ManualPermissionDialog.INSTANCE)
                    p.request(PermissionResultListener(activity, this, bridgeContext));
                }
            }
            "device.connectBleMidiDevice" -> {
                val mac = event.param.getString("mac")
                // If the bridge has no activity or no discovered device has this MAC, this branch
                // sends no result.
                val device = discoveredDevices.find { it.address == mac }
                if (bridgeContext?.activity != null && device != null) {
                    val listener = H5OpenDeviceCallback(
                        device,
                        bridgeContext
                    )
                    // Open ports are closed before the new Bluetooth MIDI device is opened; the
                    // open result goes through DeviceOpenedForwarder to H5OpenDeviceCallback, with
                    // a Handler on the main looper.
                    if (MidiDeviceManager.supportsMidi && SDK_INT >= VERSION_CODES.M) {
                        MidiDeviceManager.closePorts()
                        MidiDeviceManager.manager?.openBluetoothDevice(
                            device,
                            DeviceOpenedForwarder(listener),
                            Handler(Looper.getMainLooper())
                        )
                    }
                }
            }
            "device.connectMidiDevice" -> {
                // A missing "index" reads as 0. An index outside the device list answers
                // success false.
                val index = event.param.getIntValue("index")
                MidiDeviceManager.listDevices()?.let {
                    // Below API 23 every index answers success false, even one inside the list.
                    if (index in it.indices && SDK_INT >= VERSION_CODES.M) {
                        MidiDeviceManager.openDevice(it[index], OpenDeviceSuccessCallback(index, bridgeContext))
                    } else bridgeContext?.sendBridgeResult("success", false)
                } ?: bridgeContext?.sendBridgeResult("success", false)
            }
            "device.connectBluetooth" -> {
                val activity = bridgeContext?.activity
                val profileType = if (event.param.containsKey("type")) {
                    event.param.getIntValue("type")
                } else {
                    BluetoothProfile.A2DP
                }
                val mac = event.param.getString("mac")
                // With no scan results, the call returns true without sending any bridge result.
                if (discoveredDevices.isEmpty()) {
                    return true
                }
                val device = discoveredDevices.find { it.address == mac }
                try {
                    if (activity != null) {
                        // The ACL_CONNECTED receiver is registered before bonding or connecting,
                        // so the connection broadcast that follows can reach it.
                        val connectBluetoothReceiver = ConnectBluetoothReceiver(bridgeContext, activity)
                        val filter = IntentFilter()
                        filter.addAction("android.bluetooth.device.action.ACL_CONNECTED")
                        activity.registerReceiver(connectBluetoothReceiver, filter)
                    }
                    // An unbonded device is only asked to bond and the call ends, so connecting
                    // needs a second call once bonding is done; a device still bonding, or a MAC
                    // that is not found, gets no further action.
                    if (device != null && device.bondState == BluetoothDevice.BOND_NONE) {
                        device.createBond()
                        return true
                    }
                    if (device != null && device.bondState == BluetoothDevice.BOND_BONDED) {
                        // A bonded device is connected through the proxy of the requested profile,
                        // which is A2DP unless type is given.
                        requestProfile(activity, profileType, ConnectDeviceFunction(device))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            "device.disconnectBluetooth" -> {
                // Without a mac parameter nothing is registered, requested or sent.
                if (event.param.containsKey("mac")) {
                    val mac = event.param.getString("mac")
                    val activity = bridgeContext?.activity
                    // The ACL_DISCONNECTED receiver is registered before the disconnect is
                    // requested, so the resulting broadcast can reach it.
                    activity?.registerReceiver(
                        DisconnectBluetoothReceiver(
                            bridgeContext,
                            activity
                        ), IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                    )
                    val profileType = if (event.param.containsKey("type")) event.param.getIntValue("type") else BluetoothProfile.A2DP
                    // Unlike connectBluetooth, this branch does not look the MAC up in
                    // discoveredDevices; DisconnectDeviceFunction receives it as given.
                    requestProfile(activity, profileType, DisconnectDeviceFunction(mac))
                }
            }
            "device.disconnectMidiDevice" -> {
                // Closes the open MIDI ports and reports success without checking whether a device
                // was open.
                MidiDeviceManager.closePorts();
                bridgeContext?.sendSuccess();
            }
            "device.getMidiDeviceStatus" -> {
                val isConnected = MidiDeviceManager.isDeviceOpen;
                bridgeContext?.sendBridgeResult(JSONObject().also { json ->
                    json["isConnected"] = isConnected
                    if (isConnected) {
                        // The type falls back to 0 when MIDI is unsupported, the API is below 23,
                        // or there is no current device info. For example, an open device on API
                        // 22 reports type 0 with no name or mac.
                        val deviceType = (if (MidiDeviceManager.supportsMidi && SDK_INT >= VERSION_CODES.M) {
                            MidiDeviceManager.currentDevice?.info?.type
                        } else {
                            null
                        } ?: 0)
                        json["type"] = deviceType
                        if (SDK_INT >= VERSION_CODES.M) {
                            MidiDeviceManager.currentDevice?.info?.apply {
                                json["name"] = properties["name"]
                                // For a Bluetooth MIDI device the bluetooth_device property holds
                                // the BluetoothDevice, and its address is reported as mac.
                                if (deviceType == MidiDeviceInfo.TYPE_BLUETOOTH) {
                                    json["mac"] = (properties["bluetooth_device"] as BluetoothDevice).address
                                }
                            }
                        }
                    }
                })

            }

        }
        return true
    }

    /**
     * getProfileProxy connects asynchronously; once the service connects, ProfileListener calls f
     * with the requested type and the proxy.
     */
    fun requestProfile(context: Context?, type: Int, f: (Int, BluetoothProfile) -> Unit) {
        getBluetoothManager().adapter.getProfileProxy(context, ProfileListener(f, type), type)
    }

    /**
     * These registrations must match SUPPORTED_ACTIONS.
     */
    override fun onPrepare(filter: H5EventFilter) {
        filter.addAction("device.listMidiDevice")
        filter.addAction("device.getConnectedBluetooth")
        filter.addAction("device.scanBleMidiDevice")
        filter.addAction("device.connectBleMidiDevice")
        filter.addAction("device.connectMidiDevice")
        filter.addAction("device.connectBluetooth")
        filter.addAction("device.disconnectBluetooth")
        filter.addAction("device.disconnectMidiDevice")
        filter.addAction("device.getMidiDeviceStatus")
    }
}
