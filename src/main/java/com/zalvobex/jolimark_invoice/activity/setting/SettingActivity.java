/*
 * Acts as the settings hub: it routes taps to sub-screens and gates printer features on login and
 * admin state held by a PrinterSearchController. initView reads the login type and, when an access
 * token exists, asks the controller for printer info; showAdminMobile then sets isAdmin and the
 * visibility of the print button. The maintenance entry walks a Bluetooth chain: ask to enable
 * Bluetooth, search for the printer, or open maintenance directly. showSearchState turns a search
 * state into a toast or the maintenance screen. Each presenter call casts getPresenter() to
 * PrinterSearchController, which holds because createPresenter returns one.
 */
package com.zalvobex.jolimark_invoice.activity.setting;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.activity.setting.binding.PrinterSearchContract;
import com.zalvobex.jolimark_invoice.activity.setting.binding.PrinterSearchController;
import com.zalvobex.jolimark_invoice.activity.setting.firmware.SettingFirmwareActivity;
import com.zalvobex.jolimark_invoice.activity.setting.maintain.SettingMaintainActivity;
import com.zalvobex.jolimark_invoice.activity.setting.print.SettingPrintActivity;
import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.base2.BaseMvpActivity;
import com.zalvobex.jolimark_invoice.util.AppUtils;

public class SettingActivity extends BaseMvpActivity implements PrinterSearchContract.PrinterSearchView {
    private View printButton;

    /**
     * Stays false until showAdminMobile grants it, so the firmware entry refuses a logged-in user
     * whose printer info has not yet been reported.
     */
    private boolean isAdmin = false;
    /**
     * Pairs the Bluetooth enable request started in onClick with its result in onActivityResult.
     */
    private int bluetoothRequestCode = 2;

    private int loginType;

    @Override
    protected void initData(Bundle savedInstanceState) {
        printButton = findViewById(R.id.setting_print);
    }

    @Override
    public void showAdminMobile(String mobile) {
        // An empty mobile, or one equal to the logged-in mobile, counts as admin. For example,
        // mobile "A" against login "A" shows the print button, while "B" against "A" hides it.
        if (TextUtils.isEmpty(mobile) || ((PrinterSearchController) getPresenter()).getMobileLog().equals(mobile)) {
            printButton.setVisibility(View.VISIBLE);
            isAdmin = true;
        } else {
            printButton.setVisibility(View.GONE);
            isAdmin = false;
        }
    }

    @Override
    public void showSearchState(int state) {
        // -1 means the device's Bluetooth was not found and 0 means maintenance can open; every
        // other value is reported as a failed connection.
        if (state == -1) {
            AppUtils.showToast(this, "没有发现该设备的蓝牙");
        } else if (state == 0) {
            AppUtils.openActivity(this, SettingMaintainActivity.class);
        } else {
            AppUtils.showToast(this, "蓝牙连接失败");
        }
    }

    protected PrinterSearchController newPresenter() {
        return new PrinterSearchController(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView() {
        loginType = ((PrinterSearchController) getPresenter()).getLoginType();
        // Without an access token no printer info is requested, so isAdmin stays false and print
        // settings stay hidden.
        if (TextUtils.isEmpty(((PrinterSearchController) getPresenter()).getAccessToken())) {
            printButton.setVisibility(View.GONE);
        } else {
            ((PrinterSearchController) getPresenter()).requestPrinterInfo();
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful answer to this screen's enable request starts the search; a declined
        // request does nothing.
        if (resultCode == RESULT_OK && requestCode == bluetoothRequestCode) {
            ((PrinterSearchController) getPresenter()).startSearch();
        }
    }

    /**
     * Stops the controller's printer search before the usual back handling runs.
     */
    @Override
    public void onBackPressed() {
        ((PrinterSearchController) getPresenter()).stopSearch();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.setting_user:
                // 功课打印机
                AppUtils.openActivity(this, SettingHomeWorkActivity.class);
                break;
            case R.id.setting_print:
                // 打印设置
                AppUtils.openActivity(this, SettingPrintActivity.class);
                break;
            case R.id.setting_maintain:
                // 维护
                if (!((PrinterSearchController) getPresenter()).isBluetoothReady()) {
                    // 手机蓝牙没有打开
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // The answer returns through onActivityResult with bluetoothRequestCode, and
                    // that starts the search.
                    startActivityForResult(enableBtIntent, bluetoothRequestCode);
                } else if (((PrinterSearchController) getPresenter()).isPrinterConnected()) {
                    // 打印机蓝牙已经打开
                    AppUtils.openActivity(this, SettingMaintainActivity.class);
                } else {
                    // 开始搜索
                    ((PrinterSearchController) getPresenter()).startSearch();
                }
                break;
            case R.id.setting_expand:
                AppUtils.openActivity(this, SettingExpandActivity.class);
                break;
            case R.id.setting_firmware:
                // 打印机固件更新
                String message;
                // Firmware updates need a token, admin rights and login type 1 or 4. That branch
                // opens the screen and breaks before the shared toast. For example, an admin with
                // login type 2 is told to connect a local printer.
                if (TextUtils.isEmpty(((PrinterSearchController) getPresenter()).getAccessToken())) {
                    message = "您还未登录";
                } else if (isAdmin && (loginType == 1 || loginType == 4)) {
                    // 打印机固件更新
                    AppUtils.openActivity(this, SettingFirmwareActivity.class);
                    break;
                } else if (isAdmin) {
                    message = "请连接本地打印机";
                } else {
                    message = "您不是该设备管理员，无法操作";
                }
                AppUtils.showToast(this, message);
                break;
            case R.id.setting_usinghelp:
                // 使用帮助
                AppUtils.openActivity(this, SettingUsingHelpActivity.class);
                break;
            case R.id.setting_about:
                // 关于
                AppUtils.openActivity(this, SettingAboutActivity.class);
                break;
            default:
                // Ids not listed here go to the base activity's click handling.
                super.onClick(view);
                break;
        }
    }
}
