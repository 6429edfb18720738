/*
 * Kotlin Function0 lambda that resolves the button color resource against the captured context;
 * PrivacyDialog wraps it in a lazy so the lookup runs once, on first use.
 */
package app.privacy;

import android.content.Context;

import cn.taldetia.partner.R;

import androidx.core.content.ContextCompat;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ButtonColorLambda extends Lambda implements Function0 {
    public final Context context;

    public ButtonColorLambda(Context context) {
        super(0);
        this.context = context;
    }

    @Override
    public Object invoke() {
        return ContextCompat.getColor(this.context, R.color.button);
    }
}
