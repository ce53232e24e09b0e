package com.zalvobex.jolimark_invoice.activity.print.scan;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * Indeterminate progress dialog the user cannot dismiss, so whoever shows it must dismiss it. The
 * message is passed through the constructor and kept in the arguments, so a re-created fragment shows it.
 */
public class ProgressDialogFragment extends DialogFragment {
    public String message;

    public ProgressDialogFragment(){
    }

    public ProgressDialogFragment(String message){
        Bundle args = new Bundle();
        args.putString("message", message);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        message = getArguments().getString("message");
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);//不可返回
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Swallows the back key on top of setCancelable(false). All other keys pass
                // through.
                if(keyCode==KeyEvent.KEYCODE_BACK){
                    return true;
                }
                return false;
            }
        });
        return progressDialog;
    }
}
