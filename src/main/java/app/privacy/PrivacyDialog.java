/*
 * Non-cancelable privacy consent dialog whose body text carries two tappable ranges that open the
 * agreement and privacy pages in WebActivity. Declining opens QuitDialog, agreeing sends the
 * privacy-agreed broadcast, and both then cancel this dialog. The link color comes from a lazily
 * resolved button color, so the resource is read only when the dialog is built.
 */
package app.privacy;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import cn.taldetia.mpaas.ui.WebActivity;
import cn.taldetia.partner.R;

import com.alipay.mobile.framework.quinoxless.QuinoxlessPrivacyUtil;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class PrivacyDialog extends Dialog implements View.OnClickListener {

    /**
     * Lazy holding the boxed button color int; the first getValue call runs ButtonColorLambda.
     */
    public final Lazy buttonColor;

    public PrivacyDialog(Context context) {
        super(context, R.style.PrivacyDialog);
        buttonColor = LazyKt.lazy(new ButtonColorLambda(context));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_privacy);
        // Back presses and outside taps cannot dismiss the dialog, so the user must pick one of
        // the two buttons.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        this.findViewById(R.id.btnNoUse).setOnClickListener(this);
        this.findViewById(R.id.btnAgree).setOnClickListener(this);

        final SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
        spanBuilder.append(this.getContext().getString(R.string.privacy_content));
        final View.OnClickListener agreementListener = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                WebActivity.Companion.launch(
                        PrivacyDialog.this.getContext(),
                        "https://cdn.sample.example/staticPage/app/agreement.html"
                );
            }
        };

        final int color = ((Number) buttonColor.getValue()).intValue();
        // Offsets 89 to 95, end exclusive, are fixed positions in the privacy_content string. If
        // that text changes, these and the 96 to 102 range must be updated, since setSpan throws
        // when an index exceeds the text length.
        spanBuilder.setSpan(new LinkSpan(agreementListener, color), 89, 95, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanBuilder.setSpan(new ForegroundColorSpan(color), 89, 95, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        final View.OnClickListener privacyListener = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                WebActivity.Companion.launch(
                        PrivacyDialog.this.getContext(),
                        "https://cdn.sample.example/staticPage/app/privacy.html"
                );
            }
        };
        spanBuilder.setSpan(new LinkSpan(privacyListener, color), 96, 102, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanBuilder.setSpan(new ForegroundColorSpan(color), 96, 102, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView content = findViewById(R.id.content);
        content.setText(spanBuilder);
        // LinkMovementMethod is needed for taps on ClickableSpan ranges to reach LinkSpan.onClick.
        content.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        // A null view maps to a null id and reaches the early return, so only the two buttons
        // cancel the dialog.
        Integer id = v == null ? null : v.getId();
        if (id != null && id == R.id.btnNoUse) {
            new QuitDialog(getContext()).show();
        } else if (id != null && id == R.id.btnAgree) {
            QuinoxlessPrivacyUtil.sendPrivacyAgreedBroadcast(getContext());
        } else {
            return;
        }

        cancel();
    }

}
