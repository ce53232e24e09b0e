/*
 * Maintenance menu with seven buttons. Three of them send a cleaning command and count down on the
 * pressed button, with every button disabled until the count ends. The ink screen's OK result
 * starts a 540-second countdown on button 0. Calibration goes through a dialog and then
 * SettingCorrectActivity, and the two replacement buttons open their own screens. The countdown's
 * absolute end time and button index are written to the presenter, and initView reads them back so
 * a countdown with more than two seconds left is resumed.
 */
package com.zalvobex.jolimark_invoice.activity.setting.maintain;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.activity.setting.maintain.presenter.TimerContract;
import com.zalvobex.jolimark_invoice.activity.setting.maintain.presenter.TimerPresenter;
import com.zalvobex.jolimark_invoice.base2.BaseMvpActivity;
import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.device.CalibrationDialog;
import com.zalvobex.jolimark_invoice.util.AppUtils;

/**
 * 维护界面
 */
public class SettingMaintainActivity extends BaseMvpActivity implements TimerContract.TimerView {
    /**
     * The index of each button equals the countdown type passed to startCleaning. That button's
     * label is replaced by the remaining seconds.
     */
    private Button[] buttons;
    private CleaningTimer cleaningTimer;
    /**
     * Only one label is saved, so only one countdown can run at a time. Disabling all buttons
     * during a countdown keeps it that way.
     */
    private String originalLabel;
    private CalibrationDialog calibrationDialog;

    @Override
    protected void initView() {
        // Holds an absolute time in milliseconds until the next line turns it into time remaining.
        // For example, an end time 30 s ahead gives 30000 and resumes, while a stored 0 goes
        // negative and is skipped.
        long duration = ((TimerPresenter) getPresenter()).getEndTime();
        int type = ((TimerPresenter) getPresenter()).getType();
        duration = duration - System.currentTimeMillis();
        // resume a cleaning countdown that is still running
        if (duration > 2000L) {
            startCleaning(duration, type);
        }
    }

    /**
     * Relies on initData having filled the buttons array first. The end time is stored as now plus
     * the duration so that initView can work out the remaining time later.
     */
    private void startCleaning(long duration, int type) {
        setButtonsEnabled(false);
        originalLabel = buttons[type].getText().toString();
        cleaningTimer = new CleaningTimer(duration, 1000L, type);
        ((TimerPresenter) getPresenter()).setEndTime(System.currentTimeMillis() + duration);
        ((TimerPresenter) getPresenter()).setType(type);
        cleaningTimer.start();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Seven slots, 0 to 6, matching bt0 to bt6 and the countdown type index.
        buttons = new Button[7];
        buttons[0] = findViewById(R.id.bt0);
        buttons[1] = findViewById(R.id.bt1);
        buttons[2] = findViewById(R.id.bt2);
        buttons[3] = findViewById(R.id.bt3);
        buttons[4] = findViewById(R.id.bt4);
        buttons[5] = findViewById(R.id.bt5);
        buttons[6] = findViewById(R.id.bt6);
    }

    protected TimerPresenter newPresenter() {
        return new TimerPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_maintain;
    }

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request code 0 is the SettingDMActivity launch. 540000 ms is the nine minutes shown
            // in its hint, and the countdown runs on button 0, which gets no completion toast in
            // onFinish.
            if (requestCode == 0) {
                startCleaning(540000L, requestCode);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt0:
                AppUtils.openActivityForResult(this, SettingDMActivity.class, 0);
                break;
            case R.id.bt1:
                // Buttons 1 to 3 send commands 4, 5 and 6 and each count down for 60000 ms. A
                // false return is reported as a lost Bluetooth connection.
                if (((TimerPresenter) getPresenter()).sendCommand(4)) {
                    startCleaning(60000L, 1);
                } else {
                    AppUtils.showToast(this, "蓝牙连接已断开");
                }
                break;
            case R.id.bt2:
                if (((TimerPresenter) getPresenter()).sendCommand(5)) {
                    startCleaning(60000L, 2);
                } else {
                    AppUtils.showToast(this, "蓝牙连接已断开");
                }
                break;
            case R.id.bt3:
                if (((TimerPresenter) getPresenter()).sendCommand(6)) {
                    startCleaning(60000L, 3);
                } else {
                    AppUtils.showToast(this, "蓝牙连接已断开");
                }
                break;
            case R.id.bt4:
                // The dialog is created once and reset before each show, so it opens at the mode choice.
                if (calibrationDialog == null) {
                    calibrationDialog = new CalibrationDialog(this);
                }
                calibrationDialog.reset();
                calibrationDialog.show();
                break;
            case R.id.bt5:
                AppUtils.openActivity(this, SettingReplacePTActivity.class);
                break;
            case R.id.bt6:
                AppUtils.openActivity(this, SettingReplaceMHActivity.class);
                break;
            case R.id.bt_print:
                // Does nothing until the calibration dialog has been created. The chosen print
                // mode is sent with command 9 and then passed as "ctype" to
                // SettingCorrectActivity, which maps 1 to item 3 and any other value to item 4.
                if (calibrationDialog != null) {
                    calibrationDialog.dismiss();
                    if (((TimerPresenter) getPresenter()).sendCommand(9, calibrationDialog.getPrintMode())) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("ctype", calibrationDialog.getPrintMode());
                        AppUtils.openActivityWithExtras(this, SettingCorrectActivity.class, bundle);
                    } else {
                        AppUtils.showToast(this, "蓝牙连接已断开");
                    }
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void showDeviceInfo(int networkStatus, int workStatus, int configMode) {

    }

    @Override
    public void showConnectState(int connectState) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further onTick and onFinish calls into this screen's views. The end time stays in
        // the presenter.
        if (cleaningTimer != null) {
            cleaningTimer.cancel();
        }
    }

    public void setButtonsEnabled(boolean enable) {
        for (Button button : buttons) {
            button.setEnabled(enable);
        }
    }

    /**
     * Ticks once a second and restores the button state when the time runs out.
     */
    class CleaningTimer extends CountDownTimer {
        int index;

        public CleaningTimer(long millisInFuture, long countDownInterval, int index) {
            super(millisInFuture, countDownInterval);
            this.index = index;
        }

        @Override
        public void onFinish() {
            ((TimerPresenter) getPresenter()).setEndTime(0L);
            // Puts back the label that startCleaning saved before the countdown overwrote it.
            buttons[index].setText(originalLabel);
            switch (index) {
                case 1:
                    AppUtils.showToast(SettingMaintainActivity.this, "喷墨头标准清洗完成");
                    break;
                case 2:
                    AppUtils.showToast(SettingMaintainActivity.this, "喷墨头深度清洗完成");
                    break;
                case 3:
                    AppUtils.showToast(SettingMaintainActivity.this, "导纸轴清洗完成");
                    break;
                default:
                    break;
            }
            // Re-enables every button, which unlocks the menu for the next action.
            setButtonsEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, using integer division and padding spaces. For example,
            // 59400 ms displays as "  59  ".
            buttons[index].setText("  " + millisUntilFinished / 1000L + "  ");
        }
    }
}
