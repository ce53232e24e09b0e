/*
 * Reads a calibration offset from a text field for the print mode chosen on the maintenance
 * screen, and accepts only whole numbers from -10 to 10. It sends the accepted value to the
 * printer through the TimerPresenter as command 9. The "ctype" extra chooses which item code goes
 * with the command.
 */
package com.zalvobex.jolimark_invoice.activity.setting.maintain;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.activity.setting.maintain.presenter.TimerContract;
import com.zalvobex.jolimark_invoice.activity.setting.maintain.presenter.TimerPresenter;
import com.zalvobex.jolimark_invoice.base2.BaseMvpActivity;
import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.util.AppUtils;

public class SettingCorrectActivity extends BaseMvpActivity implements TimerContract.TimerView {
    private EditText valueEdit;
    private int correctType;

    @Override
    protected void initView() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Defaults to 1 when the extra is absent. Type 1 sends item 3 and any other value sends
        // item 4.
        correctType = getIntent().getIntExtra("ctype", 1);
        valueEdit = findViewById(R.id.et_value);
    }

    protected TimerPresenter newPresenter() {
        return new TimerPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_maintain_correct;
    }

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_set:
                int value = 0;

                int item = correctType == 1 ? 3 : 4;
                String input = valueEdit.getText().toString().trim();
                if (TextUtils.isEmpty(input)) {
                    AppUtils.showToast(this, "请输入校准值");
                } else {
                    // Input with a decimal point, such as "1.5", is rejected before AppUtils.toInt
                    // sees it. The same range message is shown for it.
                    if (input.contains(".")) {
                        AppUtils.showToast(this, "取值范围为[-10到10]之间的整数");
                    } else {
                        value = AppUtils.toInt(input);
                        if (value < -10 || value > 10) {
                            AppUtils.showToast(this, "取值范围为[-10到10]之间的整数");
                        } else {
                            // The value is shifted by 100, so the range -10..10 goes out as
                            // 90..110. For example, an input of -3 is sent as 97.
                            boolean sent = ((TimerPresenter) getPresenter()).sendCommand(9, item, value + 100);
                            AppUtils.showToast(this, sent ? "校准成功" : "校准失败");
                            // The result is set and the screen closes whether or not the command
                            // was sent. Only the toast text differs.
                            setResult(RESULT_OK);
                            finish();
                        }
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
}
