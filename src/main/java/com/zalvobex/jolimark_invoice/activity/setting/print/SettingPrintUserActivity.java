/*
 * Shows the users bound to the printer in a swipe list and opens the add screen. The adapter
 * receives the presenter's user list and the presenter itself, so the view only calls
 * notifyDataSetChanged from showUserList or a delete result. initView starts loadBindUsers, and a
 * RESULT_OK from the add screen, started with request code 1, triggers a reload.
 */
package com.zalvobex.jolimark_invoice.activity.setting.print;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.activity.setting.print.printsettings.BindUserContract;
import com.zalvobex.jolimark_invoice.activity.setting.print.printsettings.BindUserPresenter;
import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.base2.BaseMvpActivity;
import com.zalvobex.jolimark_invoice.util.AppUtils;
import com.zalvobex.jolimark_invoice.view.slideview.CustomSwipeListView;
import com.zalvobex.jolimark_invoice.view.slideview.SwipeListAdapter;

/**
 * 设置打印机-用户管理
 */
public class SettingPrintUserActivity extends BaseMvpActivity implements BindUserContract.BindUserView {
    private CustomSwipeListView listView;
    private SwipeListAdapter adapter;

    @Override
    protected void initData(Bundle savedInstanceState) {
        listView = findViewById(R.id.list);
        // The adapter is built once from getUsers(). Later refreshes only call
        // notifyDataSetChanged and never hand it a new list.
        adapter = new SwipeListAdapter(this, ((BindUserPresenter) getPresenter()).getUsers(), (BindUserPresenter) getPresenter());
        listView.setAdapter(adapter);
    }

    @Override
    public void showBindResult(int tag) {
        // Only tag 2 (deletion) is handled here; other tags change nothing on this
        // screen.
        if (tag == 2) {
            AppUtils.showToast(this, "用户删除成功");
            adapter.notifyDataSetChanged();
        }
    }

    protected BindUserPresenter newPresenter() {
        return new BindUserPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_print_user;
    }

    @Override
    protected void initView() {
        ((BindUserPresenter) getPresenter()).loadBindUsers();
    }

    @Override
    public void showUserList() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the add-user launch in onClick. A cancelled add does not reload.
        if (resultCode == RESULT_OK && requestCode == 1) {
            ((BindUserPresenter) getPresenter()).loadBindUsers();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_add:
                AppUtils.startActivityForResult(this, SettingPrintUserAddActivity.class, 1);
                break;
            default:
                super.onClick(view);
        }
    }
}
