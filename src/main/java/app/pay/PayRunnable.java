/*
 * Runs one Alipay payment for orderInfo on a worker thread and passes the result map to the
 * plugin's main-looper handler.
 */
package app.pay;

import android.app.Activity;

import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.sdk.app.PayTask;

import android.os.Handler;
import android.os.Message;

import java.util.Map;

public final class PayRunnable implements Runnable {
    public final Activity activity;
    public final String orderInfo;
    public final PayPlugin plugin;

    public PayRunnable(Activity activity, String orderInfo, PayPlugin plugin, H5BridgeContext context, H5Event event) {

        this.activity = activity;
        this.orderInfo = orderInfo;
        this.plugin = plugin;
    }

    @Override
    public final void run() {
    /*
     *  这里调用SDK完成支付的流程，参数是支付宝页面支付的订单字符串。
     */
        PayTask task = new PayTask(activity);
        // payV2 returns its map only after the payment flow ends, so run must be called off the
        // main thread.
        Map result = task.payV2(orderInfo, true);
        Handler handler = plugin.handler;
        Message msg = new Message();
        // Must equal messageWhat, or PayHandler ignores the message.
        msg.what = plugin.messageWhat;
        msg.obj = result;
        handler.sendMessage(msg);
    }

}
