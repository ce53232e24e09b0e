/*
 * Guides a print-head change over five numbered screens tracked in step, using printer commands
 * sent through the hosting activity's presenter. Start, next and back change step, and updateStep
 * clamps it to 0..5 and redraws the matching image and buttons. Step 1 sends sendCommand(8, {1})
 * and step 5 sends sendCommand(8, {2}), dismissing on success. Close sends sendCommand(8, {3}).
 * resetState returns everything to step 0.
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

public class NozzleReplaceDialog extends DialogBase implements View.OnClickListener {


    private TextView titleTextView;
    private Button startButton, nextButton, backButton;
    private ImageView stepImage;
    private ImageView closeImageView;
    private LinearLayout stepRow;
    /**
     * The current screen, 0 to 5. Step 0 shows the start button, and steps 1 to 4 show the
     * back/next row.
     */
    private  int step =0;
    private  int [] imageIds=new int[]{
            R.drawable.icon_ghpt_one,
            R.drawable.icon_ghpt_two,
            R.drawable.icon_ghpt_three,
            R.drawable.icon_ghpt_four,
            R.drawable.icon_ghpt_five,
    };
    private BlueSetActivity activity;
    public NozzleReplaceDialog(Context context) {
        super(context);
        // The context must be a BlueSetActivity with a PrinterPresenter, or the casts here and in
        // updateStep throw ClassCastException.
        activity = (BlueSetActivity) context;
        titleTextView = getDialog().findViewById(R.id.tv_title_gh);
        startButton = getDialog().findViewById(R.id.bt_ghpt);
        backButton = getDialog().findViewById(R.id.bt_back);
        nextButton = getDialog().findViewById(R.id.bt_next);
        stepImage = getDialog().findViewById(R.id.iv_ptgh);
        stepRow = getDialog().findViewById(R.id.ln_ghpt);
        closeImageView = getDialog().findViewById(R.id.iv_dclose);
        closeImageView.setOnClickListener(this);
        startButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        titleTextView.setText("更换喷头");
        resetState();
    }


    @Override
    public int getLayoutId() {
        return R.layout.dialog_ghpt;
    }

    public void resetState(){
        stepImage.setImageResource(R.drawable.icon_ghpt_one);
        startButton.setVisibility(View.VISIBLE);
        stepRow.setVisibility(View.GONE);
        nextButton.setText("下一步");
        // Resetting step keeps the next press of next or back starting from screen 0.
        step=0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                // Going back from 2 to 1 runs case 1 again, so sendCommand(8, {1}) is sent a
                // second time.
                step--;
                updateStep();
                break;
            case R.id.bt_next:
                step++;
                updateStep();
                break;
            case R.id.bt_ghpt:
                // Sets step directly to 1. If the command then fails, step stays 1 while the start
                // screen remains visible.
                step = 1;
                updateStep();
                break;
            case R.id.iv_dclose:
                // Close dismisses only when sendCommand(8, {3}) returns true.
                if (!((PrinterPresenter) activity.getPresenter()).sendCommand(8, new int[]{3})) {
                    break;
                }
                dismiss();
                break;
        }
    }

    private void updateStep() {
        // Clamps first so the switch always sees 0..5. For example, back at step 0 gives -1, which
        // becomes 0.
        if (step < 0) {
            step = 0;
        }
        if (step > 5) {
            step = 5;
        }
        switch (step) {
            case 0:
                stepImage.setImageResource(R.drawable.icon_ghpt_one);
                startButton.setVisibility(View.VISIBLE);
                stepRow.setVisibility(View.GONE);
                break;
            case 1:
                // Entering step 1 needs sendCommand(8, {1}); on failure only a toast is shown.
                if (((PrinterPresenter) activity.getPresenter()).sendCommand(8, new int[]{1})) {
                    stepImage.setImageResource(R.drawable.icon_ghpt_two);
                    startButton.setVisibility(View.GONE);
                    stepRow.setVisibility(View.VISIBLE);
                    break;
                }else {
                  AppUtils.showToast(getContext(), "操作失败");
                    break;
                }
            case 2:
                stepImage.setImageResource(R.drawable.icon_ghpt_three);
                break;
            case 3:
                stepImage.setImageResource(R.drawable.icon_ghpt_four);
                // Restores the "next" label when coming back from step 4, which had changed it to
                // the confirm label.
                nextButton.setText("下一步");
                break;

            case 4:
                stepImage.setImageResource(R.drawable.icon_ghpt_five);
                nextButton.setText("确定");
                break;
            case 5:
                // step stays clamped at 5, so each further next press retries sendCommand(8, {2}).
                if (((PrinterPresenter) activity.getPresenter()).sendCommand(8, new int[]{2})) {
                    AppUtils.showToast(getContext(), "操作成功");
                    dismiss();
                    break;
                }else {
                    AppUtils.showToast(getContext(), "操作失败");
                    break;
                }

        }

    }
}
