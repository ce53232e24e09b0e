/*
 * A one-button prompt with a text and a confirm button, which outside touches cannot close.
 * Callers set the text and the confirm click listener.
 */
package com.zalvobex.jolimark_invoice.device;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvobex.jolimark_invoice.R;

public class SingleHintDialog extends DialogBase {

    private Button confirmButton;
    private TextView hintTextView, textView;

    public SingleHintDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
        textView = getDialog().findViewById(R.id.tv_text);
        hintTextView = getDialog().findViewById(R.id.tv_hint);
        // bt_confirm is also bound by the base class to dismiss. setConfirmClickListener replaces
        // that binding, so the new listener must dismiss the dialog if it should close.
        confirmButton = getDialog().findViewById(R.id.bt_confirm);
    }

    @Override
    public int getLayoutId() {
        // The hint text view is looked up from this layout but has no setter here.
        return R.layout.dialog_hint2;
    }


    public void setConfirmClickListener(View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

}
