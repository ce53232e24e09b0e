/*
 * Logs in with a phone number and SMS code through LoginPresenter. bt_get_captcha checks the
 * number and calls requestLoginCode; showCodeSent then focuses the code field and starts the
 * DelayButton countdown. bt_login checks both fields and calls login, and showLoginSuccess returns
 * RESULT_OK with "logintype" 4, opening SearchDevActivity first when "login_zt" is non-zero.
 * showError resets the captcha button.
 */
package com.zalvobex.jolimark_invoice.activity.init;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.activity.init.printer.LoginContract;
import com.zalvobex.jolimark_invoice.activity.init.printer.LoginPresenter;
import com.zalvobex.jolimark_invoice.base2.BaseMvpActivity;
import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.util.AppUtils;
import com.zalvobex.jolimark_invoice.view.DelayButton;

public class LoginActivity extends BaseMvpActivity implements LoginContract.LoginView {

    private EditText phoneInput, codeInput;
    private DelayButton captchaButton;
    /**
     * From "login_zt", default 0. 0 only returns the result, 3 opens SearchDevActivity on top, and
     * any other non-zero value closes the TCP connection and clears the stack to
     * SearchDevActivity.
     */
    private int loginType;
    private String phoneNumber;

    @Override
    protected void initData(Bundle savedInstanceState) {
        loginType = getIntent().getIntExtra("login_zt", 0);
        phoneInput = findViewById(R.id.et_phone);
        codeInput = findViewById(R.id.et_code);
        captchaButton = findViewById(R.id.bt_get_captcha);
    }

    @Override
    public void showLoginSuccess() {
        Intent intent = new Intent();
        intent.putExtra("logintype", 4);
        // The result is set before finish so the caller's onActivityResult receives logintype 4.
        setResult(RESULT_OK, intent);
        if(loginType != 0) {
            if(loginType == 3) {
                AppUtils.startActivity(this, SearchDevActivity.class);
            } else {
                ((LoginPresenter) getPresenter()).closeTcpConnection();
                AppUtils.startActivityClearTop(this, SearchDevActivity.class);
            }
        }
        finish();
    }

    protected LoginPresenter newPresenter() {
        return new LoginPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {

    }

    @Override
    public void showCodeSent() {
        codeInput.requestFocus();
        AppUtils.showToast(this, "短信发送成功");
        captchaButton.startCountdown();
    }

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    /**
     * A non-zero loginType opens SearchDevActivity before the default back closes this screen;
     * with 0 the screen just closes.
     */
    @Override
    public void onBackPressed() {
        if(loginType != 0) {
            AppUtils.startActivity(this, SearchDevActivity.class);
        }
        super.onBackPressed();
    }

    /**
     * Each branch checks in order and the first failure sets both the warning and the field to
     * focus, and one shared toast-and-focus follows; for example, a valid number with code "12"
     * shows "请输入正确的验证码" and focuses codeInput.
     */
    @Override
    public void onClick(View v) {
        EditText focusTarget;
        String warning;
        switch (v.getId()) {
            case R.id.bt_get_captcha:
                phoneNumber = phoneInput.getText().toString();
                if (TextUtils.isEmpty(phoneNumber)) {
                    warning = "手机号码不能为空";
                    focusTarget = phoneInput;
                } else if (!AppUtils.isValidPhone(phoneNumber)) {
                    // Only a badly formed number resets the captcha button; an empty number does
                    // not.
                    captchaButton.reset();
                    warning = "请输入正确的手机号码";
                    focusTarget = phoneInput;
                } else {
                    ((LoginPresenter) getPresenter()).requestLoginCode(phoneNumber);
                    return;
                }
                AppUtils.showToast(this, warning);
                focusTarget.requestFocus();
                return;
            case R.id.ib_back:
                onBackPressed();
                return;
            case R.id.iv_delete:
                phoneInput.setText("");
                phoneInput.requestFocus();
                return;
            case R.id.bt_login:
                String captcha = codeInput.getText().toString();
                phoneNumber = phoneInput.getText().toString();
                if (TextUtils.isEmpty(phoneNumber)) {
                    warning = "手机号码不能为空";
                    focusTarget = phoneInput;
                } else if (!AppUtils.isValidPhone(phoneNumber)) {
                    warning = "请输入正确的手机号码";
                    focusTarget = phoneInput;
                } else if (TextUtils.isEmpty(captcha)) {
                    warning = "验证码不能为空";
                    focusTarget = codeInput;
                } else if (captcha.length() != 4) {
                    warning = "请输入正确的验证码";
                    focusTarget = codeInput;
                } else {
                    ((LoginPresenter) getPresenter()).login(phoneNumber, captcha);
                    return;
                }
                AppUtils.showToast(this, warning);
                focusTarget.requestFocus();
                return;
            default:
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the captcha button when the screen is destroyed, as showError does after a
        // failure.
        captchaButton.reset();
    }

    @Override
    public void showError() {
        captchaButton.reset();
    }
}
