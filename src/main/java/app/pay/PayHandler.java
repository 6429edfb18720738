/*
 * Delivers an Alipay result map, posted by PayRunnable, to the bridge request held in
 * PayPlugin.pendingContext. It runs on the looper it is given, which is the main looper in
 * PayPlugin. It reads the resultStatus and result strings, then sends either success or an error
 * carrying the numeric status.
 */
package app.pay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

public final class PayHandler extends Handler {
    public final PayPlugin plugin;

    public PayHandler(PayPlugin plugin, Looper mainLooper) {
        super(mainLooper);
        this.plugin = plugin;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages with any other what value are ignored and leave pendingContext unchanged.
        if (msg.what == plugin.messageWhat) {

            String resultInfo = null;
            String paymentResultStatus = null;

            Map resultObj = (Map)msg.obj;
            if (resultObj != null) {
                Map resultMap = resultObj;

                Set keySet = resultMap.keySet();
                Iterator keysIter = keySet.iterator();
                while (keysIter.hasNext()) {
                    String key = (String )keysIter.next();
                    if (TextUtils.equals(key, "resultStatus")) {
                        paymentResultStatus = (String)resultMap.get(key);
                    } else if (TextUtils.equals(key, "result")) {
                        resultInfo = (String)resultMap.get(key);
                    } else if (TextUtils.equals(key, "memo")) {
                        String memo = (String)resultMap.get(key);
                    }
                }
            }

            // "9000" is Alipay's success status
            if (Intrinsics.areEqual(paymentResultStatus, "9000")) {

                if (this.plugin.pendingContext != null) {

                    this.plugin.pendingContext.sendSuccess();
                }
            } else {
                if (this.plugin.pendingContext != null) {
                    // A missing status, including a null msg.obj, gives -1; otherwise the string
                    // is parsed, so "6001" sends code 6001 with the result text.
                    int errorCode = paymentResultStatus != null ? Integer.parseInt(paymentResultStatus) : -1;

                    this.plugin.pendingContext.sendError(errorCode, resultInfo);
                }
            }

            // Cleared after every matching message, so a repeated result cannot answer a request
            // twice.
            this.plugin.pendingContext = null;
        }

    }
}
