/*
 * Receives the result of a permission request. When every requested permission is granted, it sets
 * or clears the keep-screen-on flag on the page's activity window. Otherwise it shows a short
 * toast saying the screen cannot stay on.
 */
package app.h5.bridge;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.alipay.mobile.h5container.api.H5BridgeContext;

import com.permissionx.guolindev.callback.RequestCallback;

import java.util.List;

public final class KeepScreenOnCallback implements RequestCallback {

    public final H5BridgeContext bridgeContext;

    /**
     * This is a boxed Boolean: a null value makes onResult throw a NullPointerException at the
     * null check once permissions are granted.
     */
    public final Boolean keepScreenOn;

    public KeepScreenOnCallback(
        final H5BridgeContext bridgeContext,
        final Boolean keepScreenOn
    ) {
        this.bridgeContext = bridgeContext;
        this.keepScreenOn = keepScreenOn;
    }

    @Override public final void onResult(
        final boolean success,
        final List<String> grantedList,
        final List<String> deniedList
    ) {
        if (success) {
            // With no activity or window, nothing changes and nothing is reported to the page.
            final Activity activity = bridgeContext.getActivity();
            if (activity != null) {
                final Window window = activity.getWindow();
                if (window != null) {
                       /* 根据isOpen判断是否保持屏幕常亮。 */
                    final Boolean isOpen = keepScreenOn;
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(isOpen, "isOpen");
                    if (isOpen) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                    else {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
            }
        }
        else {
            Toast.makeText(
                bridgeContext.getActivity(),
                "您已拒绝必要权限，屏幕无法常亮",
                Toast.LENGTH_SHORT
            ).show();
        }
    }
}
