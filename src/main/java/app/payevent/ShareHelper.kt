/*
 * Builds and sends WeChat share requests with a thumbnail. shareToWeChat gets IWXAPI from Koin; if
 * WeChat is missing it shows a toast, posts WxNotInstalledEvent and stops. Otherwise it fills a
 * WXMediaMessage from ShareContent. Without an image URL, the launcher icon becomes the thumbnail
 * and the request is sent straight away. With a URL, the image is loaded on an IO dispatcher
 * first. Both paths end in sendRequest, and compressThumbnail holds the size-reduction loop.
 */
package app.payevent

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.Toast
import com.alipay.mobile.common.share.ShareContent
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.IWXAPI
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

object ShareHelper : KoinComponent {

    // 分享类型
    enum class ShareType {
        /**
         * The declaration order sets the numeric type that the H5 share call accepts, indices 0 to
         * 4.
         */
        WEBPAGE, TEXT, PICTURE, VIDEO, MINIPROGRAM
    }

    /**
     * In the image-URL case this returns before the request is sent, because sending happens in a
     * launched coroutine; callers receive no result either way.
     */
    fun shareToWeChat(
        context: Context?, shareContent: ShareContent,
        mediaObject: WXMediaMessage.IMediaObject, transaction: String?, scene: Int
    ) {

        // 获取IWXAPI的实例
        val wxApi: IWXAPI = get()

        // 判断APP是否已安装
        if (!wxApi.isWXAppInstalled) {
            Toast.makeText(context, "您的设备未安装微信客户端", Toast.LENGTH_SHORT).show()
            EventBus.getDefault().post(WxNotInstalledEvent())
            return
        }
        // 微信API所用的请求消息
        val msg = WXMediaMessage()

        // 媒体object
        msg.mediaObject = mediaObject

        // 分享标题、内容、缩略图
        if (shareContent.title != null) {
            msg.title = shareContent.title
        }
        if (shareContent.content != null) {
            msg.description = shareContent.content
        }

        // 缩略图，优先使用图片
        val imgUrl: String? = shareContent.imgUrl

        if (imgUrl == null || imgUrl.isBlank()) {
            // 使用内置图标作为缩略图，没有context时不发送
            if (context != null) {
                // The icon is looked up by name at runtime: the mipmap called ic_launcher in the
                // app's own package.
                val resId: Int = context.resources.getIdentifier("ic_launcher", "mipmap", context.packageName)
                val bmp: Bitmap = BitmapFactory.decodeResource(context.resources, resId)
                val baos = ByteArrayOutputStream()
                bmp.compress(Bitmap.CompressFormat.PNG, 100, baos)
                var options: Int = 100
                // 64k
                while (baos.toByteArray().size > 1024 * 64 && options != 10) {
                    baos.reset()
                    bmp.compress(Bitmap.CompressFormat.JPEG, options, baos)
                    options -= 10
                }
                bmp.recycle()
                val result: ByteArray = baos.toByteArray()
                try {
                    baos.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                msg.thumbData = result
                sendRequest(wxApi, msg, transaction, scene)
            }
        } else {
            // Launched in GlobalScope, so the load and send are not tied to the activity and
            // continue after the page is gone.
            GlobalScope.launch {
                flow<Boolean> {
                    val bitmap = when {
                        // Only http and https prefixes are downloaded; any other string is decoded
                        // as a file path. A failed decode on either path yields null.
                        imgUrl.startsWith("http://") || imgUrl.startsWith("https://") -> {
                            var downloaded: Bitmap? = null
                            try {
                                val url = URL(imgUrl)
                                val conn = url.openConnection()
                                val contentLength = conn.contentLength
                                conn.connect()
                                val input = conn.getInputStream()
                                // 长度未知时使用默认缓冲区大小
                                val bis = if (contentLength > 0) {
                                    BufferedInputStream(input, contentLength)
                                } else {
                                    BufferedInputStream(input)
                                }
                                downloaded = BitmapFactory.decodeStream(bis)
                                bis.close()
                                input.close()

                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            downloaded
                        }
                        else -> {
                            BitmapFactory.decodeFile(imgUrl)
                        }
                    }

                    if (bitmap != null) {
                        msg.thumbData = compressThumbnail(bitmap, true)
                    }
                    // Emits true whether or not a bitmap was loaded, so the collector sends
                    // exactly once.
                    emit(true)

                }.flowOn(Dispatchers.IO)
                        .collect {
                            // flowOn moves only the upstream block to IO; this send runs on the
                            // launched coroutine's own dispatcher.
                            sendRequest(wxApi, msg, transaction, scene)
                        }

            }

        }
    }

    // 压缩缩略图
    fun compressThumbnail(bitmap: Bitmap, recycle: Boolean): ByteArray {
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
        var options: Int = 100
        // For example, a 200 KB PNG is retried as JPEG at quality 100, 90 and so on down to 20.
        // options reaches 10 after the quality-20 pass and the loop stops, returning that result
        // even if it is still over 64 KB.
        while (baos.toByteArray().size > 1024 * 64 && options != 10) { // 64k
            baos.reset()
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos)
            options -= 10
        }
        // After recycling, the bitmap must not be drawn or compressed again, so pass true only
        // when the caller no longer needs it.
        if (recycle) bitmap.recycle()
        val result: ByteArray = baos.toByteArray()
        try {
            baos.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    private fun sendRequest(wxApi: IWXAPI, msg: WXMediaMessage, transaction: String?, scene: Int) {
        val req: SendMessageToWX.Req = SendMessageToWX.Req()
        // The transaction is the tag followed by the current time in milliseconds, or the
        // milliseconds alone when the tag is null. Repeated shares therefore usually get different
        // ids.
        req.transaction = transaction?.let { it + System.currentTimeMillis() } ?: System.currentTimeMillis().toString()

        req.message = msg
        req.scene = scene
        wxApi.sendReq(req)
    }
}
