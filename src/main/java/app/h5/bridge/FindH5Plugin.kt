package app.h5.bridge

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Base64
import androidx.fragment.app.FragmentActivity
import app.h5.plugin.AudioPlayCallback
import app.h5.plugin.AudioPlayer
import app.h5.plugin.TipPresenter
import cn.taldetia.mpaas.ui.WebActivity
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.alipay.mobile.beehive.plugins.utils.GeneralUtils
import com.alipay.mobile.beehive.plugins.utils.PathToLocalUtil
import com.alipay.mobile.h5container.api.H5BridgeContext
import com.alipay.mobile.h5container.api.H5Event
import com.alipay.mobile.h5container.api.H5EventFilter
import com.alipay.mobile.h5container.api.H5SimplePlugin
import com.alipay.mobile.nebula.resourcehandler.H5ResourceHandlerUtil
import com.alipay.mobile.nebula.util.H5NetworkUtil
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.ypx.imagepicker.R
import com.ypx.imagepicker.activity.multi.MultiImagePickerActivity
import com.ypx.imagepicker.bean.ImageItem
import java.nio.charset.Charset
import java.util.Locale

class FindH5Plugin : H5SimplePlugin() {

    companion object {
        val actionNames = arrayOf(
            "find.pickImage",
            "find.takePhoto",
            "find.chooseVideo",
            "find.setKeepScreenOn",
            "find.getNetworkInfo",
            "find.isInstalled",
            "find.setWindowStyle",
            "find.openSystemWeb",
            "find.request",
            "find.onPlayAudioFinish",
            "find.playAudio",
            "find.stopAudio",
            "find.saveImageToPhotosAlbum"
        )


        //发送图片页选择回调结果
        @JvmStatic
        fun sendImageResult(plugin: FindH5Plugin, list: List<ImageItem>, context: H5BridgeContext) {
            //没有选择图片
            if (list.isEmpty()) {
                context.sendBridgeResult(JSONObject().apply {
                    put("success", false)
                })
                return
            }
            val isVideo = list.any { it.i }

            val tempFiles = list.map {
                it.p ?: it.n
            }
            context.sendBridgeResult(JSONObject().apply {
                put("success", true)
                if (tempFiles.isNotEmpty()) {
                    put("tempFilePaths", JSON.parseArray(JSON.toJSONString(tempFiles)))
                    //视频路径转成本地 url
                    if (isVideo) {
                        val apFilePathsV2 = tempFiles.map {
                            H5ResourceHandlerUtil.localIdToUrl(GeneralUtils.covertPathToLocalId(it), "video")
                        }
                        put("apFilePaths", JSON.toJSONString(apFilePathsV2))
                    } else {
                        //保存路径映射
                        PathToLocalUtil.mapImageFilePathToLocalIds(this, tempFiles, false)
                    }
                }
            }.also { jo ->
                if (jo.containsKey("apFilePaths")) {
                    jo["apFilePaths"] =
                        JSON.parseArray(jo.getString("apFilePaths"))
                }
                jo.remove("apFilePathsV2")
            })
        }
    }

    var isPlaying: Boolean = false

    var playContext: H5BridgeContext? = null

    var finishContext: H5BridgeContext? = null

    val appPackages = mapOf(
        "wechat" to "com.tencent.mm",
        "alipay" to "com.eg.android.AlipayGphone"
    )

    fun openImagePicker(requestCode: Int, context: H5BridgeContext) {
        when (requestCode) {
            //从相册选择图片
            0 -> {
                val callback = ImagePickCallback(this, context)
                val tipPresenter = TipPresenter()
                val pickerConfig = g.l.a.e.d.d_2()
                g.l.a.e.b.l()?.let {
                    if (it.isNotEmpty()) {
                        pickerConfig.k = it
                    }
                }
                pickerConfig.s = false
                pickerConfig.m = 1
                pickerConfig.n = 1
                pickerConfig.p = 50
                pickerConfig.q = 1
                pickerConfig.r = 0
                pickerConfig.a = 1
                //只保留图片类型
                g.l.a.e.b.n()?.let {
                    pickerConfig.k?.removeAll(it)
                }
                pickerConfig.j = false
                pickerConfig.i = true
                pickerConfig.f = false
                pickerConfig.u = false
                pickerConfig.v = 3
                if (pickerConfig.o) {
                    pickerConfig.m = 1
                    pickerConfig.n = 1
                }
                if (pickerConfig.k == null || pickerConfig.k.size == 0) {
                    g.b.a.b.Q(callback, g.l.a.e.c.MIMETYPES_EMPTY.a)
                    tipPresenter.show(
                        context.activity,
                        context.activity.getString(R.string.picker_str_tip_mimeTypes_empty)
                    )
                    return
                }
                MultiImagePickerActivity.intent(
                    context.activity,
                    pickerConfig,
                    tipPresenter,
                    callback
                )
            }
            //选择视频
            1 -> {
                val callback = ImagePickCallback(this, context)
                val tipPresenter = TipPresenter()
                val pickerConfig = g.l.a.e.d.d_2()
                g.l.a.e.b.n()?.let {
                    if (it.isNotEmpty()) {
                        pickerConfig.k = it
                    }
                }
                pickerConfig.u = true
                pickerConfig.t = true
                pickerConfig.f = true
                pickerConfig.g_4 = false
                pickerConfig.h = false
                pickerConfig.k.forEach {
                    if (g.l.a.e.b.n().contains(it)) {
                        pickerConfig.g_4 = true
                    }
                    if (g.l.a.e.b.l().contains(it)) {
                        pickerConfig.h = true
                    }
                }
                if (pickerConfig.k == null || pickerConfig.k.size == 0) {
                    g.b.a.b.Q(callback, g.l.a.e.c.MIMETYPES_EMPTY.a)
                    tipPresenter.show(
                        context.activity,
                        context.activity.getString(R.string.picker_str_tip_mimeTypes_empty)
                    )
                    return
                }
                MultiImagePickerActivity.intent(
                    context.activity,
                    pickerConfig,
                    tipPresenter,
                    callback
                )
            }
        }
    }

    fun stopAudio(context: H5BridgeContext?) {
        finishContext?.let {
            it.sendBridgeResult(JSONObject().apply {
                put("status", "finish")
            })
        }
        playContext?.let {
            it.sendBridgeResult(JSONObject().apply {
                put("status", "finish")
            })
        }
        isPlaying = false
        cachedHandler?.player?.stop()
        cachedHandler?.player?.release()
        cachedHandler?.listener = null
        cachedHandler = null
        playContext = null
        context?.sendBridgeResult(JSONObject().apply {
            put("status", "finish")
        })
    }


    override fun onPrepare(filter: H5EventFilter) {
        filter.addAction("find.pickImage")
        filter.addAction("find.takePhoto")
        filter.addAction("find.chooseVideo")
        filter.addAction("find.setKeepScreenOn")
        filter.addAction("find.getNetworkInfo")
        filter.addAction("find.isInstalled")
        filter.addAction("find.setWindowStyle")
        filter.addAction("find.openSystemWeb")
        filter.addAction("find.request")
        filter.addAction("find.onPlayAudioFinish")
        filter.addAction("find.playAudio")
        filter.addAction("find.stopAudio")
        filter.addAction("find.saveImageToPhotosAlbum")
    }

    //按 utf-8 编码生成请求体
    private fun buildRequestBody(data: String): l.d0 {
        var mediaType: l.y? = JSON_MEDIA_TYPE
        var charset: Charset = Charsets.UTF_8
        if (mediaType != null) {
            val mediaCharset: Charset? = l.y.a(mediaType, null, 1)
            if (mediaCharset == null) {
                mediaType = l.y.g_4.b("$mediaType; charset=utf-8")
            } else {
                charset = mediaCharset
            }
        }
        val bytes = data.toByteArray(charset)
        l.k0.b.e(bytes.size, 0, bytes.size)
        return l.d0(bytes, mediaType, bytes.size, 0)
    }

    @SuppressLint("MissingPermission")
    override fun handleEvent(event: H5Event, context: H5BridgeContext): Boolean {
        when (event.action) {
            "find.pickImage" -> {
                openImagePicker(0, context)
            }
            "find.takePhoto" -> {
                val activity = context.activity as? FragmentActivity
                val permissions = HashSet(arrayListOf(Manifest.permission.CAMERA))
                val specialPermissions = HashSet<String>()
                var requireBackgroundLocation = false
                //后台定位权限需要单独处理
                if (permissions.contains("android.permission.ACCESS_BACKGROUND_LOCATION")) {
                    val sdkVersion = Build.VERSION.SDK_INT
                    val targetSdkVersion = activity!!.applicationInfo.targetSdkVersion
                    if (sdkVersion >= 30 && targetSdkVersion >= 30) {
                        permissions.remove("android.permission.ACCESS_BACKGROUND_LOCATION")
                        requireBackgroundLocation = true
                    } else if (sdkVersion < 29) {
                        permissions.remove("android.permission.ACCESS_BACKGROUND_LOCATION")
                        specialPermissions.add("android.permission.ACCESS_BACKGROUND_LOCATION")
                    }
                }
                val permissionRequest = g.j.a.c.g_2(
                    activity,
                    null,
                    permissions,
                    requireBackgroundLocation,
                    specialPermissions
                )
                permissionRequest.q = RationaleAlertHandler
                permissionRequest.s = SettingsAlertHandler
                permissionRequest.b(CameraPermissionCallback(this, event, context))
            }
            "find.chooseVideo" -> {
                openImagePicker(1, context)
            }
            "find.setKeepScreenOn" -> {
                val isOpen = event.param.getBoolean("isOpen")
                val activity = context.activity as? FragmentActivity
                val permissions = HashSet(arrayListOf(Manifest.permission.WAKE_LOCK))
                val specialPermissions = HashSet<String>()
                var requireBackgroundLocation = false
                //后台定位权限需要单独处理
                if (permissions.contains("android.permission.ACCESS_BACKGROUND_LOCATION")) {
                    val sdkVersion = Build.VERSION.SDK_INT
                    val targetSdkVersion = activity!!.applicationInfo.targetSdkVersion
                    if (sdkVersion >= 30 && targetSdkVersion >= 30) {
                        permissions.remove("android.permission.ACCESS_BACKGROUND_LOCATION")
                        requireBackgroundLocation = true
                    } else if (sdkVersion < 29) {
                        permissions.remove("android.permission.ACCESS_BACKGROUND_LOCATION")
                        specialPermissions.add("android.permission.ACCESS_BACKGROUND_LOCATION")
                    }
                }
                val permissionRequest = g.j.a.c.g_2(
                    activity,
                    null,
                    permissions,
                    requireBackgroundLocation,
                    specialPermissions
                )
                permissionRequest.q = RationaleDialogHandler
                permissionRequest.s = SettingsDialogHandler
                permissionRequest.b(KeepScreenOnCallback(context, isOpen))
            }
            "find.getNetworkInfo" -> {
                val netState = H5NetworkUtil.getInstance().networkString
                context.sendBridgeResult(JSONObject().apply {
                    put("networkType", netState.lowercase(Locale.getDefault()))
                    put("isConnected", ("UNKNOWN" != netState))
                })
            }
            "find.isInstalled" -> {
                if (event.param.containsKey("platform")) {
                    val platform = event.param.getString("platform")
                    context.activity?.run {
                        var packageName = if (!appPackages.containsKey(platform)) {
                            platform
                        } else {
                            appPackages[platform].orEmpty()
                        }
                        var installed = false
                        if (!TextUtils.isEmpty(packageName)) {
                            try {
                                packageManager.getApplicationInfo(
                                    packageName,
                                    PackageManager.GET_UNINSTALLED_PACKAGES
                                )
                                installed = true
                            } catch (e: PackageManager.NameNotFoundException) {
                            }
                        }
                        context.sendBridgeResult("success", installed)
                    }
                } else {
                    context.sendError(-1, "[platform] is required.")
                }
            }
            "find.setWindowStyle" -> {
                var isDark = false
                if (event.param.containsKey("isDark")) {
                    isDark = event.param.getBoolean("isDark")
                }
                if (event.param.containsKey("color")) {
                    val color = event.param.getString("color")
                    var mIsImmersion = false
                    (context.activity as? WebActivity)?.let { aty ->
                        mIsImmersion = aty.fullScreen
                    }
                    ImmersionBar.with(context.activity as FragmentActivity).apply {
                        navigationBarColor(android.R.color.transparent)
                    }.run {
                        if (mIsImmersion) {
                            fullScreen(mIsImmersion)
                            hideBar(BarHide.FLAG_HIDE_BAR)
                        } else {
                            fitsSystemWindows(true)
                            statusBarDarkFont(isDark)
                            navigationBarDarkIcon(isDark)
                            statusBarColor(color)
                        }
                    }.init()
                }
            }
            "find.openSystemWeb" -> {
                if (event.param.containsKey("url")) {
                    val url = event.param.getString("url")
                    context.activity?.run {
                        val intent = Intent()
                        intent.action = "android.intent.action.VIEW"
                        intent.data = Uri.parse(url)
                        this.startActivity(intent)
                    }
                }
            }
            "find.request" -> {
                val url = event.param.getString("url")
                val method = event.param.getString("method").uppercase(Locale.getDefault())
                var data = ""
                if (event.param.containsKey("data")) {
                    data = event.param.getJSONObject("data").toString()
                }
                var requestHeader = l.v.a().c()
                if (event.param.containsKey("headers")) {
                    val builder = l.v.a()
                    val headers = event.param.getJSONObject("headers")
                    for ((k, v) in headers.innerMap) {
                        builder.a(k, v.toString())
                    }
                    requestHeader = builder.c()
                }
                val okHttpClient = l.z(l.z.a())
                val builder = l.c0.a()
                builder.g(url)
                when (method) {
                    "GET" -> builder.b().d(requestHeader)
                    "POST" -> builder.e("POST", buildRequestBody(data))
                        .d(requestHeader)
                    "PUT" -> builder.e("PUT", buildRequestBody(data))
                        .d(requestHeader)
                    "DELETE" -> builder.e("DELETE", buildRequestBody(data))
                        .d(requestHeader)
                    else -> builder.b()
                }
                (okHttpClient.a(builder.a()) as l.b0).a(JsonResponseCallback(context))
            }
            "find.onPlayAudioFinish" -> {
                finishContext = context
            }
            "find.playAudio" -> {
                if (isPlaying) {
                    context.sendBridgeResult(JSONObject().apply {
                        put("status", "playing")
                    })
                    return@handleEvent true
                }
                playContext = context
                val url = event.param.getString("url")
                if (null != cachedHandler) {
                    stopAudio(null)
                }
                val handler = AudioPlayer()
                try {
                    handler.player.reset()
                    handler.player.setDataSource(url)
                    handler.player.prepare()
                } catch (e: Exception) {
                    n.a.a.d.c(e)
                    context.sendBridgeResult(JSONObject().apply {
                        put("status", "error")
                        put("errMsg", e.message)
                    })
                }
                cachedHandler = handler
                handler.listener = object : AudioPlayCallback() {
                    override fun onPlayFinish() {
                        super.onPlayFinish()
                        isPlaying = false
                        context.sendBridgeResult(JSONObject().apply {
                            put("status", "finish")
                        })
                    }

                    override fun onPlayStop() {
                        super.onPlayStop()
                        context.sendBridgeResult(JSONObject().apply {
                            put("status", "stop")
                        })
                    }

                    override fun onPlayError(
                        mp: MediaPlayer?,
                        what: Int,
                        extra: Int
                    ) {
                        super.onPlayError(mp, what, extra)
                        context.sendBridgeResult(JSONObject().apply {
                            put("status", "error")
                            put("errMsg", "What:$what extra:$extra")
                        })
                    }

                    override fun onPlayStart(mp: MediaPlayer?) {
                        super.onPlayStart(mp)
                        isPlaying = true
                        val jsonObject = JSONObject()
                        jsonObject.put("status", "start")
                        jsonObject.put("duration", mp?.duration)
                        context.sendBridgeResult(jsonObject)
                    }
                }
            }
            "find.stopAudio" -> stopAudio(context)
            "find.saveImageToPhotosAlbum" -> {
                var base64Str = event.param.getString("base64")
                if (base64Str.contains(",")) {
                    base64Str = base64Str.split(",")[1]
                }
                val base64 = Base64.decode(base64Str, Base64.DEFAULT)
                val bitmap = BitmapFactory.decodeByteArray(base64, 0, base64.size)
                MediaStore.Images.Media.insertImage(
                    context.activity?.contentResolver,
                    bitmap,
                    null,
                    null
                )
                context.sendSuccess()
            }
        }
        return true
    }
}
