/*
 * Lists the devices bound as homework printer users and lets the user unbind one after a
 * confirmation dialog. A DeviceListPresenter supplies the device list to UserDeviceAdapter and
 * reports back through onListLoaded and onUnbindFinished. selectedPosition links the steps: a row
 * tap stores it and shows the dialog, the confirm click calls unbindDevice with it, and the finish
 * callback removes that same position.
 */
package com.zalvobex.jolimark_invoice.activity.setting;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.activity.print.adapter.SpacingDecoration;
import com.zalvobex.jolimark_invoice.activity.setting.binding.BindContract;
import com.zalvobex.jolimark_invoice.activity.setting.binding.DeviceListPresenter;
import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.base2.BaseMvpActivity;
import com.zalvobex.jolimark_invoice.device.HintDialog;
import com.zalvobex.jolimark_invoice.util.AppUtils;

public class SettingHomeWorkActivity extends BaseMvpActivity implements UserDeviceAdapter.OnItemClickListener, BindContract.BindView {
    /**
     * Position of the row whose unbind was last tapped. It is read again at confirm and at unbind
     * completion, so another tap in between changes which row is removed.
     */
    int selectedPosition = 0;

    UserDeviceAdapter adapter;
    HintDialog confirmDialog;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // 设置绑定用户列表的相关控件
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(SettingHomeWorkActivity.this));
        recyclerView.addItemDecoration(new SpacingDecoration(AppUtils.dpToPx(getResources(), 10)));
        adapter = new UserDeviceAdapter(SettingHomeWorkActivity.this, ((DeviceListPresenter) getPresenter()).getDevices());
        adapter.setOnItemClickListener(SettingHomeWorkActivity.this);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(null);

        // 解除绑定确认对话框的相关控件
        confirmDialog = new HintDialog(this);
        confirmDialog.setHintText("提示");
        confirmDialog.setText("是否解除该功课打印机用户?");
        // The activity is the confirm listener, so the confirm click is handled in onClick below
        // under bt_confirm.
        confirmDialog.setConfirmClickListener(this);
    }

    @Override
    public void onItemClick(View view, int position) {
        this.selectedPosition = position;
        // 点击item，弹出对话框询问是否要解除绑定
        confirmDialog.show();
    }

    @Override
    public void onListLoaded(int code) {
        // 设置绑定用户列表
        adapter.notifyItemRangeInserted(0, adapter.getItemCount());
    }

    @Override
    public void onUnbindFinished(int code) {
        ((DeviceListPresenter) getPresenter()).removeDevice(selectedPosition);
        adapter.notifyItemRemoved(selectedPosition);
        adapter.notifyItemRangeChanged(0, adapter.getItemCount());
        AppUtils.showToast(this, "解除绑定成功");
    }

    protected DeviceListPresenter newPresenter() {
        return new DeviceListPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_homework_printer;
    }

    @Override
    protected void initView() {
        ((DeviceListPresenter) getPresenter()).loadBindList();
    }

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_confirm:
                ((DeviceListPresenter) getPresenter()).unbindDevice(selectedPosition);
                confirmDialog.dismiss();
                break;
            default:
                super.onClick(view);
                break;
        }
    }
}
