package com.zalvobex.jolimark_invoice.activity.print.scan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * One-button alert built from constructor values, kept in the arguments so that a re-created
 * fragment shows the same. The button's listener is empty, so pressing it only closes the dialog.
 * The cancelable value goes to the builder and to the fragment, which sets it on the dialog.
 */
public class AlertDialogFragment extends DialogFragment {
    protected String message;
    protected String title;
    protected int buttonTextRes;
    protected boolean cancelable;

    public AlertDialogFragment() {
    }

    public AlertDialogFragment(int buttonTextRes, String message, String title, boolean cancelable) {
        Bundle args = new Bundle();
        args.putInt("buttonTextRes", buttonTextRes);
        args.putString("message", message);
        args.putString("title", title);
        args.putBoolean("cancelable", cancelable);
        setArguments(args);
        setCancelable(cancelable);
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        this.buttonTextRes = getArguments().getInt("buttonTextRes");
        this.message = getArguments().getString("message");
        this.title = getArguments().getString("title");
        this.cancelable = getArguments().getBoolean("cancelable");
        return new AlertDialog.Builder(getActivity()).setTitle(this.title).setCancelable(this.cancelable).setMessage(this.message).setPositiveButton(this.buttonTextRes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create();
    }
}
