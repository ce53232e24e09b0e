/*
 * Adds a user bound to the printer through BindUserPresenter. The account must be a phone number
 * or an email address, and the note must be non-empty, before addBindUser is called.
 * showBindResult then toasts and finishes with RESULT_OK, which makes the list screen reload.
 * showUserList is unused here.
 */
package com.zalvobex.jolimark_invoice.activity.setting.print;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.activity.setting.print.printsettings.BindUserContract;
import com.zalvobex.jolimark_invoice.activity.setting.print.printsettings.BindUserPresenter;
import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.base2.BaseMvpActivity;
import com.zalvobex.jolimark_invoice.util.AppUtils;

/**
 * 设置打印机-添加用户
 */
public class SettingPrintUserAddActivity extends BaseMvpActivity implements BindUserContract.BindUserView {
    private EditText phoneEdit;
    private EditText noteEdit;

    @Override
    protected void initData(Bundle savedInstanceState) {
        phoneEdit = findViewById(R.id.et_phone);
        noteEdit = findViewById(R.id.et_note);
    }

    @Override
    public void showBindResult(int tag) {
        // Every tag is reported as a successful add. RESULT_OK makes the user list screen
        // reload.
        AppUtils.showToast(this, "用户添加成功");
        setResult(RESULT_OK);
        finish();
    }

    protected BindUserPresenter newPresenter() {
        return new BindUserPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_print_user_add;
    }

    @Override
    protected void initView() {
    }

    @Override
    public void showUserList() {
    }

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_gou:
                String account = phoneEdit.getText().toString();
                // Checks run in order: empty account, then phone-or-email format, then empty note.
                // Only the first failure is reported.
                if (TextUtils.isEmpty(account)) {
                    AppUtils.showToast(this, "手机号或者邮箱不能为空");
                    phoneEdit.requestFocus();
                } else if (AppUtils.isPhone(account) || AppUtils.isEmail(account)) {
                    String note = noteEdit.getText().toString();
                    if (TextUtils.isEmpty(note)) {
                        // Unlike the account errors, an empty note leaves focus where it is.
                        AppUtils.showToast(this, "备注不能为空，请添加备注");
                    } else {
                        ((BindUserPresenter) getPresenter()).addBindUser(account, note);
                    }
                } else {
                    AppUtils.showToast(this, "手机号或者邮箱不正确");
                    phoneEdit.requestFocus();
                    phoneEdit.setSelection(phoneEdit.length());
                }
                break;
            default:
                super.onClick(view);
        }
    }
}
