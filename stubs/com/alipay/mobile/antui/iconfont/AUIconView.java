// Stand-in for AntUI (not served): an icon-font view; here its glyph is the text it is given.
package com.alipay.mobile.antui.iconfont;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AUIconView extends TextView {
    public AUIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
