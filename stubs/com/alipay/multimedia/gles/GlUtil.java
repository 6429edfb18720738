// Stand-in for the mPaaS multimedia GL helpers (not served): the side notch's offset from the top, 12 dp.
package com.alipay.multimedia.gles;

import android.content.Context;

public final class GlUtil {
    public static int getDefaltTriangleOffsetY(Context context) {
        return context == null ? 0 : Math.round(12 * context.getResources().getDisplayMetrics().density);
    }
}
