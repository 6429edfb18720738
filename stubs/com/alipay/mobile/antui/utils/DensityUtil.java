// Stand-in for AntUI (not served): dp to pixels on the context's screen.
package com.alipay.mobile.antui.utils;

import android.content.Context;

public final class DensityUtil {
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
