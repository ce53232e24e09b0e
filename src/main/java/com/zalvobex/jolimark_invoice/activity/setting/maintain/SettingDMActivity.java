/*
 * Confirmation screen for a long printer operation that the hint says takes about nine minutes. It
 * connects the presenter on start and keeps the latest work status from showDeviceInfo callbacks.
 * On confirm it sends command 3 only when the status allows it. A RESULT_OK return makes
 * SettingMaintainActivity start its 540-second countdown.
 */
package com.zalvobex.jolimark_invoice.activity.setting.maintain;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.activity.setting.maintain.presenter.TimerContract;
import com.zalvobex.jolimark_invoice.activity.setting.maintain.presenter.TimerPresenter;
import com.zalvobex.jolimark_invoice.base2.BaseMvpActivity;
import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.util.AppUtils;
import com.zalvobex.jolimark_invoice.util.PrintMessages;

public class SettingDMActivity extends BaseMvpActivity implements TimerContract.TimerView {
    private int workStatus;

    @Override
    protected void initView() {
        // Starts from the "ctype" extra, or 0 if that extra is absent. showDeviceInfo overwrites
        // it later.
        workStatus = getIntent().getIntExtra("ctype", 0);
        ((TimerPresenter) getPresenter()).connect();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        TextView tvHint = findViewById(R.id.tv_hint);
        tvHint.setText(Html.fromHtml("导墨需要约<font color='red' size='20'>9</font>分钟，不要打断哦！"));
    }

    protected TimerPresenter newPresenter() {
        return new TimerPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_dm;
    }

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_ok:
                // Status 0 also means no showDeviceInfo callback has arrived yet. If the command
                // fails, the method returns and the screen stays open with no result set.
                if (workStatus == 14 || workStatus == 0) {
                    if (!((TimerPresenter) getPresenter()).sendCommand(3)) {
                        return;
                    }
                    setResult(RESULT_OK);
                } else if (workStatus == 33 || workStatus == 34) {
                    // Statuses 33 and 34 block the operation. The matching status text is shown
                    // and the screen stays open.
                    AppUtils.showToast(this, PrintMessages.workStatusText(workStatus));
                    return;
                }

                // Any other status closes the screen without setting a result, so the caller
                // starts no countdown.
                finish();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void showDeviceInfo(int networkStatus, int workStatus, int configMode) {
        // The latest work status is stored and read on the next confirm click.
        this.workStatus = workStatus;
    }

    @Override
    public void showConnectState(int connectState) {

    }
}
