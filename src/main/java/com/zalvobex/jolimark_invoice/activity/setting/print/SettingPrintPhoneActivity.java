/*
 * Changes the printer's administrator phone number using an SMS code and LoginPresenter. The
 * send-code button validates the number and calls requestVerifyCode with 2. showCodeSent then
 * focuses the code field and starts the button countdown. Confirm validates the number and a
 * 4-character code and calls bindAdmin. showLoginSuccess returns the number to the caller under
 * "mobilelog" with RESULT_OK. showError and onDestroy reset the countdown button.
 */
package com.zalvobex.jolimark_invoice.activity.setting.print;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.activity.init.printer.LoginContract;
import com.zalvobex.jolimark_invoice.activity.init.printer.LoginPresenter;
import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.base2.BaseMvpActivity;
import com.zalvobex.jolimark_invoice.util.AppUtils;
import com.zalvobex.jolimark_invoice.view.DelayButton;

/**
 * 设置打印机-修改管理员手机号
 */
public class SettingPrintPhoneActivity extends BaseMvpActivity implements LoginContract.LoginView {
    private EditText phoneEdit;
    private EditText codeEdit;
    private DelayButton captchaButton;     //发送验证码按钮
    /**
     * Rewritten on each send-code or confirm press. showLoginSuccess returns whatever was read
     * last.
     */
    private String phoneNumber;

    @Override
    protected void initData(Bundle savedInstanceState) {
        phoneEdit = findViewById(R.id.et_phone);
        codeEdit = findViewById(R.id.et_code);
        captchaButton = findViewById(R.id.bt_get_captcha);
    }

    @Override
    public void showLoginSuccess() {
        AppUtils.showToast(this, "管理员设置成功");
        Intent intent = new Intent();
        intent.putExtra("mobilelog", phoneNumber);
        setResult(RESULT_OK, intent);
        finish();
    }

    protected LoginPresenter newPresenter() {
        return new LoginPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_print_phone;
    }

    @Override
    protected void initView() {
    }

    @Override
    public void showCodeSent() {
        codeEdit.requestFocus();
        AppUtils.showToast(this, "短信发送成功");
        captchaButton.startCountdown();
    }

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_get_captcha: //发送验证码
                phoneNumber = phoneEdit.getText().toString();
                if (!TextUtils.isEmpty(phoneNumber)) {
                    if (AppUtils.isPhone(phoneNumber)) {
                        ((LoginPresenter) getPresenter()).requestVerifyCode(phoneNumber, 2);
                        return;
                    } else {
                        // Only the invalid-number branch resets the button. An empty number just
                        // shows a toast.
                        captchaButton.reset();
                        AppUtils.showToast(this, "请输入正确的手机号码");
                    }
                } else {
                    AppUtils.showToast(this, "手机号码不能为空");
                }
                phoneEdit.requestFocus();
                break;
            case R.id.iv_delete:
                phoneEdit.setText("");    //手机号码处的叉叉
                phoneEdit.requestFocus();
                break;
            case R.id.ib_gou:
                String code = codeEdit.getText().toString();
                phoneNumber = phoneEdit.getText().toString();
                if (!TextUtils.isEmpty(phoneNumber)) {
                    if (AppUtils.isPhone(phoneNumber)) {
                        if (!TextUtils.isEmpty(code)) {
                            // Only the length is checked here: any 4 characters reach bindAdmin.
                            if (code.length() == 4) {
                                ((LoginPresenter) getPresenter()).bindAdmin(phoneNumber, code);
                                return;
                            } else {
                                AppUtils.showToast(this, "请输入正确的验证码");
                            }
                        } else {
                            AppUtils.showToast(this, "验证码不能为空");
                        }
                        // Both code errors return focus to the code field. Phone errors focus the
                        // phone field instead.
                        codeEdit.requestFocus();
                    } else {
                        AppUtils.showToast(this, "请输入正确的手机号码");
                        phoneEdit.requestFocus();
                    }
                } else {
                    AppUtils.showToast(this, "手机号码不能为空");
                    phoneEdit.requestFocus();
                }
                break;
            default:
                super.onClick(view);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the countdown after super.onDestroy.
        captchaButton.reset();
    }

    @Override
    public void showError() {
        captchaButton.reset();
    }
}
