/*
 * Wraps an Android Dialog for subclasses that supply a layout id. The dialog is built in the
 * constructor with a translucent style, exit animation and no title. Outside touches and a single
 * back-key release close it while it is cancelable. Any views with ids bt_confirm or bt_cancel in
 * the layout are wired to dismiss it. The other methods pass straight through to the wrapped
 * dialog.
 */
package com.zalvobex.jolimark_invoice.device;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.zalvobex.jolimark_invoice.R;

public abstract class DialogBase {

    private Dialog dialog;
    private Context context;
    private boolean cancelable = true;

    public abstract int getLayoutId();

    /**
     * initDialog calls the abstract getLayoutId() before the subclass constructor body runs. An
     * override must therefore return a constant and not read fields of its own class.
     */
    public DialogBase(Context context) {
        this.context = context;
        initDialog(-1);
    }

    private void initDialog(int themeId) {
        // -1 selects the default translucent style. The only caller shown passes -1.
        if (themeId == -1) {
            themeId = R.style.translucentDialogStyle;
        }
        dialog = new Dialog(context, themeId);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.exitAnimDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(getLayoutId());

        dialog.setCanceledOnTouchOutside(true);
        // Handles only the release of a non-repeated back press while cancelable is true.
        // Returning true stops the Dialog's own back handling. Calling setOnKeyListener later
        // replaces this listener, and the back-key rule goes with it.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP
                        && event.getRepeatCount() == 0
                        && cancelable) {
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        // Both ids are optional in a layout, since bindDismissOnClick skips null views. If a
        // subclass later sets its own click listener on the same view, that listener replaces the
        // dismiss one.
        View btConfirm = dialog.findViewById(R.id.bt_confirm);
        View btCancel = dialog.findViewById(R.id.bt_cancel);

        bindDismissOnClick(btConfirm);
        bindDismissOnClick(btCancel);
    }

    private void bindDismissOnClick(View v) {
        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }

    public void setOnKeyListener(DialogInterface.OnKeyListener listener) {
        dialog.setOnKeyListener(listener);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void setCancelable(boolean cancelable) {
        // Sets both the flag the key listener reads and the Dialog's own cancelable state, so
        // back-key handling and the Dialog's cancel behaviour follow one value.
        this.cancelable = cancelable;
        dialog.setCancelable(cancelable);
    }

    public Context getContext() {
        return context;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * 对话框是否显示
     */
    public boolean isShowing() {
        // The result mirrors dialog.isShowing() unchanged.
        if (dialog.isShowing()) {
            return true;
        } else {
            return false;
        }
    }
}
