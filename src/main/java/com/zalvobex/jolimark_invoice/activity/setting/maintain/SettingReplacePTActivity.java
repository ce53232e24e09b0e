/*
 * Hosts a multi-step replacement flow as fragments in R.id.content, starting at
 * ReplacePtStep1Fragment. navigateTo replaces the current step with a slide animation and records
 * a back-stack entry. Back, from the system key or ib_back, undoes one step, or closes the screen
 * at the first step. finishWithSuccess shows a toast and ends the flow in one call.
 */
package com.zalvobex.jolimark_invoice.activity.setting.maintain;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.activity.setting.maintain.fragment.ReplacePtStep1Fragment;
import com.zalvobex.jolimark_invoice.activity.setting.maintain.presenter.TimerContract;
import com.zalvobex.jolimark_invoice.activity.setting.maintain.presenter.TimerPresenter;
import com.zalvobex.jolimark_invoice.base2.BaseMvpActivity;
import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.util.AppUtils;

public class SettingReplacePTActivity extends BaseMvpActivity implements TimerContract.TimerView {
    @Override
    protected void initView() {
        // The first step is added without a back-stack entry, so pressing back on it finishes the
        // activity. A recreated screen keeps the steps it restored.
        if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {
            addFragment(new ReplacePtStep1Fragment());
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    protected TimerPresenter newPresenter() {
        return new TimerPresenter(this);
    }

    @Override
    public int getLayoutId() {
        // Its layout has to supply the R.id.content container and the ib_back button used below.
        // SettingReplaceMHActivity uses the same layout.
        return R.layout.activity_setting_maintain_replace_pt;
    }

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Public way to advance one step. Each call pushes one back-stack entry, so back returns to
     * the prior step.
     */
    public void navigateTo(Fragment fragment) {
        replaceFragment(fragment);
    }

    protected void addFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
    }

    protected void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        //设置切换动画，从右边进入，左边退出
        transaction.setCustomAnimations(R.anim.activity_right_in, R.anim.activity_left_out, R.anim.activity_left_in, R.anim.activity_right_out);

        transaction.replace(R.id.content, fragment);
        // A null-named entry lets popBackStack undo this replace, using the last two animations as
        // the pop transition.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    protected void goBack() {
        // The first step was added outside the back stack, so a count of 0 means back should close
        // the screen.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    /**
     * Ends the screen at once, dropping any steps still on the back stack, and sets no result.
     */
    public void finishWithSuccess() {
        AppUtils.showToast(this, "操作成功");
        this.finish();
    }

    @Override
    public void showDeviceInfo(int networkStatus, int workStatus, int configMode) {

    }

    @Override
    public void showConnectState(int connectState) {

    }
}
