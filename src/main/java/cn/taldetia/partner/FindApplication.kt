/*
 * Boots the app on the Nebula H5 container. initCallback turns on package verification and
 * registers the native bridge plugins that H5 pages can call. It then starts a background network
 * check whose handler can run the H5 package update. The update path runs from UpdateTrigger to
 * UpdateAppsTask to MPNebula.updateApp with appVersions, whose callback installs every listed
 * package on success, followed by a full update whose result is only logged. onMainProcessCreate
 * separately sets up Koin, logging, crash reporting, the recorder and activity lifecycle
 * callbacks, and the remaining overrides return fixed container settings.
 */
package cn.taldetia.partner

import app.audio.pitch.AudioPitchPlugin
import app.log.LogTree
import app.lifecycle.AppModule
import app.lifecycle.SynthLifecycleCallbacks
import app.h5.PopWindowPlugin
import app.bridge.device.DevicePlugin
import app.bridge.device.MidiPlugin
import app.h5.bridge.CacheFiles
import app.util.ComparableHandler
import app.util.NetworkCheck
import app.pay.PayPlugin
import app.pay.WxBridgePlugin
import audio.h5.AudioRecordPlugin
import cn.taldetia.mpaas.MPaasApplication
import com.mpaas.nebula.adapter.api.MPNebula
import com.mpaas.nebula.adapter.api.MpaasNebulaUpdateCallback
import com.tencent.bugly.crashreport.CrashReport
import com.zlw.main.recorderlib.RecordManager
import com.zlw.main.recorderlib.recorder.RecordConfig
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import timber.log.Timber

class FindApplication : MPaasApplication() {
    // H5包ID与版本
    private val appVersions = linkedMapOf("00000001" to "*", "00000002" to "*")
    /**
     * One shared instance, passed to every updateApp call that UpdateAppsTask makes.
     */
    private val updateCallback = InstallAppCallback()

    /**
     * 更新H5包后的回调方法，成功时安装[appVersions]中的H5包
     */
    private inner class InstallAppCallback : MpaasNebulaUpdateCallback() {
        override fun onResult(success: Boolean, changed: Boolean) {
            // Installs whenever the update reports success, whether or not changed is true; a
            // failed update installs nothing.
            if (success) appVersions.keys.forEach { MPNebula.installApp(it, null) }
        }
    }

    /**
     * 初始化Nebula，包括相关插件，增量更新配置
     * [initCallback] 是初始化完成后的回调方法，最后一步进行增量更新
     */
    override fun initCallback() {
        // 校验H5包签名
        MPNebula.enableAppVerification("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAs6yZcJdVKF8l4y0cCs/oGmXlJ2/ruoepcYmtYL6Pmz0CJ9laVAANmiqjFqnWo29ehriAA0fFGyCnM5qxQ5Qx4hROYO169YiH8q9r2hhNZ9MRiOYDiIzf1hXt+Se4ZsAwqrZI4m3zRsPhLf5uFtzsPeIZr/ogAQaGI49U3GWzWoAj7aKkkq0v+QkUUZLdaxIv0YlOX7ii+hwjV5uW42N0D3R4ULYSsZmL3KymIU6rN/jUWoAoomwGS8zUSj6Z7XMC10dOjWayLZd+YmiLUD5cFxwIVc2p5PBkBEJ9XRedaxFss7EhKXAW0tpgMpiHzb/ZA1vjCS5XlMuVnZg5e1EhsQIDAQAB")

        // 注册桥接插件
        MPNebula.registerH5Plugin(WxBridgePlugin::class.java.name, null, "page", WxBridgePlugin.supportedActions)

        // 注册支付相关插件
        MPNebula.registerH5Plugin(PayPlugin::class.java.name, null, "page", PayPlugin.actions)

        // 注册MIDI插件
        MPNebula.registerH5Plugin(MidiPlugin::class.java.name, null, "page", MidiPlugin.SUPPORTED_ACTIONS)

        // 注册Device桥接插件
        MPNebula.registerH5Plugin(DevicePlugin::class.java.name, null, "page", DevicePlugin.SUPPORTED_ACTIONS)

        // 注册弹窗桥接插件
        MPNebula.registerH5Plugin(PopWindowPlugin::class.java.name, null, "page", PopWindowPlugin.actions)

        // 注册音频桥接插件
        MPNebula.registerH5Plugin(AudioRecordPlugin::class.java.name, null, "page", AudioRecordPlugin.actions)

        // 注册移调桥接插件
        MPNebula.registerH5Plugin(AudioPitchPlugin::class.java.name, null, "page", AudioPitchPlugin.SUPPORTED_ACTIONS)

        // 更新H5包
        ComparableHandler(UpdateTrigger(UpdateAppsTask())).let {
            // The check runs on a new thread so initCallback returns without waiting on the
            // network; the handler built above receives the result and is the only route to the
            // update task here.
            Thread { NetworkCheck.check("www.aliyun.com", it) }.start()
        }
    }

    /**
     * 定义更新Nebula配置包的任务
     * [updateApps] 更新增量Nebula配置包
     * [UpdateAllAppCallback] 全量更新结果回调
     */
    private inner class UpdateAppsTask : () -> Unit {
        /**
         * Makes the task callable as task() from UpdateTrigger.
         */
        override fun invoke() = updateApps()
        private fun updateApps() {
            // Incremental update of just the appVersions packages; updateCallback then installs
            // them.
            MPNebula.updateApp(appVersions, updateCallback, true)
            // Follows with a full update of all packages; its callback only logs the success flag.
            MPNebula.updateAllApp(UpdateAllAppCallback(), false)
        }

        inner class UpdateAllAppCallback : MpaasNebulaUpdateCallback() {
            override fun onResult(success: Boolean, changed: Boolean) {
                Timber.d("updateAllApp info. $success")
            }
        }
    }

    /**
     * 触发更新H5包的动作
     * [compareTo] 的参数为true时运行更新任务，比较结果始终为0
     */
    private class UpdateTrigger(private val task: UpdateAppsTask) : Comparable<Any> {
        override fun compareTo(other: Any): Int {
            // The argument is cast to Boolean, so a non-Boolean value throws ClassCastException;
            // true runs the update task, false skips it, and the result is 0 either way.
            if (other as Boolean) task()
            return 0
        }
    }

    /**
     * 配置Koin模块，初始化日志，注册Bugly，配置录音参数，注册生命周期回调
     */
    override fun onMainProcessCreate() {
        // Koin starts first here so the modules in AppModule.appModule are registered before the
        // setup steps below.
        startKoin {
            androidContext(this@FindApplication)
            modules(AppModule.appModule)
        }
        Timber.plant(LogTree())
        val context = applicationContext
        val packageName = context.packageName
        val processName = currentProcessName()
        val strategy = CrashReport.UserStrategy(context)
        // Crash reports upload only from the main process: a process named like "<package>:remote"
        // gives false, while a null name counts as the main process.
        strategy.isUploadProcess = processName == null || processName == packageName
        CrashReport.initCrashReport(this, strategy)
        // The recorder is initialised before its format and directory are changed below.
        RecordManager.getInstance().init(this, false)
        RecordManager.getInstance().changeFormat(RecordConfig.RecordFormat.MP3)
        val externalFilesDir = CacheFiles.getApplication().getExternalFilesDir("caches/records")
        // getExternalFilesDir returns null when external storage is unavailable, and that null is
        // passed on as the directory.
        RecordManager.getInstance().changeRecordDir(externalFilesDir?.absolutePath)
        registerActivityLifecycleCallbacks(SynthLifecycleCallbacks())
    }

    /**
     * Nebula配置，H5包灰度发布
     */
    override fun isGrayRelease() = "production" == "develop" || "production" == "testing"

    /**
     * Nebula配置，调试模式
     */
    override fun isDebug() = false

    /**
     * Nebula配置，在线调试代理端口号
     */
    override fun proxyPort() = 10081
}
