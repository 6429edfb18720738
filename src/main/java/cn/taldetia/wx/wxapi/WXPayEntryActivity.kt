/*
 * Receives WeChat payment callbacks through handleIntent and reposts pay results on EventBus as
 * WxPayEvent with the SDK error code and error string. The activity finishes after each response,
 * null or not.
 */
package cn.taldetia.wx.wxapi

import android.os.Bundle
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

import app.payevent.WxPayEvent

import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject
import timber.log.Timber

class WXPayEntryActivity : AppCompatActivity(), IWXAPIEventHandler {

    private val api: IWXAPI by inject()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        api.handleIntent(intent, this)
    }

    override fun onResp(resp: BaseResp?) {
        // 支付结果回调
        if (resp != null) {
            // Responses whose type is not a WeChat pay command are dropped without an event.
            if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
                Timber.d("pay Resp: ${resp.errCode} ${resp.errStr}")
                // errStr is forwarded as extraMessage whatever errCode is, including on success.
                EventBus.getDefault()
                    .post(WxPayEvent(resp.errCode).apply { extraMessage = resp.errStr })
            }
        }
        // This runs even when resp is null or no event was posted.
        finish()
    }

    /**
     * Requests are ignored and do not finish the activity.
     */
    override fun onReq(req: BaseReq?) {
    }
}
