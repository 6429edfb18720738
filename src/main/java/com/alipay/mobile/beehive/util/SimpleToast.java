/*
 * Thin wrappers over AUToast that build or show toasts from a string or a string resource. The
 * resource-id overloads read the text through the context's resources. showSysToast builds a toast
 * and then shows it. showToastWithSuper prefers AUToast's Activity-based display and falls back to
 * showSysToast for any other context.
 */
package com.alipay.mobile.beehive.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.alipay.mobile.antui.basic.AUToast;
import com.alipay.mobile.antui.utils.AuiLogger;

@SuppressLint("ShowToast")
public class SimpleToast {

    /**
     * Delegates unchanged to AUToast.checkOp with the same context and duration.
     */
    public static int checkOp(Context context, int duration) {
        return AUToast.checkOp(context, duration);
    }

    public static Toast makeToast(Context context, int resId, int duration) {
        // Uses toast position 0, the same default the three-argument showToastWithSuper passes.
        return makeToast(context, 0, context.getResources().getText(resId), duration);
    }

    public static Toast makeToast(Context context, int toastPosition, int resId, int duration) {
        return makeToast(context, toastPosition, context.getResources().getText(resId), duration);
    }

    public static Toast makeToast(Context context, int toastPosition, CharSequence charSequence, int duration) {
        return AUToast.makeToast(context, toastPosition, charSequence, duration);
    }

    public static Toast showSysToast(Context context, int toastPosition, CharSequence charSequence, int duration) {
        Toast toast = makeToast(context, toastPosition, charSequence, duration);
        toast.show();
        return toast;
    }

    /**
     * Returns true when either path ran without throwing. It returns false if anything threw,
     * including toast creation in the fallback. The error is logged, not rethrown.
     */
    public static boolean showToastWithSuper(Context context, int toastPosition, CharSequence charSequence, int duration) {
        try {
            if (context instanceof Activity) {
                AUToast.showToastWithSuper((Activity) context, toastPosition, charSequence, duration);
            } else {
                AuiLogger.error("SimpleToast", "context is not Activity");
                showSysToast(context, toastPosition, charSequence, duration);
            }
            return true;
        } catch (Throwable e) {
            Log.e("SimpleToast", String.valueOf(e.getMessage()));
            return false;
        }
    }

    public static boolean showToastWithSuper(Context context, CharSequence charSequence, int duration) {
        return showToastWithSuper(context, 0, charSequence, duration);
    }
}
