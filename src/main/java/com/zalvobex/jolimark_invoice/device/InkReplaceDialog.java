/*
 * Guides an ink-cartridge change over two screens, driving the printer through the hosting
 * activity's presenter. "Start" sends sendCommand(7, {1}) and shows the second screen with a
 * confirm row. "Back" only returns to the first screen. Confirm and close both send sendCommand(7,
 * {2}) and dismiss only when it succeeds. resetState restores the first screen.
 */
package com.zalvobex.jolimark_invoice.device;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.activity.init.BlueSetActivity;
import com.zalvobex.jolimark_invoice.activity.init.printer.PrinterPresenter;
import com.zalvobex.jolimark_invoice.util.AppUtils;

public class InkReplaceDialog extends DialogBase implements View.OnClickListener{

    private TextView titleTextView;
    private Button startButton,okButton,backButton;
    private ImageView stepImage;
    private ImageView closeImageView;
    private LinearLayout confirmRow;
    private BlueSetActivity activity;

    public InkReplaceDialog(Context context) {
        super(context);
        // The context must be a BlueSetActivity whose presenter is a PrinterPresenter. Otherwise
        // this cast, or the casts in onClick, throw ClassCastException.
        activity= (BlueSetActivity) context;
        titleTextView = getDialog().findViewById(R.id.tv_title_gh);
        startButton= getDialog().findViewById(R.id.bt_ghpt);
        okButton= getDialog().findViewById(R.id.bt_ok_ghmh);
        backButton= getDialog().findViewById(R.id.bt_back_ghmh);
        stepImage= getDialog().findViewById(R.id.iv_ptgh);
        closeImageView= getDialog().findViewById(R.id.iv_dclose);
        confirmRow= getDialog().findViewById(R.id.ln_ghmh);
        closeImageView.setOnClickListener(this);
        startButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        titleTextView.setText("更换墨盒");
        // Called again before showing it a second time, this puts a reused dialog back on its
        // first screen.
        resetState();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_ghpt;
    }

    public void resetState(){
        stepImage.setImageResource(R.drawable.icon_ghmo_one);
        startButton.setVisibility(View.VISIBLE);
        confirmRow.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
       switch (v.getId()){
           case R.id.bt_ghpt:
               // Moves to the second screen only if sendCommand(7, {1}) returns true. Otherwise a
               // failure toast appears and the view stays.
               if (((PrinterPresenter) activity.getPresenter()).sendCommand(7, new int[]{1})) {
                   stepImage.setImageResource(R.drawable.icon_ghmo_two);
                   startButton.setVisibility(View.GONE);
                   confirmRow.setVisibility(View.VISIBLE);
                   break;
               } else {
                   AppUtils.showToast(getContext(), "操作失败");
                   break;
               }
           // Returning to the first screen sends no printer command, and the layout matches
           // resetState().
           case R.id.bt_back_ghmh:
               stepImage.setImageResource(R.drawable.icon_ghmo_one);
               startButton.setVisibility(View.VISIBLE);
               confirmRow.setVisibility(View.GONE);
               break;
           case R.id.bt_ok_ghmh:
               // A success toast is shown and the dialog is dismissed. On failure only a toast
               // appears and the second screen stays.
               if (((PrinterPresenter) activity.getPresenter()).sendCommand(7, new int[]{2})) {
                   AppUtils.showToast(getContext(), "操作成功");
                   dismiss();
               } else {
                   AppUtils.showToast(getContext(), "操作失败");
               }
               break;
           case R.id.iv_dclose:
               // Close dismisses only when sendCommand(7, {2}) returns true, the same call the
               // confirm button makes. Otherwise the dialog stays open.
               if (!((PrinterPresenter) activity.getPresenter()).sendCommand(7, new int[]{2})) {
                   break;
               }
               dismiss();
               break;
       }
    }

}
