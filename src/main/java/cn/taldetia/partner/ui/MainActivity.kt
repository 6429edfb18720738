/*
 * Hosts the H5 page and bridges USB MIDI to it. onCreate subscribes to EventBus and adds itself to
 * MidiDeviceManager.listeners, then loads H5 package 00000001 once storage permissions are
 * granted; onDestroy undoes both registrations and releases h5Page. Connect events list the
 * attached MIDI devices and either open the only one or show a chooser dialog, while disconnect
 * events close that dialog and tell the page connected=false. Incoming MIDI messages other than
 * SysEx, plus pause and resume, are forwarded to the web side.
 */
package cn.taldetia.partner.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.media.midi.MidiDeviceInfo
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.main.MainPageListener
import app.main.MidiDeviceChooser
import app.main.MidiOpenCallback
import app.main.WebDataSender
import app.midi.UsbMidiConnectEvent
import app.midi.UsbMidiDisconnectEvent
import app.midi2.MidiDeviceManager
import app.midi2.MidiDataListener as MidiReceiver
import cn.taldetia.partner.R
import com.alibaba.fastjson.JSONObject
import com.alipay.mobile.h5container.api.H5Event
import com.alipay.mobile.h5container.api.H5Page
import com.alipay.mobile.h5container.service.H5Service
import com.alipay.mobile.nebula.util.H5TaskUtils
import com.alipay.mobile.nebula.util.H5Utils
import com.device.midi.UsbMidiStatus
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.mpaas.nebula.adapter.api.MPNebula
import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.callback.ExplainReasonCallback
import com.permissionx.guolindev.callback.ForwardToSettingsCallback
import com.permissionx.guolindev.request.ExplainScope
import com.permissionx.guolindev.request.ForwardScope
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

/**
 * APP主界面，主要处理MIDI的连接以及相关生命周期
 */
class MainActivity : AppCompatActivity(), MidiReceiver {

    // H5包Page对象
    @JvmField var h5Page: H5Page? = null
    /**
     * Holds the chooser dialog so a later connect or disconnect event can cancel one that is still
     * open.
     */
    private var midiDialog: AlertDialog? = null

    /**
     * 当前位于栈顶的H5页面
     */
    val topH5Page: H5Page?
        get() = H5Utils.getExtServiceByInterface<H5Service>(H5Service::class.java.name)?.topH5Page

    /**
     * 通知H5页面USB MIDI设备状态
     */
    fun notifyUsbMidiChanged(connected: Boolean) {
        // 取得USB MIDI状态实例
        UsbMidiStatus.getInstance()!!
        // Payload sent under "usbMidiDeviceChange", e.g. {"connected":false} on disconnect.
        val params = JSONObject()
        params["connected"] = connected
        runOnUiThread(WebDataSender(this, "usbMidiDeviceChange", params))
    }

    /**
     * 定义EventBus的连接/断开事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onConnectUsbMidiDevice(event: UsbMidiConnectEvent) {
        // Logs the class name of the top task's activity, which may be null.
        Timber.d("MidiDevice connect: %s", H5TaskUtils.getTopTask().topActivity?.className)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Devices are listed again on each connect event; if the list is null, no branch of
            // the when below matches and nothing happens.
            val devices = MidiDeviceManager.listDevices()
            // Builds one label per device as manufacturer-product-serial; a missing property
            // prints as "null", e.g. "X-Y-null".
            val items = devices?.mapNotNull { info ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val properties = info.properties
                    val manufacturer = properties.getString(MidiDeviceInfo.PROPERTY_MANUFACTURER)
                    val product = properties.getString(MidiDeviceInfo.PROPERTY_PRODUCT)
                    val serial = properties.getString(MidiDeviceInfo.PROPERTY_SERIAL_NUMBER)
                    "$manufacturer-$product-$serial"
                } else {
                    null
                }
            }
            when {
                // 无MIDI设备可选
                devices?.isEmpty() == true -> UsbMidiStatus.getInstance()!!
                // 仅有一个MIDI设备可选，直接打开
                devices != null && items?.size == 1 -> {
                    try {
                        // Opens the only device directly; an exception is only logged, with
                        // nothing shown to the user.
                        MidiDeviceManager.openDevice(devices[0], MidiOpenCallback(this, devices))
                    } catch (e: Exception) {
                        Timber.e(e)
                    }
                }
                // 多个MIDI设备可选，展示列表
                devices != null && items != null -> {
                    // Cancels any earlier chooser before replacing it, so only one dialog is held
                    // at a time.
                    midiDialog?.cancel()
                    midiDialog = AlertDialog.Builder(this).apply {
                        setTitle("请选择USB MIDI设备")
                        // The user cannot dismiss it with back or an outside tap, but cancel()
                        // here or in onUnconnectUsbMidiDevice still closes it.
                        setCancelable(false)
                        // Item 0 is preselected; MidiDeviceChooser gets the same devices list the
                        // labels came from, so label i matches devices[i].
                        setSingleChoiceItems(items.toTypedArray(), 0, MidiDeviceChooser(this@MainActivity, devices))
                    }.show()
                }
            }
        } else {
            // Below API 23 no device listing is attempted; only a toast is shown.
            Toast.makeText(this, "请连接USB MIDI设备", Toast.LENGTH_SHORT).show()
        }
    }

    @SuppressLint("WrongConstant")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.navigationBarColor = Color.TRANSPARENT
        ImmersionBar.with(this)
            .statusBarDarkFont(true, 0.2f)
            .fitsSystemWindows(true)
            .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
            .init()

        // 订阅EventBus事件
        EventBus.getDefault().register(this)
        // Paired with the removal in onDestroy; without that removal this activity would stay in
        // the listener list after it is destroyed.
        MidiDeviceManager.listeners += this
        setContentView(R.layout.activity_main)
        // Storage permissions gate the H5 load: loadH5 runs only when every permission is granted
        // and savedInstanceState is null, so a recreated activity does not request the page again,
        // and a refusal shows only a toast.
        PermissionX.init(this)
            .permissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
            .onExplainRequestReason(PermissionRationaleCallback)
            .onForwardToSettings(PermissionSettingsCallback)
            .request { allGranted, grantedList, deniedList ->
                if (allGranted) {
                    // 无保存状态，表示是第一次创建Activity
                    if (savedInstanceState == null) loadH5()
                } else {
                    showToast("您已拒绝必要权限，将无法使用APP")
                }
            }
    }

    /**
     * 请求H5资源
     */
    private fun loadH5() {
        // 配置传参
        val start = Bundle().apply { putString("appId", "00000001") }
        // 获取H5包资源
        MPNebula.getH5ViewAsync(this, start, MainPageListener(this))
    }

    fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * 释放内部[h5Page]的资源，并取消EventBus订阅与MIDI监听
     */
    override fun onDestroy() {
        // Nulling h5Page after release makes the ?. calls in the other callbacks do nothing.
        h5Page?.onRelease()
        h5Page = null
        // Unregisters from EventBus, matching the register in onCreate.
        EventBus.getDefault().unregister(this)
        MidiDeviceManager.listeners -= this
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Sends a "pause" call event to the page; nothing is sent while h5Page is null.
        val event = H5Event.Builder().action("pause").type("call").build()
        h5Page?.bridge?.sendToWeb(event)
    }

    /**
     * Drops a message only when it has more than two bytes, starts with 0xF0 and ends with 0xF7:
     * F0 7E F7 is dropped, while F0 F7 or a note message such as 90 3C 64 is forwarded.
     */
    override fun onReceive(from: Int, data: ByteArray) {
        // 忽略系统独占消息(SysEx)
        if (data.size > 2 && data[0] == 0xf0.toByte() && data[data.size - 1] == 0xf7.toByte()) return
        runOnUiThread(WebDataSender(this, "receiveMidiData", JSONObject().apply {
            put("from", from)
            // Bytes become signed Ints, so 0x90 arrives in the JSON as -112 and 0x3C as 60.
            put("data", data.map { it.toInt() }.toTypedArray())
        }))
    }

    override fun onResume() {
        super.onResume()
        // Mirrors onPause with a "resume" call event.
        val event = H5Event.Builder().action("resume").type("call").build()
        h5Page?.bridge?.sendToWeb(event)
    }

    /**
     * 当点击返回键时，需要处理APP的返回逻辑
     */
    override fun onBackPressed() {
        // 如果H5包网页中能返回，就让H5包返回
        if (h5Page?.webView?.canGoBack() == true) {
            // Web history is consumed first, so back goes through the page's pages before leaving
            // it.
            h5Page?.webView?.goBack()
        } else {
            // 退到手机后台
            val intent = Intent(Intent.ACTION_MAIN)
            // Opening the home screen moves the app to the background instead of finishing this
            // activity, so the loaded page stays in place.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.addCategory(Intent.CATEGORY_HOME)
            startActivity(intent)
        }
    }

    /**
     * 定义EventBus的连接/断开事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUnconnectUsbMidiDevice(event: UsbMidiDisconnectEvent) {
        // Closes any open chooser, since the device list it showed no longer matches the attached
        // devices.
        midiDialog?.cancel()
        notifyUsbMidiChanged(false)
    }

    /**
     * 定义权限拒绝后再次申请前调用的回调
     */
    private object PermissionRationaleCallback : ExplainReasonCallback {
        override fun onExplainReason(scope: ExplainScope, permissions: MutableList<String>) {
            // Shows the rationale dialog with the denied permissions before they are requested
            // again.
            scope.showRequestReasonDialog(permissions, "以下权限必须授权", "确定", "取消")
        }
    }

    /**
     * 定义权限拒绝后重定向到设置前调用的回调
     */
    private object PermissionSettingsCallback : ForwardToSettingsCallback {
        override fun onForwardToSettings(scope: ForwardScope, permissions: MutableList<String>) {
            // Offers a jump to settings listing the permissions that can no longer be requested
            // through the dialog.
            scope.showForwardToSettingsDialog(permissions, "您需要手动允许设置中的必要权限", "设置", "取消")
        }
    }
}
