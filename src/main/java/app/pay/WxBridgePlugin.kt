/*
 * Connects H5 page JS calls to the WeChat SDK for login, sharing and opening mini programs, and
 * passes a user id to MPLogger. onPrepare registers the four action names so the container sends
 * only those to handleEvent, which branches on the action string. Login is asynchronous.
 * handleEvent keeps the caller's context in pendingContext, and the EventBus subscribers answer it
 * on the main thread when a WxLoginEvent or WxNotInstalledEvent arrives, then clear it. The
 * instance registers with EventBus when constructed and unregisters in onRelease, so it only
 * receives events between those two points.
 */
package app.pay

import android.widget.Toast
import app.payevent.ShareHelper
import app.payevent.WxLoginEvent
import app.payevent.WxNotInstalledEvent
import com.alibaba.fastjson.JSONObject
import com.alipay.mobile.common.share.ShareContent
import com.alipay.mobile.h5container.api.H5BridgeContext
import com.alipay.mobile.h5container.api.H5Event
import com.alipay.mobile.h5container.api.H5EventFilter
import com.alipay.mobile.h5container.api.H5SimplePlugin
import com.mpaas.mas.adapter.api.MPLogger
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXVideoObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.core.component.get

/**
 * 微信分享插件
 */
class WxBridgePlugin : H5SimplePlugin() {

    companion object {
        /**
         * Every name here has a matching branch in handleEvent. An action added here without a
         * branch would be reported as handled but would get no reply.
         */
        val supportedActions = arrayOf("account.wxLogin", "account.setUserId", "account.share", "find.navigateToMiniProgram")
    }

    // 等待微信异步响应的context，同样只能处理一次
    private var pendingContext: H5BridgeContext? = null

    /**
     * Registration happens once per instance, so onRelease must run for a released plugin to stop
     * receiving login events.
     */
    init {
        // 在构造方法中注册
        EventBus.getDefault().register(this)
    }

    override fun onPrepare(filter: H5EventFilter) {
        // 只处理什么JS API
        supportedActions.forEach {
            filter.addAction(it)
        }
    }

    override fun onRelease() {
        // 解除之前的异步通知依赖
        EventBus.getDefault().unregister(this)
    }

    /**
     * Always returns true, so the container treats every routed action as consumed, even when the
     * reply comes later or never comes.
     */
    override fun handleEvent(event: H5Event, context: H5BridgeContext): Boolean {
        when (event.action) {
            "account.wxLogin" -> {
                // 检查业务流程
                if (pendingContext != null) return true
                // A second wxLogin that arrives while one is pending gets no reply of its own;
                // only the first stored context is answered. The context is stored before the
                // install check so that the not-installed event below can also answer it through
                // onWxNotInstalled.
                pendingContext = context
                // 发送微信登录请求
                val wxApi: IWXAPI = ShareHelper.get()
                if (!wxApi.isWXAppInstalled) {
                    Toast.makeText(context.activity, "您的设备未安装微信客户端", Toast.LENGTH_SHORT).show()
                    EventBus.getDefault().post(WxNotInstalledEvent())
                } else {
                    // The result of this request reaches the page only through onWxLoginResp, when
                    // a WxLoginEvent is posted.
                    val req = SendAuth.Req()
                    req.scope = "snsapi_userinfo"
                    req.state = "wechat_sdk_demo_test"
                    wxApi.sendReq(req)
                }
            }
            "account.setUserId" -> {
                // 将id设置道元数据
                MPLogger.reportUserLogin(event.param.getString("userId"))
                // 回调成功
                context.sendSuccess()
            }
            "account.share" -> {
                // With fastjson, a missing key gives null from getString and 0 from getIntValue.
                // So a request without type is treated as index 0, which is WEBPAGE.
                val scene = event.param.getString("scene")
                val title = event.param.getString("title")
                val content = event.param.getString("content")
                val type = event.param.getIntValue("type")
                val href = event.param.getString("href")
                val imageUrl = event.param.getString("imageUrl")
                // 微信分享场景目前支持session和timeline
                val shareScene = when (scene) {
                    "WXSceneTimeline" -> SendMessageToWX.Req.WXSceneTimeline
                    "WXSceneSession" -> SendMessageToWX.Req.WXSceneSession
                    else -> -1
                }
                // 分享场景非法
                if (shareScene < 0) {
                    // Any other scene string, including a missing one, maps to -1 and is rejected
                    // here before anything is shared.
                    context.sendError(-1, "scene not support.")
                    return true
                }
                // 分享类型非法
                if (type !in ShareHelper.ShareType.values().indices) {
                    // type is an index into ShareType's declaration order: 0 WEBPAGE, 1 TEXT, 2
                    // PICTURE, 3 VIDEO, 4 MINIPROGRAM. For example, 5 or -1 falls outside the
                    // indices and gets this error.
                    context.sendError(-1, "type not support.")
                    return true
                }
                // 进行分享
                val shareContent = ShareContent().apply {
                    // The enum name becomes contentType, and the when below matches on that name.
                    // Reordering ShareType therefore changes which number selects which kind of
                    // share.
                    contentType = ShareHelper.ShareType.values()[type].name
                    this.title = title
                    this.content = content
                    if (imageUrl != null) this.imgUrl = imageUrl
                    if (href != null) this.url = href
                    // 4 is MINIPROGRAM's index. The page's miniProgram object is stored as
                    // extraInfo and read by key in the MINIPROGRAM branch below.
                    if (type == 4) extraInfo = event.param.getJSONObject("miniProgram").innerMap as HashMap<String, Any>?
                }
                ShareHelper.let {
                    when (shareContent.contentType) {
                        ShareHelper.ShareType.TEXT.name -> {
                            // 分享文字需要设置Content, URL无效
                            val textObj = WXTextObject(shareContent.content)
                            // The activity is passed so that ShareHelper can show a toast and load
                            // the launcher icon as the thumbnail when no imageUrl was given.
                            it.shareToWeChat(context.activity, shareContent, textObj, "textshare", shareScene)
                        }
                        ShareHelper.ShareType.PICTURE.name -> {
                            // 图片分享没有标题、内容
                            val imgObj = WXImageObject()
                            // The same imgUrl also drives ShareHelper's thumbnail loading, as a
                            // download for http or https values and as a file read otherwise.
                            imgObj.imagePath = shareContent.imgUrl
                            it.shareToWeChat(context.activity, shareContent, imgObj, "pictureshare", shareScene)
                        }
                        ShareHelper.ShareType.VIDEO.name -> {
                            val videoObj = WXVideoObject()
                            // Video and webpage shares take their address from href, which is
                            // stored as url above.
                            videoObj.videoUrl = shareContent.url
                            it.shareToWeChat(context.activity, shareContent, videoObj, "videoshare", shareScene)
                        }
                        ShareHelper.ShareType.WEBPAGE.name -> {
                            val webpageObj = WXWebpageObject(shareContent.url)
                            it.shareToWeChat(context.activity, shareContent, webpageObj, "webpageshare", shareScene)
                        }
                        ShareHelper.ShareType.MINIPROGRAM.name -> {
                            val miniObj = WXMiniProgramObject()
                            // The keys id, path, type and webUrl come from the page's miniProgram
                            // object. type is cast to Int, so it must arrive as an integer.
                            miniObj.userName = shareContent.extraInfo["id"] as String?
                            miniObj.path = shareContent.extraInfo["path"] as String?
                            miniObj.miniprogramType = shareContent.extraInfo["type"] as Int
                            miniObj.webpageUrl = shareContent.extraInfo["webUrl"] as String?
                            it.shareToWeChat(context.activity, shareContent, miniObj, "miniprogramshare", shareScene)
                        }
                    }


                }


            }
            "find.navigateToMiniProgram" -> {
                // When the context has no activity, nothing runs and no reply is sent. The label
                // lets the toast use the activity as its Context, and get() resolves IWXAPI
                // through ShareHelper's Koin scope.
                context.activity?.run activity@{
                    ShareHelper.run {
                        val param = event.param
                        // 获取IWXAPI的实例
                        val wxApi: IWXAPI = get()

                        // 判断APP是否已安装
                        if (!wxApi.isWXAppInstalled) {
                            Toast.makeText(this@activity, "您的设备未安装微信客户端", Toast.LENGTH_SHORT).show()
                            // This event also reaches onWxNotInstalled, so any pending login is
                            // answered with -100.
                            EventBus.getDefault().post(WxNotInstalledEvent())
                            return true
                        }

                        // Only keys present in the params are copied; absent keys leave the
                        // request's defaults in place.
                        val req = WXLaunchMiniProgram.Req()

                        if (param.containsKey("path")) {
                            req.path = param.getString("path")
                        }
                        if (param.containsKey("appId")) {
                            req.userName = param.getString("appId")
                        }
                        // Any unlisted envVersion string falls back to 0, the same as release.
                        if (param.containsKey("envVersion")) {
                            // 0: 正式版, 1: 开发版, 2: 体验版
                            req.miniprogramType = when(param.getString("envVersion")) {
                                "release" -> 0
                                "preview" -> 2
                                "develop" -> 1
                                else -> 0
                            }
                        }

                        // This branch never calls sendSuccess or sendError on the context.
                        wxApi.sendReq(req)
                    }
                }

            }
        }
        return true
    }

    // 微信登录返回，将错误码和访问码返回
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWxLoginResp(event: WxLoginEvent) {
        // The page always receives errCode and receives code only when the event carries
        // extraMessage. With no pending login, the event is ignored.
        pendingContext?.let {
            val jo = JSONObject()
            jo["errCode"] = event.errCode
            event.extraMessage?.let { code ->
                jo["code"] = code
            }
            it.sendBridgeResult(jo)
        }
        // Cleared even when nothing was pending, so the next wxLogin can proceed.
        pendingContext = null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWxNotInstalled(event: WxNotInstalledEvent) {
        // Runs for every WxNotInstalledEvent, including the ones posted during sharing, so any of
        // them answers a pending login with -100.
        pendingContext?.sendError(-100, "not installed")
        pendingContext = null
    }

}
