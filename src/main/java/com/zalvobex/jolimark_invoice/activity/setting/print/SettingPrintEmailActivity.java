/*
 * Lets the user enter the name part of the printer's bind email; the domain is a fixed suffix
 * shown beside the input. The confirm button trims the input and, if it is not empty, passes it to
 * updateBindEmail. When showNameUpdated is called, the same value is saved through the presenter,
 * RESULT_OK is set and the page closes. SettingPrintActivity opens this page with request code 3
 * and then rebuilds the full address from the stored name.
 */
package com.zalvobex.jolimark_invoice.activity.setting.print;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.activity.setting.print.printsettings.PrinterNameContract;
import com.zalvobex.jolimark_invoice.activity.setting.print.printsettings.PrinterNamePresenter;
import com.zalvobex.jolimark_invoice.base2.BaseMvpActivity;
import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.util.AppUtils;

public class SettingPrintEmailActivity extends BaseMvpActivity implements PrinterNameContract.PrinterNameView {

    private EditText addressInput;
    /**
     * Holds the last submitted value; showNameUpdated saves this, not whatever the input holds at
     * that moment.
     */
    private String address;

    @Override
    protected void initData(Bundle savedInstanceState) {
        addressInput = findViewById(R.id.et_address);
        ((TextView)findViewById(R.id.tv_address)).setText("@mail.example");
    }

    protected PrinterNamePresenter newPresenter() {
        return new PrinterNamePresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_print_email;
    }

    @Override
    protected void initView() {
    }

    @Override
    public void showSaveSuccess() {

    }

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_gou:
                // Trimming first means input of only spaces counts as empty and gets the toast
                // instead of an update.
                address = addressInput.getText().toString().trim();
                if (TextUtils.isEmpty(address)){
                    AppUtils.showToast(this,"邮箱名不能为空");
                } else {
                    ((PrinterNamePresenter)getPresenter()).updateBindEmail(address);
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Stores the bind email before finishing because SettingPrintActivity reads it back through
     * its presenter under request code 3.
     */
    @Override
    public void showNameUpdated() {
        ((PrinterNamePresenter)getPresenter()).setBindEmail(address);
        AppUtils.showToast(this,"邮箱设置成功");
        setResult(RESULT_OK);
        finish();
    }
}
