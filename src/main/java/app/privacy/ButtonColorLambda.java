package app.privacy;

import android.content.Context;

import cn.taldetia.partner.R;

import k.x.c.l_2;

/**
 * Supplies the button colour resource, which PrivacyDialog reads back as a Number.
 */
public final class ButtonColorLambda extends l_2 implements k.x.b.a {
    public final Context context;

    public ButtonColorLambda(Context context) {
        super(0);
        this.context = context;
    }

    @Override
    public Object invoke() {
        return e.g.b.a.b(this.context, R.color.button);
    }
}
