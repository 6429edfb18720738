// Stand-in for AntUI (not served): toasts are plain Android toasts; position 0 is the default place,
// any other position shows it in the centre.
package com.alipay.mobile.antui.basic;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class AUToast {
    /** AppOpsManager.MODE_ALLOWED when the app may show notifications, else MODE_IGNORED. */
    public static int checkOp(Context context, int duration) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        return manager == null || manager.areNotificationsEnabled() ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED;
    }

    public static Toast makeToast(Context context, int position, CharSequence text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        if (position != 0) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        return toast;
    }

    public static void showToastWithSuper(Activity activity, int position, CharSequence text, int duration) {
        makeToast(activity, position, text, duration).show();
    }
}
