/*
 * Lists nearby printers found by the presenter's scan and lets the user pick, bind, set as default
 * or delete them. Nearly all work goes through the BindPrinterPresenter created in
 * createPresenter: list taps and dialog rows call into it. It calls back through the
 * DeviceBindContract view methods, which refresh the list, show the connection dialog or navigate
 * away. The "fhtype" extra, read into fromType, decides whether back and a finished binding return
 * to a caller (2) or open MainActivity. onStart asks for location permission before a scan starts,
 * and onStop stops the scan and the spinner.
 */
package com.zalvobex.jolimark_invoice.activity.init;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.activity.adapter.DeviceAdapter;
import com.zalvobex.jolimark_invoice.activity.init.printer.BindPrinterPresenter;
import com.zalvobex.jolimark_invoice.activity.init.printer.DeviceBindContract;
import com.zalvobex.jolimark_invoice.base.BaseActivity;
import com.zalvobex.jolimark_invoice.base2.BaseMvpActivity;
import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.bean.SBInfo;
import com.zalvobex.jolimark_invoice.device.ChooseConnectionDialog;
import com.zalvobex.jolimark_invoice.device.HintDialog;
import com.zalvobex.jolimark_invoice.device.SettingDialog;
import com.zalvobex.jolimark_invoice.util.AppUtils;

import java.util.List;

public class SearchDevActivity extends BaseMvpActivity
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, DeviceBindContract.DeviceBindView {
    private RotateAnimation rotateAnimation;
    private ImageView refreshIcon;
    private TextView hintText;
    private ListView deviceList;
    private DeviceAdapter adapter;
    private View footerView;
    private SettingDialog settingDialog;
    private HintDialog messageDialog;
    private ChooseConnectionDialog chooseDialog;

    /**
     * Taken from the "fhtype" extra: 2 shows the back button, uses the normal back press and
     * returns a result to the caller on binding. Any other value uses the double-press exit and
     * opens MainActivity instead.
     */
    private int fromType = 0;
    /**
     * Row of the last long-pressed device, or -1 when none. The setting-dialog rows and
     * onPrinterDeleted index the list with it.
     */
    private int selectedIndex = -1;
    /**
     * Request code for the system Bluetooth enable screen. onActivityResult treats any OK result
     * whose code is not 1 as this one.
     */
    private int enableBluetoothRequest = 2;

    /**
     * Time of the last first back press. Starting at 0 means the first press always shows the
     * toast.
     */
    private long lastBackTime = 0L;

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    /**
     * Every getPresenter() cast to BindPrinterPresenter in this class relies on createPresenter
     * returning this factory's result.
     */
    protected BindPrinterPresenter newPresenter() {
        return new BindPrinterPresenter(this);
    }

    /**
     * Any running spinner is cancelled and replaced, so repeated searches restart it rather than
     * stacking.
     */
    private void startRotateAnimation() {
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }
        // Turns from 360 down to 1 degree about the icon's centre. With 15 repeats it runs 16
        // times at 800 ms, so about 12.8 seconds in all.
        rotateAnimation = new RotateAnimation(360, 1, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(800);
        rotateAnimation.setRepeatCount(15);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Every 800 ms repeat rewrites the hint with the presenter's current device count,
                // so the number grows while the scan runs.
                hintText.setText("为您找到" + ((BindPrinterPresenter) getPresenter()).getSbInfoList().size() + "台打印机");
            }
        });
        refreshIcon.startAnimation(rotateAnimation);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        refreshIcon = findViewById(R.id.iv_xz);
        hintText = findViewById(R.id.tv_hint);
        deviceList = findViewById(R.id.listView);
        // Inflated with no parent. removeFooter later takes it off the list.
        footerView = LayoutInflater.from(this).inflate(R.layout.lv_footer, null);
    }

    @Override
    public boolean onPermissionsDenied(int requestCode, List perms) {
        // When the base class does not handle the denial, the scan still starts without location
        // permission and a long toast warns that Bluetooth may find no devices.
        boolean ret = super.onPermissionsDenied(requestCode, perms);
        if (!ret) {
            ((BindPrinterPresenter) getPresenter()).startScan();
            AppUtils.showLongToast(this, "权限申请失败，蓝牙可能会搜索不到设备");
        }
        return ret;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initView() {
        fromType = getIntent().getIntExtra("fhtype", 0);
        TextUtils.isEmpty(((BindPrinterPresenter) getPresenter()).getAccessToken());
        if (fromType == 2) {
            findViewById(R.id.ib_back).setVisibility(View.VISIBLE);
        }
        // The adapter gets the presenter's device list. onDeviceListChanged and onPrinterDeleted
        // call notifyDataSetChanged after that list changes.
        adapter = new DeviceAdapter(this, ((BindPrinterPresenter) getPresenter()).getSbInfoList(), (BindPrinterPresenter) getPresenter());
        deviceList.setAdapter(adapter);
        deviceList.setOnItemClickListener(this);
        deviceList.setOnItemLongClickListener(this);
        ((BindPrinterPresenter) getPresenter()).checkAppVersion();
        settingDialog = new SettingDialog(this);
        // The activity is the click listener for all three dialogs, so their buttons and rows
        // arrive in onClick by view id.
        settingDialog.setRowClickListener(this);
        messageDialog = new HintDialog(this);
        messageDialog.setHintText("提示");
        messageDialog.setText("    您当前是打印机的管理员，不能删除打印机，请先更换打印机管理员后再删除打印机，或者直接重置打印机。");
        messageDialog.setConfirmClickListener(this);
        messageDialog.setCancelClickListener(this);
        chooseDialog = new ChooseConnectionDialog(this);
        chooseDialog.setClickListener(this);
    }

    public void removeFooter() {
        deviceList.removeFooterView(footerView);
    }

    @Override
    public void navigateToHome() {
        if (fromType == 2) {
            super.navigateToHome();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results act. Code 1 drops the footer once an access token exists, and any other
        // code, including the Bluetooth enable request, starts the Bluetooth scan.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                if (!TextUtils.isEmpty(((BindPrinterPresenter) getPresenter()).getAccessToken())) {
                    removeFooter();
                }
            } else {
                ((BindPrinterPresenter) getPresenter()).startBleScan();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (fromType == 2) {
            super.onBackPressed();
        } else {
            // Double press to exit. For example, a press at t=10000 ms shows the toast, and one at
            // 11500 ms (1500 ≤ 2000) cleans up the presenter and finishes. A press after 12000 ms
            // shows the toast again.
            if (System.currentTimeMillis() - lastBackTime > 2000) {
                AppUtils.showToast(this, "再按一次退出");
                lastBackTime = System.currentTimeMillis();
            } else {
                ((BindPrinterPresenter) getPresenter()).onDestroyCleanup();
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.lin_search:
                // A false return is shown as a search already in progress, and the spinner is left
                // as it is.
                if (((BindPrinterPresenter) getPresenter()).startScan()) {
                    startRotateAnimation();
                } else {
                    AppUtils.showToast(this, "正在搜索中，请稍候...");
                }
                break;
            case R.id.bt_add:
                AppUtils.startActivity(this, HelpActivity.class);
                break;
            case R.id.sz3_rl2:
                settingDialog.dismiss();
                // Makes the long-pressed device the default and marks its serial as selected in
                // the adapter.
                SBInfo bindSb = adapter.getDevice(selectedIndex);
                ((BindPrinterPresenter) getPresenter()).saveDefaultPrinter(bindSb);
                AppUtils.showToast(this, "默认打印机设置成功");
                adapter.setSelectedSn(bindSb.getSn());
                break;
            case R.id.sz3_rl3:
                settingDialog.dismiss();
                // Admins cannot delete the printer and get the explanation dialog. Others go
                // straight to deletePrinter with the serial.
                if (adapter.getDevice(selectedIndex).getIsAdmin() == 1) {
                    messageDialog.show();
                } else {
                    ((BindPrinterPresenter) getPresenter()).deletePrinter(adapter.getDevice(selectedIndex).getSn());
                }
                break;
            case R.id.bt_cancel:
                if (messageDialog.isShowing()) {
                    messageDialog.dismiss();
                }
                break;
            // Both buttons of the admin explanation dialog only close it.
            case R.id.bt_confirm:
                if (messageDialog.isShowing()) {
                    messageDialog.dismiss();
                }
                break;
            case R.id.tv_wifi:
                chooseDialog.dismiss();
                ((BindPrinterPresenter) getPresenter()).handleSelected();
                break;
            case R.id.tv_blue:
                chooseDialog.dismiss();
                ((BindPrinterPresenter) getPresenter()).connectSelected();
                break;
            case R.id.lin_hint:
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (settingDialog != null && settingDialog.isShowing()) {
            settingDialog.dismiss();
            settingDialog = null;
        }
        if (chooseDialog != null && chooseDialog.isShowing()) {
            chooseDialog.dismiss();
            chooseDialog = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((BindPrinterPresenter) getPresenter()).selectDevice(position);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        selectedIndex = position;
        settingDialog.show();
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent replaces fromType. Values 1 and 3 save login type 1 and leave, either to
        // MainActivity or back to the caller with OK. Any other value only drops the footer once a
        // token exists.
        fromType = intent.getIntExtra("fhtype", 0);
        if (fromType == 1) {
            ((BindPrinterPresenter) getPresenter()).saveLoginType(1);
            AppUtils.startActivity(this, MainActivity.class);
            finish();
        } else if (fromType == 3) {
            ((BindPrinterPresenter) getPresenter()).saveLoginType(1);
            setResult(RESULT_OK);
            finish();
        } else if (!TextUtils.isEmpty(((BindPrinterPresenter) getPresenter()).getAccessToken())) {
            removeFooter();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The scan and spinner start only after location permission is granted. A denial goes to
        // onPermissionsDenied.
        checkPermissionsThen(new BaseActivity.PermissionGrantCallback() {
            @Override
            public void onGranted() {
                // With Bluetooth LE there but off, the system is asked to enable it (the result
                // starts the Bluetooth scan); the search starts either way.
                if (!((BindPrinterPresenter) getPresenter()).isBluetoothOn()) {
                    if (((BindPrinterPresenter) getPresenter()).isBleSupported()) {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        enableBtIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivityForResult(enableBtIntent, enableBluetoothRequest);
                    }
                }
                ((BindPrinterPresenter) getPresenter()).startScan();
                startRotateAnimation();
            }
        }, R.string.permiss_tip, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Override
    protected void onStop() {
        // Stops the spinner and the presenter's scan before the activity stops.
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }
        ((BindPrinterPresenter) getPresenter()).stopScan();
        super.onStop();
    }

    @Override
    public void onDeviceListChanged() {
        // The same count text as the spinner's repeat, updated at once when the presenter reports
        // a change.
        hintText.setText("为您找到" + ((BindPrinterPresenter) getPresenter()).getSbInfoList().size() + "台打印机");
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPrinterDeleted() {
        // selectedIndex must be a valid list index here. If the removed printer is the current
        // one, its stored details are cleared before the row is removed.
        String currentSn = ((BindPrinterPresenter) getPresenter()).getSbInfoList().get(selectedIndex).getSn();
        // Compares serials so the stored current printer is cleared before its row goes.
        if (currentSn.equals(((BindPrinterPresenter) getPresenter()).getCurrentSn())) {
            ((BindPrinterPresenter) getPresenter()).clearCurrentPrinter();
        }
        ((BindPrinterPresenter) getPresenter()).getSbInfoList().remove(selectedIndex);
        selectedIndex = -1;
        adapter.notifyDataSetChanged();
        dismissLoading();
    }

    @Override
    public void showConnectionChoice() {
        // The Wi-Fi/Bluetooth choice dialog. Its rows lead to handleSelected or connectSelected.
        chooseDialog.show();
    }

    @Override
    public void showPrinterBound() {
        // From a caller (fromType 2) the result is passed back. Otherwise MainActivity opens, and
        // this screen finishes in both cases.
        if (fromType == 2) {
            setResult(RESULT_OK);
        } else {
            AppUtils.startActivity(this, MainActivity.class);
        }
        finish();
    }

    @Override
    public void showNoAuth() {
        Bundle bundle = new Bundle();
        // CodeActivity gets fhtype 3 when this screen was opened with 2, and fhtype 2 otherwise.
        bundle.putInt("fhtype", fromType == 2 ? 3 : 2);
        AppUtils.startActivityWithBundle(this, CodeActivity.class, bundle);
    }

    @Override
    public void showBleConnected() {
        AppUtils.startActivity(this, BlueSetActivity.class);
    }

}
