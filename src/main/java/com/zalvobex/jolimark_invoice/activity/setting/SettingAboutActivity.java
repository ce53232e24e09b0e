package com.zalvobex.jolimark_invoice.activity.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.base2.BaseMvpActivity;
import com.zalvobex.jolimark_invoice.base2.Contracts.ViewContractBridge;
import com.zalvobex.jolimark_invoice.base2.DefaultPresenter;
import com.zalvobex.jolimark_invoice.util.AppUtils;

public class SettingAboutActivity extends BaseMvpActivity implements ViewContractBridge {
    private TextView versionText, phoneText, afterSaleText, copyrightText;

    @Override
    protected void initData(Bundle savedInstanceState) {
        versionText = findViewById(R.id.about_tv1);
        phoneText = findViewById(R.id.about_tv2);
        afterSaleText = findViewById(R.id.about_tv3);
        copyrightText = findViewById(R.id.about_copy);
    }

    protected DefaultPresenter newPresenter() {
        return new DefaultPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_about;
    }


    @Override
    protected void initView() {
        versionText.setText("软件版本  " + AppUtils.getVersionName(this));
        phoneText.setText("联系电话：400-000-0000");
        afterSaleText.setText("售后电话：400-000-0000");
        // The end year comes from AppUtils each time the screen is shown, so the text is never
        // fixed at build time.
        copyrightText.setText("©Copyright 2014-" + AppUtils.getCurrentYear() + " 示例科技");
    }

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }
}
