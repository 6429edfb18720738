/*
 * Non-cancelable confirmation shown after the user declines the privacy terms. The quit button
 * calls ActivityStack.finishAll, while the other button closes this dialog and shows a new
 * PrivacyDialog. The two dialogs alternate until the user agrees or quits.
 */
package app.privacy;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import app.util.ActivityStack;

import cn.taldetia.partner.R;

public final class QuitDialog extends Dialog implements View.OnClickListener {

    public QuitDialog(Context context) {
        super(context, R.style.PrivacyDialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_quit);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        this.findViewById(R.id.btnQuit).setOnClickListener(this);
        this.findViewById(R.id.btnAgain).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Integer id = v == null ? null : v.getId();
        if (id != null && id == R.id.btnQuit) {
            this.cancel();
            ActivityStack.finishAll();
            // finishAll() never returns
            throw null;
        } else if (id != null && id == R.id.btnAgain) {
            this.cancel();
            // A fresh PrivacyDialog is built each time, so its content and spans are set up again
            // in onCreate.
            new PrivacyDialog(this.getContext()).show();
        }
    }

}
