/*
 * A two-button prompt with a main text and a hint text, which outside touches cannot close.
 * Callers set the texts, the hint colour and separate confirm and cancel listeners.
 */
package com.zalvobex.jolimark_invoice.device;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvobex.jolimark_invoice.R;

public class HintDialog extends DialogBase {

    private Button confirmButton, cancelButton;
    private TextView hintTextView, textView;

    public HintDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
        textView = getDialog().findViewById(R.id.tv_text);
        hintTextView = getDialog().findViewById(R.id.tv_hint);
        // These ids are the ones the base class binds to dismiss. Setting a listener here replaces
        // that binding, so the new listener must dismiss the dialog itself if needed.
        confirmButton = getDialog().findViewById(R.id.bt_confirm);
        cancelButton = getDialog().findViewById(R.id.bt_cancel);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_hint;
    }

    /**
     * Takes a resolved colour int, not a resource id.
     */
    public void setHintTextColor(int color) {
        hintTextView.setTextColor(color);
    }


    public void setConfirmClickListener(View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setCancelClickListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    public void setHintText(CharSequence text) {
        hintTextView.setText(text);
    }
}
