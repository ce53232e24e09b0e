/*
 * Shows the static usage help layout. initData and initView do nothing, and the DefaultPresenter
 * only fills the base class presenter hook.
 */
package com.zalvobex.jolimark_invoice.activity.setting;

import android.os.Bundle;
import android.view.View;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.base2.BaseMvpActivity;
import com.zalvobex.jolimark_invoice.base2.Contracts.ViewContractBridge;
import com.zalvobex.jolimark_invoice.base2.DefaultPresenter;

public class SettingUsingHelpActivity extends BaseMvpActivity implements ViewContractBridge {

    @Override
    protected void initData(Bundle savedInstanceState) {


    }

    protected DefaultPresenter newPresenter() {
        return new DefaultPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_usinghelp;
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
            // Taps on re1 and re2 are consumed here without any action instead of reaching the
            // base class click handling; other ids still go to super.onClick.
            case R.id.re1:
            case R.id.re2:
                // these items have no action
                break;
            default:
                super.onClick(view);
                break;
        }
    }
}
