/*
 * Exposes audio recording to web pages in the H5 container. startRecord asks for microphone
 * permission and then starts the shared recorder, while the pause, resume and stop actions drive
 * that same recorder. Replies go back through one stored bridge context. Start and resume answer
 * directly, pause comes through the state listener, and the finished file comes through the result
 * listener, which sends the last reply and drops the context. Listeners are attached to the
 * recorder service on construction and detached in onRelease.
 */
package audio.h5

import android.Manifest
import android.os.Build
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import app.h5.bridge.CacheFiles
import app.strings.StringHelper
import com.zlw.main.recorderlib.RecordManager
import com.zlw.main.recorderlib.recorder.RecordHelper.RecordState
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener
import com.alibaba.fastjson.JSONObject
import com.alipay.mobile.h5container.api.H5BridgeContext
import com.alipay.mobile.h5container.api.H5Event
import com.alipay.mobile.h5container.api.H5EventFilter
import com.alipay.mobile.h5container.api.H5SimplePlugin
import com.zlw.main.recorderlib.recorder.RecordService
import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.callback.ExplainReasonCallback
import com.permissionx.guolindev.callback.ForwardToSettingsCallback
import com.permissionx.guolindev.callback.RequestCallback
import com.permissionx.guolindev.request.ExplainScope
import com.permissionx.guolindev.request.ForwardScope
import java.io.File

/**
 * Implements both recorder listener interfaces so the service callbacks arrive here and can be
 * turned into bridge replies.
 */
class AudioRecordPlugin : H5SimplePlugin(), RecordStateListener, RecordResultListener {
    /**
     * Builds one reply from a status pair plus a timestamp. For example, "pause" gives a status of
     * pause and a time, and the callback stays open for later replies.
     */
    fun sendResult(status: String, value: Any? = null) {
        val result: JSONObject = StringHelper.newJsonPair("status", status)
        // Monotonic nanoseconds divided by 1000, so microseconds from an arbitrary origin. It is
        // only useful for comparing replies with each other.
        result["time"] = System.nanoTime().div(1000)

        // "finish" is the final reply. Value must be the recorded file's path string, otherwise
        // the cast fails. The context is cleared afterwards, so later replies are dropped until
        // the next start.
        if (status == "finish") {
            result["path"] = value
            result["url"] = CacheFiles.buildLocalUrl(value as String)
            this.bridgeContext?.sendBridgeResult(result)
            this.bridgeContext = null
        } else {
            this.bridgeContext?.sendBridgeResultWithCallbackKept(result)
        }
    }

    /**
     * Set only when permission is granted in startRecord, and replaced by each later successful
     * start. While it is null, every sendResult call does nothing.
     */
    var bridgeContext: H5BridgeContext? = null

    override fun handleEvent(event: H5Event, context: H5BridgeContext): Boolean {
        when (event.action) {
            "audio.startRecord" -> {
                val activity = context.activity as? FragmentActivity
                val perms = arrayListOf(
                    Manifest.permission.RECORD_AUDIO
                )
                val permissionSet = HashSet(perms)
                var hasBg = false
                val optPerms: MutableSet<String> = hashSetOf()
                val sdkInt = Build.VERSION.SDK_INT

                // Background location is split out of the normal permission set
                if (permissionSet.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                    if (sdkInt >= Build.VERSION_CODES.R && activity!!.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.R) {
                        permissionSet.remove(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                        hasBg = true
                    } else if (sdkInt < Build.VERSION_CODES.Q) {
                        permissionSet.remove(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                        optPerms.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    }
                }
                // Requests only what remains in permissionSet. With the list above, that is just
                // RECORD_AUDIO.
                val request = PermissionX.init(activity).permissions(permissionSet.toList())
                request.onExplainRequestReason(PermissionRationaleImpl)
                request.onForwardToSettings(SettingRationaleImpl)
                request.request(object : RequestCallback {
                    override fun onResult(
                        allGranted: Boolean,
                        grantedPermissions: List<String>,
                        deniedPermissions: List<String>,
                    ) {
                        if (allGranted) {
                            // Stored before start so that the pause and finish callbacks from the
                            // service can reach this caller.
                            bridgeContext = context
                            val manager = RecordManager.getInstance()
                            // Logs "未进行初始化" and starts nothing when the manager was not initialised.
                            manager.start()
                            sendResult("start")
                        } else {
                            // On denial, only a toast is shown. No bridge reply is sent and
                            // bridgeContext is left unchanged.
                            Toast.makeText(
                                context.activity, "您已拒绝必要权限，将无法使用琴音分析识别",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                })

            }
            "audio.pauseRecord" -> {
                // No reply is sent here. "pause" arrives through onStateChange.
                RecordManager.getInstance().pause()
            }
            "audio.stopRecord" -> {
                // No reply is sent here. "finish" arrives through onResult with the file
                // path.
                RecordManager.getInstance().stop()
            }
            "audio.resumeRecord" -> {
                RecordManager.getInstance().resume()
                // Replies right away through the stored context, without waiting for a state
                // callback.
                this.sendResult("resume", null);
            }
        }
        // Every event reaching here counts as handled. onPrepare registers only the four recording
        // actions.
        return true
    }

    override fun onRelease() {
        // Stops the shared recorder before the static listeners are cleared, so the service stops
        // calling into this released plugin.
        RecordManager.getInstance().stop()
        RecordService.setRecordStateListener(null)
        RecordService.setRecordResultListener(null)
    }
    /**
     * Stateless rationale dialog that PermissionX shows when the listed permissions need an
     * explanation before being asked again.
     */
    private object PermissionRationaleImpl : ExplainReasonCallback {

        override fun onExplainReason(
            rationale: ExplainScope,
            list: List<String>,
        ) {
            rationale.showRequestReasonDialog(
                list,
                "以下权限必须授权",
                "确定",
                "取消"
            )
        }
    }
    /**
     * Stateless dialog that sends the user to system settings for permissions PermissionX can no
     * longer request directly.
     */
    private object SettingRationaleImpl : ForwardToSettingsCallback {

        override fun onForwardToSettings(
            rationale: ForwardScope,
            list: List<String>,
        ) {
            rationale.showForwardToSettingsDialog(
                list,
                "您需要手动允许设置中的必要权限",
                "设置",
                "取消"
            )
        }
    }

    override fun onStateChange(state: RecordState?) {
        when (state) {
            // Only PAUSE is forwarded. Every other state, including null, produces no reply.
            RecordState.PAUSE -> {
                sendResult("pause", null)
            }
            else -> {}
        }
    }

    override fun onError(error: String?) {
        // 出错回调
    }

    override fun onResult(result: File?) {
        // A null file sends nothing, which leaves bridgeContext in place.
        result?.let {
            sendResult("finish", it.absolutePath)
        }
    }

    companion object {
        /**
         * Must match the action names handled in handleEvent, because onPrepare registers exactly
         * this list.
         */
        val actions = arrayOf(
            "audio.startRecord",
            "audio.pauseRecord",
            "audio.resumeRecord",
            "audio.stopRecord"
        )
    }

    override fun onPrepare(filter: H5EventFilter) {
        for (action in actions) {
            filter.addAction(action)
        }
    }
    init {
        // Static setters on the service, so callbacks reach whichever plugin instance last
        // registered.
        RecordService.setRecordStateListener(this);
        RecordService.setRecordResultListener(this);
    }

}
