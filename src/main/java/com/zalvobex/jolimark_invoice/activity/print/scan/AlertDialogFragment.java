package com.zalvobex.jolimark_invoice.activity.print.scan;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * One-button alert built from constructor values. The button's listener is empty, so pressing it
 * only closes the dialog. The cancelable value goes to the builder.
 */
@SuppressLint("ValidFragment")
public class AlertDialogFragment extends DialogFragment {
    protected String message;
    protected String title;
    protected int buttonTextRes;
    protected boolean cancelable;

    public AlertDialogFragment(int buttonTextRes, String message, String title, boolean cancelable) {
        this.buttonTextRes = buttonTextRes;
        this.message = message;
        this.title = title;
        this.cancelable = cancelable;
    }

    public Dialog onCreateDialog(Bundle bundle) {
        return new AlertDialog.Builder(getActivity()).setTitle(this.title).setCancelable(this.cancelable).setMessage(this.message).setPositiveButton(this.buttonTextRes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
            }
        }).create();
    }
}
