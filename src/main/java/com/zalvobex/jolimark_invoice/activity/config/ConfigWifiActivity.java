/*
 * Screen that gives a printer Wi-Fi credentials in one of three modes chosen by the "ctype" extra:
 * AirKiss over Wi-Fi, a Bluetooth command, or a read-only view of a passed SSID whose button just
 * closes the screen. The send button checks the SSID label and password, shows a loading dialog
 * and hands off to ConfigWifiPresenter. The presenter's results come back through
 * onWifiConfigResult, onBluetoothResult and onConfigDone. Every dismissal of the loading dialog
 * stops the AirKiss sender.
 */
package com.zalvobex.jolimark_invoice.activity.config;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.activity.init.HelpActivity;
import com.zalvobex.jolimark_invoice.base2.BaseMvpActivity;
import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.device.LoadingDialog;
import com.zalvobex.jolimark_invoice.util.AppUtils;

public class ConfigWifiActivity extends BaseMvpActivity implements ConfigContract.ConfigView {
    private TextView ssidText;
    private EditText pwdEdit;
    private LoadingDialog loadingDialog;
    /**
     * 0 sends by AirKiss (also the value when the extra is missing), 2 is the read-only mode, and
     * any other value, such as 1, sends over Bluetooth.
     */
    private int connectType;
    private ImageButton moreButton;

    @Override
    public void onWifiConfigResult(int state) {
        if(loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        // state is command.value1 from the presenter's onData. For example, 3 counts as success
        // and closes the screen, while 2 or less shows the failure toast.
        if(state > 2) {
            AppUtils.showToast(this, "配置成功");
            finish();
        } else {
            AppUtils.showToast(this, "配置失败,密码错误或连接的是5G WIFI");
        }
    }

    @Override
    public void onBluetoothResult(int state) {
        // States from the presenter are 0 connected, 1 disconnected and 2 connection failed. The
        // dialog closes for all three, but only 2 shows a toast.
        if(loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        if(state == 2) {
            AppUtils.showToast(this,"蓝牙连接失败");
        }
    }

    @Override
    public void onConfigDone(int state) {
        // Receives 0 when AirKiss reports a result and 1 when it reports a code.
        handleConfigResult(state);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // initView and onResume read ssidText, so these lookups must run before them.
        ssidText = findViewById(R.id.tv_ssid);
        pwdEdit = findViewById(R.id.et_pwd);
        moreButton = findViewById(R.id.ib_more); 
    }

    protected ConfigWifiPresenter newPresenter() {
        return new ConfigWifiPresenter(this);
    }

    /**
     * Several methods cast getPresenter() to ConfigWifiPresenter, so the presenter made here must
     * be that type.
     */
    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_config_wifi;
    }

    @Override
    protected void initView() {
        connectType = getIntent().getIntExtra("ctype", 0);
        if(connectType == 1) {
            findViewById(R.id.lin_hint).setVisibility(View.GONE);
        }else if(connectType == 2) {
            findViewById(R.id.lin_hint).setVisibility(View.GONE);
            findViewById(R.id.re_pwd).setVisibility(View.GONE);
            findViewById(R.id.tv_hint).setVisibility(View.VISIBLE);
            ((Button)findViewById(R.id.bt_send)).setText("确定");
            // In this mode the SSID comes from the "ssid" extra and is never refreshed from the
            // phone's Wi-Fi.
            ssidText.setText(getIntent().getStringExtra("ssid"));
        }
        if(connectType != 2){
            // Shows the current SSID, or the unidentification string when Wi-Fi is not connected.
            // onClick and showConnectHint compare the label with that string to tell the two cases
            // apart.
            ssidText.setText(((ConfigWifiPresenter) getPresenter()).isWifiConnected() ? ((ConfigWifiPresenter) getPresenter()).getCurrentSsid() : getResources().getString(R.string.unidentification));
        }
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("正在配置，请稍后...");
        // Every dismissal, including those in the result handlers and onDestroy, stops the AirKiss
        // sender through the presenter.
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ((ConfigWifiPresenter) getPresenter()).stopConfig();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ib_more:
                Bundle bundle = new Bundle();
                bundle.putString("wifiurl","http://invoice.example/appweb/useHelpDetail.html?index=13");
                AppUtils.startActivity(this, HelpActivity.class, bundle);
                break;
            case R.id.bt_send:
                //返回
                if (connectType == 2) {
                    finish();
                } else {
                    // The SSID is read from the label, so it is whatever initView or onResume last
                    // displayed.
                    String ssid = ssidText.getText().toString().trim();
                    String msg = null;
                    // 判断是否已连接WiFi
                    if (getResources().getString(R.string.unidentification).equals(ssid)) {
                        msg = getResources().getString(R.string.connect_wifi1);
                    } else {
                        String pwd = pwdEdit.getText().toString().trim();
                        // An empty password passes only on an open network; the trimmed value is
                        // sent either way.
                        if (((ConfigWifiPresenter) getPresenter()).isOpenNetwork() || !TextUtils.isEmpty(pwd)) {
                            if (!loadingDialog.isShowing()) {
                                loadingDialog.show();
                            }
                            if (connectType == 0) {
                                ((ConfigWifiPresenter) getPresenter()).sendWifiConfig(ssid, pwd);
                            } else {
                                // On success, cancelSend is posted to run 10 * 1000 = 10,000 ms
                                // later on this thread's Handler.
                                boolean ok = ((ConfigWifiPresenter) getPresenter()).sendBluetoothConfig(ssid, pwd);
                                if (ok) {
                                    AppUtils.showToast("蓝牙发送成功: " + ssid);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((ConfigWifiPresenter) getPresenter()).cancelSend();
                                        }
                                    }, 1000 * 10);
                                }
                            }
                            // Returning skips the toast below, whose message stays null on this
                            // path.
                            return;
                        } else {
                            msg = "当前密码不能为空";
                        }
                    }
                    // Reached only with msg set: either Wi-Fi is not connected or the password is
                    // empty on a secured network.
                    AppUtils.showToast(this, msg);
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the label on return so that a Wi-Fi change made while the screen was in the
        // background shows up; mode 2 keeps the passed SSID.
        if(connectType != 2){
            ssidText.setText(((ConfigWifiPresenter) getPresenter()).isWifiConnected() ? ((ConfigWifiPresenter) getPresenter()).getCurrentSsid() : getResources().getString(R.string.unidentification));
        }
    }

    @Override
    protected void onDestroy() {
        ((ConfigWifiPresenter) getPresenter()).stopConfig();
        super.onDestroy();
        if(loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Uses connect_wifi1, the same message onClick shows when no Wi-Fi is connected, if the label
     * holds the unidentification string; otherwise uses connect_wifi2.
     */
    void showConnectHint() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String ssid = ssidText.getText().toString().trim();
        builder.setMessage(ssid.equals(getResources().getString(R.string.unidentification)) ?
                R.string.connect_wifi1 : R.string.connect_wifi2);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * State 0 means AirKiss delivered a result, so the screen closes with the drive_connect toast;
     * any other state opens the hint dialog. The sender is stopped either way.
     */
    private void handleConfigResult(int state) {
        if(loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        ((ConfigWifiPresenter) getPresenter()).stopConfig();
        if (state == 0) {
            AppUtils.showToast(this,getResources().getString(R.string.drive_connect));
            finish();
        } else {
            showConnectHint();
        }
    }
}
