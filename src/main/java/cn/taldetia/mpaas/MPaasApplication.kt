/*
 * Base Application that boots the mPaaS Quinoxless framework and the Nebula H5 container in every
 * process. In attachBaseContext it sets up the framework; in the post-init callback it registers
 * the H5 plugins, runs the subclass's initCallback, loads offline packages in a coroutine and
 * starts a CacheWebServer on proxyPort. onCreate then calls QuinoxlessFramework.init and branches
 * on process: only the main process, whose name equals the package name, initializes Aria and runs
 * onMainProcessCreate.
 */
package cn.taldetia.mpaas

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import app.h5.plugin.H5PluginRegistry
import app.h5.plugin.PostEventTask
import app.h5.bridge.FindH5Plugin
import app.h5.bridge.AppInstallPlugin
import app.common.h5.bridge.CommonBridgePlugin
import app.h5.bridge.GuidePlugin
import app.h5.bridge.SoftInputPlugin
import app.h5.bridge.VolumePlugin
import app.cache.server.CacheWebServer
import app.util.AppContext
import cn.taldetia.mpaas.jsapi.FileJSApiPlugin
import com.alipay.mobile.framework.quinoxless.IInitCallback
import com.alipay.mobile.framework.quinoxless.QuinoxlessFramework
import com.alipay.mobile.nebula.provider.H5AppCenterPresetProvider
import com.alipay.mobile.nebula.util.H5Utils
import com.arialyy.aria.core.Aria
import com.mpaas.mas.adapter.api.MPLogger
import com.mpaas.nebula.adapter.api.MPNebula
import com.mpaas.nebula.adapter.api.MPNebulaOfflineInfo
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import lib.nebula.provider.H5AppCenterPresetProviderImpl

abstract class MPaasApplication : Application() {

    /**
     * Asset name handed to MPNebula.loadOfflineNebula along with the packages found by
     * offlineAppInfos; it is open, so a subclass can name another file.
     */
    open var offlineJsonFileName = "h5_json.json"
    abstract fun isDebug(): Boolean
    abstract fun isGrayRelease(): Boolean
    abstract fun proxyPort(): Int
    abstract fun initCallback()
    /**
     * On API 28 and above, this uses Application.getProcessName and falls back to matching running
     * app processes by pid when that name is blank; older APIs use only the pid scan. The result
     * is null when no entry matches.
     */
    fun currentProcessName(): String? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Application.getProcessName()
                .takeIf { !it.isNullOrBlank() }
                ?.run { this }
                ?: (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
                    .runningAppProcesses.find { android.os.Process.myPid() == it.pid }
                    ?.processName
        } else {
            (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
                .runningAppProcesses.find { android.os.Process.myPid() == it.pid }
                ?.processName
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        AppContext.init(this)

        QuinoxlessFramework.setup(this, object : IInitCallback {
            override fun onPostInit() {
                // 设置 Nebula 的 H5 AppCenter 预设数据提供者
                H5Utils.setProvider(H5AppCenterPresetProvider::class.java.name, H5AppCenterPresetProviderImpl())
                H5PluginRegistry.registerPlugin(
                    CommonBridgePlugin::class.java,
                    CommonBridgePlugin.pluginActions
                )
                H5PluginRegistry.registerPlugin(AppInstallPlugin::class.java, AppInstallPlugin.actions)
                H5PluginRegistry.registerPlugin(
                    FileJSApiPlugin::class.java,
                    FileJSApiPlugin.events
                )
                H5PluginRegistry.registerPlugin(FindH5Plugin::class.java, FindH5Plugin.actionNames)
                H5PluginRegistry.registerPlugin(VolumePlugin::class.java, VolumePlugin.VOLUME_ACTIONS)
                H5PluginRegistry.registerPlugin(SoftInputPlugin::class.java, SoftInputPlugin.TOOL_ACTIONS)
                H5PluginRegistry.registerPlugin(GuidePlugin::class.java, GuidePlugin.EVENT_ACTIONS)

                // 灰度发布或debug时设置日志用户ID
                if(isGrayRelease() || isDebug()){
                    MPLogger.setUserId("1111")
                }

                // initCallback runs after every plugin is registered and before offline loading
                // starts.
                initCallback()
                //加载本地离线资源
                loadOfflineApp()

                //启动 WebServer
                CacheWebServer(proxyPort()).start(5000, true)
            }
        })
    }

    private fun loadOfflineApp() {
        // Runs in GlobalScope, off the framework callback's thread; loadOfflineFinish is reached
        // only after loadOfflineNebula returns.
        GlobalScope.launch {
            MPNebula.loadOfflineNebula(offlineJsonFileName, *offlineAppInfos())
            loadOfflineFinish()
        }
    }

    internal fun loadOfflineFinish() {
        // PostEventTask runs on the main thread 300 ms after offline loading completes.
        Handler(Looper.getMainLooper()).postDelayed(PostEventTask.INSTANCE, 300L)
    }

    override fun onCreate() {
        super.onCreate()


        QuinoxlessFramework.init()
        // A null process name also takes the sub-process branch.
        if (packageName == currentProcessName()) {
            Aria.init(this)
            onMainProcessCreate()
        } else {
            onSubProcessCreate()
        }
    }

    abstract fun onMainProcessCreate()

    fun onSubProcessCreate() {

    }

    /**
     * Builds one MPNebulaOfflineInfo per asset in offline/ whose name ends in amr. The last four
     * characters are cut off, the rest is split on underscores, and the first two parts are used.
     * Example: 20000001_1.0.0.amr gives the path offline/20000001_1.0.0.amr, then 20000001 and
     * 1.0.0.
     */
    open fun offlineAppInfos():Array<MPNebulaOfflineInfo>{
        val array = ArrayList<MPNebulaOfflineInfo>()
        val offlineList = assets.list("offline")
        if (offlineList != null) {
            offlineList.filter { it.endsWith("amr") }.forEach {
                val baseName = it.substring(0, it.length - 4)
                val split = baseName.split("_")
                val mpNebulaOfflineInfo = MPNebulaOfflineInfo(
                    "offline/${it}",
                    split[0],
                    split[1])
                array.add(mpNebulaOfflineInfo)
            }
        }

        return array.toTypedArray()
    }
}
