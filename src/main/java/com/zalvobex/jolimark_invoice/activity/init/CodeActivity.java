/*
 * Collects a four-digit code in a PayPwdEditText and, on bt_ok, passes it to
 * VerifyPresenter.verifyCode, which replies through onVerifyResult. A failed result clears the
 * input; a passed one calls navigateNext(true), while both back paths call navigateNext(false).
 * navigateNext picks the next screen from the "fhtype" extra and then finishes.
 */
package com.zalvobex.jolimark_invoice.activity.init;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.activity.init.printer.DeviceInfoContract;
import com.zalvobex.jolimark_invoice.activity.init.printer.VerifyPresenter;
import com.zalvobex.jolimark_invoice.base2.BaseMvpActivity;
import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.util.AppUtils;
import com.zalvobex.jolimark_invoice.view.PayPwdEditText;

public class CodeActivity extends BaseMvpActivity implements DeviceInfoContract.DeviceInfoView {

    private PayPwdEditText codeInput;

    @Override
    protected void initData(Bundle savedInstanceState) {
        codeInput = findViewById(R.id.et_code);
        // The 4 here goes with the length check of 4 in onClick.
        codeInput.setStyle(R.drawable.edit_num_bg_red, 4, 0.33f, R.color.sys_hint,
                R.color.sys_black, 20);
        codeInput.setShowPwd(false);
        // Completing the entry starts nothing here; verification runs only from bt_ok.
        codeInput.setOnTextFinishListener(new PayPwdEditText.OnTextFinishListener() {
            @Override
            public void onTextFinish(String text) {

            }
        });
    }

    @Override
    public void onVerifyResult(boolean finish) {
        if (!finish) {
            codeInput.clear();
            return;
        }
        navigateNext(true);
    }

    /**
     * fhtype 1 opens SearchDevActivity either way; 2 and 3 clear to SearchDevActivity with fhtype
     * 1 or 3, but only when finished; 4 picks MainActivity if finished and SearchDevActivity if
     * not; a missing extra (0) or any other value opens nothing.
     */
    public void navigateNext(boolean finished) {
        int fhtype = getIntent().getIntExtra("fhtype", 0);
        Bundle extras;
        if (fhtype == 1) {
            extras = new Bundle();
            extras.putInt("fhtype", 1);
            AppUtils.startActivity(this, SearchDevActivity.class, extras);
        } else if (fhtype == 2) {
            if (finished) {
                extras = new Bundle();
                extras.putInt("fhtype", 1);
                AppUtils.startActivityClearTop(this, SearchDevActivity.class, extras);
            }
        } else if (fhtype == 3) {
            if (finished) {
                extras = new Bundle();
                extras.putInt("fhtype", 3);
                AppUtils.startActivityClearTop(this, SearchDevActivity.class, extras);
            }
        } else if (fhtype == 4) {
            Class<?> next;
            if (finished) {
                next = MainActivity.class;
            } else {
                next = SearchDevActivity.class;
            }
            AppUtils.startActivity(this, next);
        }
        // finish runs on every path, so backing out with fhtype 2 or 3 just closes this screen.
        finish();
    }

    protected VerifyPresenter newPresenter() {
        return new VerifyPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_code;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onBackPressed() {
        navigateNext(false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ib_back:
                navigateNext(false);
                break;
            case R.id.bt_ok:
                String captcha = codeInput.getPwdText();
                // isEmpty also covers null; a three-digit entry such as "123" fails the length
                // test and gets the toast.
                if (TextUtils.isEmpty(captcha) || captcha.length() != 4) {
                    AppUtils.showToast(this, "请输入正确格式的口令");
                    return;
                }
                ((VerifyPresenter) getPresenter()).verifyCode(captcha);
                break;
            default:
                break;
        }
    }
}
