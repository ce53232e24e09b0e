/*
 * Walks the user through a two-step printer calibration: first a mode picked with two radio
 * buttons is sent, then a correction value between -10 and 10 is sent for that mode. Both steps go
 * through PrinterPresenter.sendCommand with command 9. The step field decides which send the print
 * button performs. The mode panel and the value panel swap visibility only when the first send
 * succeeds, and reset returns everything to the first step.
 */
package com.zalvobex.jolimark_invoice.device;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.activity.init.printer.PrinterPresenter;
import com.zalvobex.jolimark_invoice.util.AppUtils;

public class CalibrationDialog extends DialogBase implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private RadioButton radio1;
    private RadioButton radio2;
    private Button printButton;
    private EditText valueInput;
    private ImageView closeButton;// 关闭窗口按钮
    /**
     * Mode last read from the radio buttons, 1 or 2; it is read again on every print click.
     */
    private int printMode = 0;
    /**
     * 0 while the mode panel shows; 1 once the mode command succeeded and the value panel shows.
     */
    private int step = 0;
    private int calibrationValue = 0;
    private PrinterPresenter printerPresenter;
    private LinearLayout modeLayout;
    private LinearLayout valueLayout;

    public CalibrationDialog(Context context) {
        super(context);
        // Opened from BlueSetActivity or SettingMaintainActivity; the commands go out over the one
        // shared Bluetooth link either way.
        this.printerPresenter = new PrinterPresenter(context);
        radio1 = getDialog().findViewById(R.id.rb1);
        radio2 = getDialog().findViewById(R.id.rb2);
        printButton = getDialog().findViewById(R.id.bt_print_jz);
        closeButton = getDialog().findViewById(R.id.iv_dclose);
        valueInput = getDialog().findViewById(R.id.et_jzz);
        modeLayout = getDialog().findViewById(R.id.ln_jz_rd);
        valueLayout = getDialog().findViewById(R.id.ln_jzz);
        // Puts the panels, button label and counters into the first-step state before any listener
        // is attached.
        reset();
        radio1.setOnCheckedChangeListener(this);
        radio2.setOnCheckedChangeListener(this);
        closeButton.setOnClickListener(this);
        printButton.setOnClickListener(this);
        valueInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Clamps typed input to -10..10, so typing 15 replaces the text with "10". The
                // replacement fires this watcher again, but the new text is in range, so the chain
                // stops there.
                String calibration = valueInput.getText().toString().trim();
                if (!TextUtils.isEmpty(calibration)) {
                    int value = AppUtils.toInt(calibration);
                    if (value < -10) {
                        valueInput.setText("-10");
                    }
                    if (value > 10) {
                        valueInput.setText("10");
                    }
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_xz;
    }

    /**
     * Returns the dialog to step 0 with an empty value field, so the same instance can run the
     * flow again from the start.
     */
    public void reset() {
        modeLayout.setVisibility(View.VISIBLE);
        valueLayout.setVisibility(View.GONE);
        printButton.setText("打印");
        valueInput.setText("");
        valueInput.setHint(R.string.jzz_ts);
        printMode = 0;
        step = 0;
        calibrationValue = 0;
    }

    public int getPrintMode() {
        // A checked radio 1 gives mode 1; anything else, including neither being checked, gives
        // mode 2.
        if (radio1.isChecked()) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Keeps the two buttons exclusive by hand. Unchecking the other button fires this callback
        // with false, which is ignored, so it does not recurse.
        if (isChecked) {
            int id = buttonView.getId();
            if (id == R.id.rb1) {
                radio2.setChecked(false);
            } else {
                radio1.setChecked(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_print_jz:
                // Read at both steps, so the second command uses whichever radio is still checked
                // even though the mode panel is hidden.
                printMode = getPrintMode();
                if (step == 0) {
                    sendMode();
                } else if (step == 1) {
                    if (readValue()) {
                        sendCalibration(calibrationValue);
                    }
                }
                break;

            case R.id.iv_dclose:
                dismiss();
                break;
            default:
                break;
        }
    }

    private void sendMode() {
        // Only a true result advances to step 1. On failure the mode panel stays and a second
        // click retries.
        if (printerPresenter.sendCommand(9, new int[]{printMode})) {
            modeLayout.setVisibility(View.GONE);
            valueLayout.setVisibility(View.VISIBLE);
            AppUtils.showToast(getContext(), "操作成功");
            printButton.setText("设置");
            step = 1;
        } else {
            AppUtils.showToast(getContext(), "操作失败");
        }
    }

    private boolean readValue() {
        String calibration = valueInput.getText().toString().trim();
        // A lone minus sign holds no value yet and is refused like an empty field.
        if (TextUtils.isEmpty(calibration) || "-".equals(calibration)) {
            AppUtils.showToast(getContext(), "校准值不可为空");
            return false;
        }
        // The watcher keeps the text within -10..10, so the parsed value falls in that range.
        calibrationValue = Integer.parseInt(calibration);
        return true;
    }

    private void sendCalibration(int calibrationValue) {
        // Sends the mode shifted by 2 and the value offset by 100, so mode 1 with value -3 goes
        // out as {3, 97} and the sent value stays in 90..110. The dialog closes only on success.
        if (printerPresenter.sendCommand(9, new int[]{printMode + 2, calibrationValue + 100})) {
            AppUtils.showToast(getContext(), "操作成功");
            dismiss();
        } else {
            AppUtils.showToast(getContext(), "操作失败");
        }
    }
}
