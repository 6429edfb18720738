/*
 * Singleton that lists USB and Bluetooth MIDI devices and keeps at most one of them open, doing
 * real work only when the MIDI feature is present and the API level is at least 23. openDevice
 * first closes the ports of any earlier device. Once the system hands back the new device on the
 * main looper, it opens the device's input ports and also its output ports, each with a
 * DeviceReceiver connected. Each DeviceReceiver copies incoming messages and routes them. A SysEx
 * frame whose id matches goes once to that id's entry in listenersById, and other messages go to
 * every entry in listeners. currentDevice and both port lists are shared state that closePorts
 * releases and resets.
 */
package app.midi2

import android.content.Context
import android.content.pm.PackageManager
import android.media.midi.MidiDevice
import android.media.midi.MidiDeviceInfo
import android.media.midi.MidiInputPort
import android.media.midi.MidiManager
import android.media.midi.MidiOutputPort
import android.media.midi.MidiReceiver
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.log.Logger
import app.midi.MidiRouter
import app.util.AppContext

object MidiDeviceManager {
    /**
     * Evaluated once, when the object is first used. Every open and list path checks it before
     * touching the system service.
     */
    val supportsMidi: Boolean =
        AppContext.getContext().packageManager.hasSystemFeature(PackageManager.FEATURE_MIDI)

    /**
     * Below API 23 this yields null instead of asking for the MIDI service, so every use of
     * manager is null-safe.
     */
    private val managerLazy = lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) AppContext.getContext()
            .getSystemService(Context.MIDI_SERVICE) as MidiManager
        else null
    }

    private val deviceCallbackLazy = lazy { DeviceEventCallback() }

    /**
     * The device whose ports are held. closePorts closes it and sets it to null, and isDeviceOpen
     * and DeviceReceiver.deviceType read it.
     */
    var currentDevice: android.media.midi.MidiDevice? = null

    // MIDI 系统独有的监听方式
    var listeners: MutableList<MidiDataListener> = mutableListOf()

    // 指定id发音
    var listenersById: MutableMap<String, MidiDataListener> = mutableMapOf()

    var inputPorts = mutableListOf<MidiInputPort>()
    /**
     * Each output port is kept with the receiver connected to it, so closePorts can disconnect
     * that same receiver before closing the port.
     */
    var outputPorts = mutableListOf<Pair<MidiOutputPort, DeviceReceiver>>()

    /**
     * Runs on first access. managerLazy is already initialized above, so reading manager here
     * works.
     */
    init {
        if (supportsMidi && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            manager?.registerDeviceCallback(deviceCallbackLazy.value, null)
        } else {
            Log.d("MidiDeviceManager", "not support midi.")
        }
    }

    val manager: MidiManager?
        get() = managerLazy.value

    val isDeviceOpen: Boolean
        get() = (supportsMidi && currentDevice != null)

    // 所谓Input，就是把数据输入的意思
    fun openPorts(device: android.media.midi.MidiDevice) {
        // If ports is null or empty, it returns before currentDevice is set, so such a device is
        // never tracked or closed by closePorts.
        val portInfos = (device.info.ports ?: return).takeIf { it.isNotEmpty() } ?: return
        currentDevice = device

        // 所谓Input，就是把数据输入的意思
        if (supportsMidi && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            portInfos.filter { it.type == MidiDeviceInfo.PortInfo.TYPE_INPUT }
                .forEach {
                    val inputPort = device.openInputPort(it.portNumber)
                    inputPorts.add(inputPort)
                }
        }
        if (supportsMidi && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            portInfos.filter { it.type == MidiDeviceInfo.PortInfo.TYPE_OUTPUT }
                .forEach {
                    // 所谓output，就是接收数据的意思
                    val outputPort = device.openOutputPort(it.portNumber)
                    val deviceReceiver = DeviceReceiver(it.portNumber)
                    outputPort.connect(deviceReceiver)
                    outputPorts.add(Pair(outputPort, deviceReceiver))
                }
        }

    }

    fun closePorts() {
        // All-notes-off goes out through MidiRouter only while a device is tracked, and before any
        // port is closed.
        if (isDeviceOpen) MidiRouter.instance!!.allNotesOff()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            inputPorts.forEach {
                it.close()
            }
            outputPorts.forEach { (outputPort, deviceReceiver) ->
                outputPort.disconnect(deviceReceiver)
                outputPort.close()
            }
        }
        // The lists and currentDevice are reset on every API level, so a later openPorts starts
        // from empty state.
        inputPorts.clear()
        outputPorts.clear()
        currentDevice?.close()
        currentDevice = null
    }

    fun openDevice(
        deviceInfo: MidiDeviceInfo,
        listener: MidiManager.OnDeviceOpenedListener
    ) {
        if (!supportsMidi || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        // Releases the previous device before requesting the new one, so ports from only one
        // device are held.
        closePorts()

        // Runs on the main looper. Ports are opened before the caller's listener runs, and the
        // listener also receives null when opening fails.
        manager?.openDevice(deviceInfo, { device: android.media.midi.MidiDevice? ->
            if (device != null) {
                openPorts(device)
            }
            listener.onDeviceOpened(device)
        }, Handler(Looper.getMainLooper()))
    }

    fun listDevices(): MutableList<MidiDeviceInfo>? {
        if (!supportsMidi) return null
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return null

        // Returns null when manager is null. Otherwise it keeps only devices with at least one
        // non-empty manufacturer, product or serial string.
        return manager?.devices
            ?.filter { deviceInfo ->
                deviceInfo.type == MidiDeviceInfo.TYPE_USB
                        || deviceInfo.type == MidiDeviceInfo.TYPE_BLUETOOTH
            }?.filter { deviceInfo ->
                // 只保留有厂商、产品或序列号信息的设备
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return@filter false
                val p = deviceInfo.properties
                arrayOf(
                    p.getString(MidiDeviceInfo.PROPERTY_MANUFACTURER),
                    p.getString(MidiDeviceInfo.PROPERTY_PRODUCT),
                    p.getString(MidiDeviceInfo.PROPERTY_SERIAL_NUMBER)
                ).any { !it.isNullOrEmpty() }
            }?.toMutableList()
    }

    class DeviceReceiver(
        val portNumber: Int
    ) : MidiReceiver() {

        /**
         * Is 0 when no device is open.
         */
        val deviceType get() : Int = currentDevice?.info?.type ?: 0

        // 交给指定id的监听，用完即移除
        fun dispatchToListener(id: String, payload: ByteArray) {
            // Delivery is one-shot: the entry is removed after its first message.
            val listener = listenersById[id]
            if (listener != null) {
                listener.onReceive(deviceType, payload)
                listenersById.remove(id)
            }
        }

        override fun onSend(data: ByteArray?, offset: Int, count: Int, timestamp: Long) {
            data ?: return
            // Copies exactly count bytes starting at offset, so later indexing is relative to the
            // message.
            val message = data.copyOfRange(offset, offset + count)
            Logger.debug("MidiReceiver.send(%d)==size:%d==data:%s", portNumber, count, message.toList().map {
                // For a negative byte, toHexString gives sign-extended text such as ffffff90, and
                // only the last two digits are kept. A single digit is padded, so 5 becomes 05.
                var s = Integer.toHexString(it.toInt())
                if (s.length > 2) s = s.substring(s.length - 2)
                else if (s.length == 1) s = "0$s"
                s.uppercase()
            })

            // 指定id发音
            val isUniSysEx = message.size > 2 && message[0] == 0xF0.toByte() && message.last() == 0xF7.toByte()
            if (isUniSysEx) {
                // Bytes 1 to 4 form the first id. This needs more than 5 bytes, leaving at least
                // the F7 after it.
                val id = if (message.size > 5) message.copyOfRange(1, 5).toListenerId() else null

                if (id != null && id in listenersById) {
                    // The payload runs from index 5 up to, but not including, the trailing F7. In
                    // an 8-byte frame that is indices 5 and 6.
                    val payload = message.copyOfRange(5, message.lastIndex)
                    dispatchToListener(id, payload)
                } else {

                    // With no ids registered, the whole frame, F0 and F7 included, goes to every
                    // general listener.
                    if (listenersById.isEmpty()) {
                        // 直接按照默认的Session发音
                        listeners.forEach { it -> it.onReceive(deviceType, message) }
                    } else {
                        // 使用检索session的发音
                        val sessionId = if (message.size > 11) message.copyOfRange(1, 11).toListenerId() else null
                        if (sessionId != null && sessionId in listenersById) {
                            val payload = message.copyOfRange(11, message.lastIndex)
                            dispatchToListener(sessionId, payload)
                        } else {
                            // An unmatched frame is only logged here. It is not passed to the
                            // general listeners.
                            Logger.error("没有找到监听[%s]", sessionId)
                        }
                    }
                }
                // SysEx frames never reach the broadcast below, even when unmatched.
                return
            }

            // 非SysEx消息交给所有监听
            listeners.forEach { it -> it.onReceive(deviceType, message) }
        }


    }
}
