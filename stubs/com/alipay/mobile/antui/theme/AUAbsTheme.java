// Stand-in for mPaaS AntUI (not served): a theme's colours by key; a key the theme lacks gives the
// caller's default.
package com.alipay.mobile.antui.theme;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public abstract class AUAbsTheme {

    protected final Map<String, Integer> colors = new HashMap<>();

    public int getColor(Context context, String key, Integer defaultColor) {
        Integer color = colors.get(key);
        return color != null ? color : defaultColor;
    }
}
