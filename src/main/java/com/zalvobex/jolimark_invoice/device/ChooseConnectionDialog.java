/*
 * Dialog offering two connection choices through the tv_wifi and tv_blue text views of the
 * dialog_choose_search layout.
 */
package com.zalvobex.jolimark_invoice.device;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zalvobex.jolimark_invoice.R;

public class ChooseConnectionDialog extends DialogBase {

    private TextView wifiTextView;
    private TextView blueTextView;

    public ChooseConnectionDialog(Context context) {
        super(context);
        // These lookups use getDialog() right after super(context); if the dialog did not yet hold
        // dialog_choose_search, they would return null and setClickListener would then throw.
        wifiTextView = getDialog().findViewById(R.id.tv_wifi);
        blueTextView = getDialog().findViewById(R.id.tv_blue);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_choose_search;
    }

    /**
     * One listener serves both options; tell them apart by view id (tv_wifi or tv_blue).
     */
    public void setClickListener(View.OnClickListener listener) {
        wifiTextView.setOnClickListener(listener);
        blueTextView.setOnClickListener(listener);
    }

}
