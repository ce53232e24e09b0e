/*
 * Sets the printer's 4-character security code through PrinterNamePresenter. initData styles the
 * PayPwdEditText and attaches an empty finish listener, so nothing is sent until the tick button
 * is pressed. Confirm reads the entered text, checks its length and calls changePassword.
 * showSaveSuccess toasts and closes the screen, and showNameUpdated does nothing here.
 */
package com.zalvobex.jolimark_invoice.activity.setting.print;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.activity.setting.print.printsettings.PrinterNameContract;
import com.zalvobex.jolimark_invoice.activity.setting.print.printsettings.PrinterNamePresenter;
import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.base2.BaseMvpActivity;
import com.zalvobex.jolimark_invoice.util.AppUtils;
import com.zalvobex.jolimark_invoice.view.PayPwdEditText;

/**
 * 设置打印机-安全口令
 */
public class SettingPrintPwdActivity extends BaseMvpActivity implements PrinterNameContract.PrinterNameView {
    private PayPwdEditText pwdEdit;

    @Override
    protected void initData(Bundle savedInstanceState) {
        pwdEdit = findViewById(R.id.payPwdEditText);
        //  初始化密码框样式
        pwdEdit.setStyle(R.drawable.edit_num_bg_red, 4, 0.33f, R.color.sys_hint, R.color.sys_black, 20);
        pwdEdit.setShowPwd(false);
        // 文本输入完回调监听
        pwdEdit.setOnTextFinishListener(new PayPwdEditText.OnTextFinishListener() {
            @Override
            public void onTextFinish(String text) {
            }
        });
    }

    protected PrinterNamePresenter newPresenter() {
        return new PrinterNamePresenter(this);
    }

    @Override
    public void showNameUpdated() {
    }

    @Override
    public void showSaveSuccess() {
        AppUtils.showToast(this, "安全口令设置成功");
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_print_pwd;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_gou:
                String newPwd = pwdEdit.getPwdText();
                // The code must be exactly 4 characters. A false return from changePassword is
                // shown at once; success arrives later through showSaveSuccess.
                if (TextUtils.isEmpty(newPwd) || newPwd.length() != 4) {
                    AppUtils.showToast(this, "请输入正确格式的口令");
                } else if (!((PrinterNamePresenter) getPresenter()).changePassword(newPwd)) {
                    AppUtils.showToast(this, "设置失败");
                }
                break;
            default:
                super.onClick(view);
        }
    }
}
