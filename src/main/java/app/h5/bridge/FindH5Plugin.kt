/*
 * Bridges H5 container JavaScript calls named "find.*" to native Android features: picking images
 * or video, the camera, keeping the screen on, network state, checking installed apps, window
 * styling, opening a browser, HTTP requests, audio playback and saving an image to the gallery.
 * onPrepare registers each action, and handleEvent dispatches on the action name and answers
 * through the H5BridgeContext it receives. Some answers come later, from picker, permission, HTTP
 * or playback callbacks that are given this plugin or the context. Audio state is shared: the
 * player lives in JsonMediaTypes.currentPlayer, and the pending contexts live in playContext and
 * finishContext, which stopAudio notifies and clears.
 */
package app.h5.bridge

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Base64
import androidx.fragment.app.FragmentActivity
import app.h5.bridge.JsonMediaTypes.JSON_MEDIA_TYPE
import app.h5.bridge.JsonMediaTypes.currentPlayer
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
import com.permissionx.guolindev.PermissionX
import com.ypx.imagepicker.ImagePicker
import com.ypx.imagepicker.bean.ImageItem
import com.ypx.imagepicker.bean.MimeType
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import timber.log.Timber
import java.nio.charset.Charset
import java.util.Locale

class FindH5Plugin : H5SimplePlugin() {

    companion object {
        /**
         * The same action names that onPrepare registers one by one.
         */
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
                // An empty list means nothing was picked, so the page gets success false and no
                // paths.
                context.sendBridgeResult(JSONObject().apply {
                    put("success", false)
                })
                return
            }
            // One video in the list is enough to treat every path as a video path.
            val isVideo = list.any { it.isVideo }

            val tempFiles = list.map {
                // A cropped copy takes priority over the original file, so cropped images report
                // the crop result.
                it.cropUrl ?: it.path
            }
            context.sendBridgeResult(JSONObject().apply {
                put("success", true)
                if (tempFiles.isNotEmpty()) {
                    // The list goes through a JSON string and back to become a fastjson array.
                    put("tempFilePaths", JSON.parseArray(JSON.toJSONString(tempFiles)))
                    //视频路径转成本地 url
                    if (isVideo) {
                        val apFilePathsV2 = tempFiles.map {
                            // Each video path becomes a local id and then a container URL the page
                            // can load.
                            H5ResourceHandlerUtil.localIdToUrl(GeneralUtils.covertPathToLocalId(it), "video")
                        }
                        // Stored as a string here and turned back into an array in the also block
                        // below.
                        put("apFilePaths", JSON.toJSONString(apFilePathsV2))
                    } else {
                        //保存路径映射
                        PathToLocalUtil.mapImageFilePathToLocalIds(this, tempFiles, false)
                    }
                }
            }.also { jo ->
                if (jo.containsKey("apFilePaths")) {
                    // For two videos, the JSON string of two URLs is parsed back into a
                    // two-element array before sending.
                    jo["apFilePaths"] =
                        JSON.parseArray(jo.getString("apFilePaths"))
                }
                // The apFilePathsV2 key is removed from the object before it is sent.
                jo.remove("apFilePathsV2")
            })
        }
    }

    /**
     * Checked by playAudio, which answers "playing" when it is true.
     */
    var isPlaying: Boolean = false

    /**
     * The context of the latest playAudio call; stopAudio tells it "finish" and clears it.
     */
    var playContext: H5BridgeContext? = null

    /**
     * Set by find.onPlayAudioFinish and kept across playbacks, so one page listener hears every
     * stop.
     */
    var finishContext: H5BridgeContext? = null

    val appPackages = mapOf(
        "wechat" to "com.tencent.mm",
        "alipay" to "com.eg.android.AlipayGphone"
    )

    /**
     * Code 0 opens the image picker with cropping and code 1 opens the video picker; any other
     * code does nothing. Both deliver their result through ImagePickCallback.
     */
    fun openImagePicker(requestCode: Int, context: H5BridgeContext) {
        when (requestCode) {
            //从相册选择图片
            0 -> {
                // Cropping is one-to-one, with a 50-unit minimum margin around the crop box.
                val callback = ImagePickCallback(this, context)
                val tipPresenter = TipPresenter()
                //单张图片剪裁，crop 只保留图片类型
                ImagePicker.withMulti(tipPresenter)
                    .mimeTypes(MimeType.ofImage())
                    .cropSaveInDCIM(false)
                    .setCropRatio(1, 1)
                    .cropRectMinMargin(50)
                    .cropStyle(1)
                    .cropGapBackgroundColor(0)
                    .crop(context.activity, callback)
            }
            //选择视频
            1 -> {
                val callback = ImagePickCallback(this, context)
                val tipPresenter = TipPresenter()
                // Only one video can be picked, and it can be previewed before confirming.
                ImagePicker.withMulti(tipPresenter)
                    .mimeTypes(MimeType.ofVideo())
                    .setPreview(true)
                    .setPreviewVideo(true)
                    .setVideoSinglePick(true)
                    .pick(context.activity, callback)
            }
        }
    }

    /**
     * Both stored contexts get "finish" before the shared player is stopped and released. Its
     * listener is detached so no playback callback reaches a context that is already finished. A
     * null context means an internal call that needs no reply of its own.
     */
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
        currentPlayer?.player?.stop()
        currentPlayer?.player?.release()
        currentPlayer?.listener = null
        currentPlayer = null
        playContext = null
        context?.sendBridgeResult(JSONObject().apply {
            put("status", "finish")
        })
    }


    /**
     * The container delivers only registered actions to handleEvent, so every case there needs a
     * matching line here.
     */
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
    private fun buildRequestBody(data: String): RequestBody {
        // If the media type has no charset, "; charset=utf-8" is appended, so a plain
        // application/json type is sent as application/json; charset=utf-8. A declared charset is
        // used to encode the bytes instead.
        var mediaType: MediaType? = JSON_MEDIA_TYPE
        var charset: Charset = Charsets.UTF_8
        if (mediaType != null) {
            val mediaCharset: Charset? = mediaType.charset()
            if (mediaCharset == null) {
                mediaType = "$mediaType; charset=utf-8".toMediaTypeOrNull()
            } else {
                charset = mediaCharset
            }
        }
        val bytes = data.toByteArray(charset)
        return bytes.toRequestBody(mediaType, 0, bytes.size)
    }

    @SuppressLint("MissingPermission")
    override fun handleEvent(event: H5Event, context: H5BridgeContext): Boolean {
        when (event.action) {
            "find.pickImage" -> {
                openImagePicker(0, context)
            }
            "find.takePhoto" -> {
                val activity = context.activity as? FragmentActivity
                // PermissionX needs a FragmentActivity. CameraPermissionCallback receives the
                // grant result and the original event.
                val permissionRequest = PermissionX.init(activity!!)
                    .permissions(Manifest.permission.CAMERA)
                permissionRequest.onExplainRequestReason(RationaleAlertHandler.INSTANCE)
                permissionRequest.onForwardToSettings(SettingsAlertHandler.INSTANCE)
                permissionRequest.request(CameraPermissionCallback(this, event, context))
            }
            "find.chooseVideo" -> {
                openImagePicker(1, context)
            }
            "find.setKeepScreenOn" -> {
                // The permission is requested before the screen flag is set; KeepScreenOnCallback
                // uses isOpen once the result arrives.
                val isOpen = event.param.getBoolean("isOpen")
                val activity = context.activity as? FragmentActivity
                val permissionRequest = PermissionX.init(activity!!)
                    .permissions(Manifest.permission.WAKE_LOCK)
                permissionRequest.onExplainRequestReason(RationaleDialogHandler.INSTANCE)
                permissionRequest.onForwardToSettings(SettingsDialogHandler.INSTANCE)
                permissionRequest.request(KeepScreenOnCallback(context, isOpen))
            }
            "find.getNetworkInfo" -> {
                val netState = H5NetworkUtil.getInstance().networkString
                context.sendBridgeResult(JSONObject().apply {
                    // A network string such as "WIFI" is sent as "wifi" with isConnected true;
                    // "UNKNOWN" gives "unknown" and false.
                    put("networkType", netState.lowercase(Locale.getDefault()))
                    put("isConnected", ("UNKNOWN" != netState))
                })
            }
            "find.isInstalled" -> {
                if (event.param.containsKey("platform")) {
                    val platform = event.param.getString("platform")
                    context.activity?.run {
                        // Known short names map to package names. Any other value is used as a
                        // package name directly.
                        var packageName = if (!appPackages.containsKey(platform)) {
                            platform
                        } else {
                            appPackages[platform].orEmpty()
                        }
                        var installed = false
                        if (!TextUtils.isEmpty(packageName)) {
                            // A lookup that throws NameNotFoundException leaves installed false.
                            try {
                                packageManager.getApplicationInfo(
                                    packageName,
                                    PackageManager.GET_UNINSTALLED_PACKAGES
                                )
                                installed = true
                            } catch (e: PackageManager.NameNotFoundException) {
                            }
                        }
                        // No reply is sent when there is no activity.
                        context.sendBridgeResult("success", installed)
                    }
                } else {
                    context.sendError(-1, "[platform] is required.")
                }
            }
            "find.setWindowStyle" -> {
                // Dark fonts and icons stay off unless the page asks for them.
                var isDark = false
                if (event.param.containsKey("isDark")) {
                    isDark = event.param.getBoolean("isDark")
                }
                // Without a color parameter the window style is not changed at all.
                if (event.param.containsKey("color")) {
                    val color = event.param.getString("color")
                    var isImmersion = false
                    (context.activity as? WebActivity)?.let { webActivity ->
                        isImmersion = webActivity.fullScreen
                    }
                    ImmersionBar.with(context.activity as FragmentActivity).apply {
                        navigationBarColor(android.R.color.transparent)
                    }.run {
                        // A full-screen WebActivity hides the bars instead of coloring them, so
                        // the color and dark settings apply only to normal windows.
                        if (isImmersion) {
                            fullScreen(isImmersion)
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
                        // The URL opens in an external app through ACTION_VIEW; the page gets no
                        // reply.
                        val intent = Intent()
                        intent.action = "android.intent.action.VIEW"
                        intent.data = Uri.parse(url)
                        this.startActivity(intent)
                    }
                }
            }
            "find.request" -> {
                val url = event.param.getString("url")
                // A missing method means GET, and case is ignored, so "post" becomes POST.
                val method = (event.param.getString("method") ?: "GET").uppercase(Locale.getDefault())
                var data = ""
                if (event.param.containsKey("data")) {
                    // Only a JSON object is read as the body, and it is sent as its JSON text.
                    data = event.param.getJSONObject("data").toString()
                }
                var requestHeader = Headers.Builder().build()
                if (event.param.containsKey("headers")) {
                    val builder = Headers.Builder()
                    val headers = event.param.getJSONObject("headers")
                    // Each header value is turned into a string, so numbers and booleans can be
                    // passed as well.
                    for ((k, v) in headers.innerMap) {
                        builder.add(k, v.toString())
                    }
                    requestHeader = builder.build()
                }
                val okHttpClient = OkHttpClient()
                val builder = Request.Builder()
                builder.url(url)
                // GET sends no body, so data is ignored. POST, PUT and DELETE send data as a JSON
                // body, empty when none was given. Other methods fall back to a GET without the
                // given headers.
                when (method) {
                    "GET" -> builder.get().headers(requestHeader)
                    "POST" -> builder.method("POST", buildRequestBody(data))
                        .headers(requestHeader)
                    "PUT" -> builder.method("PUT", buildRequestBody(data))
                        .headers(requestHeader)
                    "DELETE" -> builder.method("DELETE", buildRequestBody(data))
                        .headers(requestHeader)
                    else -> builder.get()
                }
                // The call runs asynchronously, and JsonResponseCallback answers the page when it
                // finishes.
                okHttpClient.newCall(builder.build()).enqueue(JsonResponseCallback(context))
            }
            "find.onPlayAudioFinish" -> {
                finishContext = context
            }
            "find.playAudio" -> {
                // While isPlaying is true, a second request is refused with "playing" and the
                // current playback is left as it is.
                if (isPlaying) {
                    context.sendBridgeResult(JSONObject().apply {
                        put("status", "playing")
                    })
                    return@handleEvent true
                }
                playContext = context
                val url = event.param.getString("url")
                // Only one player exists at a time, so an existing player is stopped and released
                // first.
                if (null != currentPlayer) {
                    stopAudio(null)
                }
                val audioPlayer = AudioPlayer()
                try {
                    audioPlayer.player.reset()
                    audioPlayer.player.setDataSource(url)
                    // prepare() loads the source synchronously, so a bad URL or a network failure
                    // is reported here as "error" with its message.
                    audioPlayer.player.prepare()
                } catch (e: Exception) {
                    Timber.e(e)
                    context.sendBridgeResult(JSONObject().apply {
                        put("status", "error")
                        put("errMsg", e.message)
                    })
                }
                currentPlayer = audioPlayer
                // PlaybackBridge reports playback events to this call's context.
                audioPlayer.listener = PlaybackBridge(this, context)
            }
            "find.stopAudio" -> stopAudio(context)
            "find.saveImageToPhotosAlbum" -> {
                var base64Str = event.param.getString("base64")
                // A data-URL prefix like "data:image/png;base64," is dropped by keeping the text
                // after the first comma.
                if (base64Str.contains(",")) {
                    base64Str = base64Str.split(",")[1]
                }
                val base64 = try {
                    Base64.decode(base64Str, Base64.DEFAULT)
                } catch (e: IllegalArgumentException) {
                    // A string that is not valid Base64 becomes an empty byte array.
                    ByteArray(0)
                }
                val bitmap = BitmapFactory.decodeByteArray(base64, 0, base64.size)
                val uri = MediaStore.Images.Media.insertImage(
                    context.activity?.contentResolver,
                    bitmap,
                    null,
                    null
                )
                // A null URI from the media store is reported to the page as a failure.
                if (uri != null) context.sendSuccess() else context.sendError(-1, "save image failed.")
            }
        }
        return true
    }
}
