package audio.h5

import android.Manifest
import android.os.Build
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import app.h5.bridge.CacheFiles
import app.strings.StringHelper
import audio.RecordManager
import audio.log.Logger
import audio.recorder.RecordStatus.RecordState
import audio.recorder.listener.RecordResultListener
import audio.recorder.listener.RecordStateListener
import com.alibaba.fastjson.JSONObject
import com.alipay.mobile.h5container.api.H5BridgeContext
import com.alipay.mobile.h5container.api.H5Event
import com.alipay.mobile.h5container.api.H5EventFilter
import com.alipay.mobile.h5container.api.H5SimplePlugin
import com.zlw.main.recorderlib.recorder.RecordService
import permission.callback.PermissionCallback
import permission.callback.RationaleHandler
import permission.callback.SettingRationaleHandler
import permission.request.PermissionRequest
import permission.request.RationaleDialog
import permission.request.SettingDialog
import java.io.File

class AudioRecordPlugin : H5SimplePlugin(), RecordStateListener, RecordResultListener {
    /**
     * Reports to the page through the stored bridge context, and does nothing if no recording was
     * started from this plugin.
     */
    fun sendResult(status: String, value: Any? = null) {
        val result: JSONObject = StringHelper.newJsonPair("status", status)
        // Microseconds from the monotonic nanoTime clock, not wall time. For example,
        // 5_000_000_000 ns gives 5_000_000. Useful only for comparing the events against each
        // other.
        result["time"] = System.nanoTime().div(1000)

        // "finish" is the final reply: the callback is closed and the context cleared, so later
        // events are dropped until the next start. For "finish", value must be a String path.
        if (status == "finish") {
            result["path"] = value
            result["url"] = CacheFiles.buildLocalUrl(value as String)
            this.bridgeContext?.sendBridgeResult(result)
            this.bridgeContext = null
        } else {
            // Every other status keeps the callback open so that later events can reach the same
            // page call.
            this.bridgeContext?.sendBridgeResultWithCallbackKept(result)
        }
    }

    var bridgeContext: H5BridgeContext? = null

    override fun handleEvent(event: H5Event, context: H5BridgeContext): Boolean {
        when (event.action) {
            "audio.startRecord" -> {
                val activity = context.activity as? FragmentActivity
                val perms = arrayListOf(
                    Manifest.permission.RECORD_AUDIO
                )
                val perms2 = HashSet(perms)
                var hasBg = false
                val optPerms: MutableSet<String> = hashSetOf()
                val sdkInt = Build.VERSION.SDK_INT

                // Background location is split out of the normal permission set
                if (perms2.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                    if (sdkInt >= Build.VERSION_CODES.R && activity!!.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.R) {
                        perms2.remove(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                        hasBg = true
                    } else if (sdkInt < Build.VERSION_CODES.Q) {
                        perms2.remove(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                        optPerms.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    }
                }
                val request = PermissionRequest(activity, null, perms2, hasBg, optPerms)
                request.rationaleHandler = PermissionRationaleImpl
                request.settingRationaleHandler = SettingRationaleImpl
                request.request(object : PermissionCallback {
                    override fun onResult(
                        allGranted: Boolean,
                        grantedPermissions: List<String>,
                        deniedPermissions: List<String>,
                    ) {
                        if (allGranted) {
                            // The context is stored only after permission is granted. On denial
                            // the page gets a toast but no bridge reply.
                            bridgeContext = context
                            val manager = RecordManager.getInstance()
                            if (manager.application == null) {
                                Logger.error("a", "未进行初始化")
                            } else {
                                Logger.info("a", "start...")
                                RecordService.startRecording(manager.application)
                            }
                            // "start" is reported in both branches, including when the manager has
                            // no application.
                            sendResult("start")
                        } else {
                            Toast.makeText(
                                context.activity, "您已拒绝必要权限，将无法使用琴音分析识别",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                })

            }
            "audio.pauseRecord" -> {
                // No reply is sent here. "pause" arrives through onRecordStateChanged.
                RecordManager.getInstance().application?.let { RecordService.pauseRecording(it) }
            }
            "audio.stopRecord" -> {
                // No reply is sent here. "finish" arrives through onRecordResult with the file
                // path.
                RecordManager.getInstance().application?.let { RecordService.stopRecording(it) }
            }
            "audio.resumeRecord" -> {
                RecordManager.getInstance().application?.let { RecordService.resumeRecording(it) }
                // Resume is reported at once rather than through a state callback.
                this.sendResult("resume", null);
            }
        }
        // Returning true claims every registered action.
        return true
    }

    override fun onRelease() {
        RecordManager.getInstance().application?.let { RecordService.stopRecording(it) }
        // The listeners are cleared so that the service stops calling back into this released
        // plugin.
        RecordService.setRecordStateListener(null)
        RecordService.setRecordResultListener(null)
    }
    private object PermissionRationaleImpl : RationaleHandler {

        override fun showRationale(
            rationale: RationaleDialog,
            list: List<String>,
        ) {
            rationale.showRationaleDialog(
                list,
                "以下权限必须授权",
                "确定",
                "取消"
            )
        }
    }
    private object SettingRationaleImpl : SettingRationaleHandler {

        override fun showSettingRationale(
            rationale: SettingDialog,
            list: List<String>,
        ) {
            rationale.showSettingDialog(
                list,
                "您需要手动允许设置中的必要权限",
                "设置",
                "取消"
            )
        }
    }

    override fun onRecordStateChanged(state: RecordState?) {
        // Only PAUSE is forwarded to the page. Other states are ignored.
        when (state) {
            RecordState.PAUSE -> {
                sendResult("pause", null)
            }
        }
    }

    override fun onError(error: String?) {
        // 出错回调
    }

    override fun onRecordResult(result: File?) {
        // A null file sends nothing, so the callback stays open.
        result?.let {
            sendResult("finish", it.absolutePath)
        }
    }

    companion object {
        val actions = arrayOf(
            "audio.startRecord",
            "audio.pauseRecord",
            "audio.resumeRecord",
            "audio.stopRecord"
        )
    }

    /**
     * Only these actions are routed to handleEvent.
     */
    override fun onPrepare(filter: H5EventFilter) {
        for (action in actions) {
            filter.addAction(action)
        }
    }
    init {
        RecordService.setRecordStateListener(this);
        RecordService.setRecordResultListener(this);
    }

}
