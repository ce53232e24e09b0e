package com.zalvobex.jolimark_invoice.activity.init;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.base2.BaseMvpActivity;
import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.base2.Contracts;
import com.zalvobex.jolimark_invoice.base2.DefaultPresenter;
import com.zalvobex.jolimark_invoice.util.AppUtils;

/**
 * 关于界面
 */

public class AboutActivity extends BaseMvpActivity implements Contracts.ViewContractBridge {

    private TextView titleView, subtitleView, versionView, copyrightView;

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleView = findViewById(R.id.about_tv1);
        subtitleView = findViewById(R.id.about_tv2);
        versionView = findViewById(R.id.about_tv3);
        copyrightView = findViewById(R.id.about_copy);
    }

    /**
     * Builds a new DefaultPresenter on each call; createPresenter goes through this method, so the
     * presenter the base class receives is decided here.
     */
    protected DefaultPresenter newPresenter() { return new DefaultPresenter(this); }

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initView() {
        showInfo();
    }

    public void showInfo() {
        versionView.setText("软件版本" + "  " + AppUtils.getVersionName(this));
        copyrightView.setText("©Copyright 2014-" + AppUtils.getCurrentYear() + " 示例科技");
    }

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onClick(View v) {
        v.getId();
        super.onClick(v);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
