/*
 * Receives WeChat SDK callbacks through handleIntent, which calls onResp or onReq on this
 * activity. An auth response is posted on EventBus as a WxLoginEvent carrying the error code, plus
 * the auth code on success. Every response, even a null one, finishes the activity.
 */
package cn.taldetia.wx.wxapi

import android.os.Bundle
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

import app.payevent.WxLoginEvent

import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject
import timber.log.Timber

class WXEntryActivity : AppCompatActivity(), IWXAPIEventHandler {

    /**
     * The IWXAPI instance is supplied by Koin.
     */
    private val api: IWXAPI by inject()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        api.handleIntent(intent, this)
    }

    override fun onResp(resp: BaseResp?) {
        // 用户登录时触发
        if (resp != null) {
            // Only SendAuth responses become login events; any other response type is just logged.
            if (resp is SendAuth.Resp) {
                EventBus.getDefault()
                    .post(WxLoginEvent(resp.errCode).apply {
                        // For any code other than ERR_OK, extraMessage stays at whatever
                        // WxLoginEvent sets by default.
                        when (errCode) {
                            BaseResp.ErrCode.ERR_OK -> {
                                // 如果ERROR是OK的话，会将code赋值到WxLoginEvent的extraMessage中
                                extraMessage = resp.code
                            }
                        }
                    })
            } else {
                Timber.d("not implement [$resp]")
            }
        }
        // This finishes for every response, so the activity never stays visible.
        finish()
    }

    /**
     * Requests are ignored and do not finish the activity.
     */
    override fun onReq(req: BaseReq?) {
    }
}
