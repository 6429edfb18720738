/*
 * Handles pay.requestPay by starting an Alipay or WeChat payment and answering the page once the
 * outcome is known. Each request stores its context in pendingContext. For Alipay, PayRunnable
 * runs on a new thread and PayHandler replies on the main looper. For WeChat, a PayReq is sent and
 * the EventBus subscribers below reply. Every reply path clears pendingContext. The constructor
 * registers on the default EventBus, and onRelease must run to unregister.
 */
package app.pay;

import android.app.Activity;
import android.os.Looper;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import app.payevent.ShareHelper;
import app.payevent.WxNotInstalledEvent;
import app.payevent.WxPayEvent;

import org.koin.java.KoinJavaComponent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class PayPlugin extends H5SimplePlugin {
    /**
     * Holds one waiting request at a time, so a new pay.requestPay overwrites it and the earlier
     * request gets no reply.
     */
    public H5BridgeContext pendingContext;
    public static final String[] actions = new String[]{"pay.requestPay"};
    // Message.what used to hand Alipay results to the handler
    public final int messageWhat = 1;
    public final PayHandler handler = new PayHandler(this, Looper.getMainLooper());

    public PayPlugin() {
        EventBus.getDefault().register(this);
    }

    /**
     * Returns true on every path, including unknown actions, and reports problems through
     * context.sendError.
     */
    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext context) {
        String action = event.getAction();
        if (action != null) {
            // The hash only preselects a case and equals confirms it, so any other action falls to
            // the final return.
            switch(action.hashCode()) {
                case -1762460513:
                    if (action.equals("pay.requestPay")) {
                        String provider;
                        // A missing provider defaults to wxpay.
                        if ((provider = event.getParam().getString("provider")) == null) {
                            provider = "wxpay";
                        }

                        switch(provider.hashCode()) {
                            case -1414960566:
                                if (!provider.equals("alipay")) {
                                    break;
                                }

                                Activity activity = context != null ? context.getActivity() : null;
                                // With no activity the method returns before pendingContext is
                                // set, and no reply is sent.
                                if (activity == null) {
                                    return true;
                                }

                                // Set before the thread starts so that PayHandler finds it when
                                // the result is posted back.
                                this.pendingContext = context;
                                if (event.getParam().containsKey("orderInfo")) {
                                    final String orderInfo = event.getParam().getString("orderInfo");
                                    (new Thread(new PayRunnable(activity, orderInfo, this, context, event))).start();
                                    return true;
                                } else if (context != null) {
                                    context.sendError(-2, "param [orderInfo] is required.");
                                    return true;
                                } else {
                                    return true;
                                }
                            case 113584679:
                                if (!provider.equals("wxpay")) {
                                    break;
                                }

                                // Stored before the installed check so that onWxNotInstalled,
                                // reached through the posted event, can answer this request with
                                // -100.
                                this.pendingContext = context;
                                ShareHelper shareHelper = ShareHelper.INSTANCE;
                                Activity currentActivity = context != null ? context.getActivity() : null;

                                JSONObject param = event.getParam();
                                // The instance comes from Koin's global container, so it must be
                                // defined there before a WeChat payment.
                                IWXAPI wxApi = (IWXAPI)KoinJavaComponent.get(IWXAPI.class);
                                if (!wxApi.isWXAppInstalled()) {
                                    Toast.makeText(currentActivity, "您的设备未安装微信客户端", 0).show();
                                    EventBus.getDefault().post(new WxNotInstalledEvent());
                                    return true;
                                }
                                // Each PayReq field is copied from its lowercase param key, so
                                // prepayId comes from "prepayid"; a missing key leaves the field
                                // null.
                                PayReq req = new PayReq();
                                req.appId = param != null ? param.getString("appid") : null;
                                req.partnerId = param != null ? param.getString("partnerid") : null;
                                req.prepayId = param != null ? param.getString("prepayid") : null;
                                req.packageValue = param != null ? param.getString("package") : null;
                                req.timeStamp = param != null ? param.getString("timestamp") : null;
                                req.nonceStr = param != null ? param.getString("noncestr") : null;
                                req.sign = param != null ? param.getString("sign") : null;
                                // No reply is sent here; the outcome arrives later as a WxPayEvent
                                // handled by onWxPayResp.
                                wxApi.sendReq(req);
                                return true;
                        }

                        // Any provider other than alipay or wxpay ends here, so provider "x" sends
                        // -1 with "not support provider[x]".
                        if (context != null) {
                            context.sendError(-1, "not support provider[" + provider + "]");
                            return true;
                        }

                        return true;
                    }
            }
        }

        return true;
    }
    

    /**
     * errCode 0 sends success; any other value is forwarded with extraMessage as the text, and
     * pendingContext is then cleared.
     */
    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public final void onWxPayResp(WxPayEvent event) {
        if (event.errCode != 0) {
            if (this.pendingContext != null) {
                this.pendingContext.sendError(event.errCode, event.extraMessage);
            }
        } else {

            if (this.pendingContext != null) {
                this.pendingContext.sendSuccess();
            }
        }


        this.pendingContext = null;
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public final void onWxNotInstalled(WxNotInstalledEvent event) {
        if (this.pendingContext != null) {

            this.pendingContext.sendError(-100, "not installed");
        }

        this.pendingContext = null;
    }

    @Override
    public void onPrepare(H5EventFilter filter) {
        filter.addAction("pay.requestPay");
    }

    @Override
    public void onRelease() {
        EventBus.getDefault().unregister(this);
    }
}
