/*
 * Lets the user view and change a printer's Ethernet addressing: a switch hides or shows the IP,
 * gateway, subnet and DNS fields, and NetworkPresenter loads and sends the values. The "ctype"
 * extra, kept in connectionType, picks one of two paths. Type 0 loads stored info and saves with
 * saveNetworkConfig. Any other type connects and checks, keeps the configMode reported to
 * showNetworkStatus, queries the info, and sends with sendNetworkSettings. After a send, message
 * 31 fires 5000 ms later unless onNetworkSaved removes it first; for other types it sets
 * waitingResult and re-checks, so the next showNetworkStatus reports success or failure.
 */
package com.zalvobex.jolimark_invoice.activity.setting.print;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.activity.init.MainActivity;
import com.zalvobex.jolimark_invoice.activity.setting.print.printsettings.NetworkContract;
import com.zalvobex.jolimark_invoice.activity.setting.print.printsettings.NetworkPresenter;
import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.base2.BaseMvpActivity;
import com.zalvobex.jolimark_invoice.util.AppUtils;
import com.zalvobex.jolimark_invoice.view.SlipButton;

/**
 * 设置打印机-以太网
 */
public class SettingPrintEtherNetActivity extends BaseMvpActivity
        implements NetworkContract.NetworkView, SlipButton.OnChangedListener {
    private EditText ipEdit;
    private EditText gatewayEdit;
    private EditText subnetEdit;
    private EditText dnsEdit;
    private SlipButton modeSwitch;
    /**
     * Value of the "ctype" extra. 0 selects the stored-config path; any other value selects the
     * connect-and-send path in initView, applyConfig, the handler and showNetworkInfo.
     */
    private int connectionType;
    private LinearLayout otherLayout;
    /**
     * These four are filled only by checkInput when the switch is unchecked. With it checked they
     * keep earlier values, or null if never read, and are still passed to the presenter.
     */
    private String ipAddress;
    private String gateway;
    private String subnetMask;
    private String dnsServer;
    /**
     * Stays 0 until showNetworkStatus stores a reported mode. applyConfig maps 2 to first argument
     * 1 and anything else, including this default, to 2.
     */
    private int configMode = 0;
    /**
     * True only between the timeout re-check and the next showNetworkStatus call. That call then
     * reads the status as the outcome of the send instead of starting a new query.
     */
    private boolean waitingResult = false;
    /**
     * Created without a Looper, so it is bound to the thread that builds the activity. Its only
     * message, 31, is the 5 s timeout posted by applyConfig.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 31) {
                // For the stored-config path, a timeout is treated as success: the loading view is
                // dismissed, closeTcpConnection is called, and the user is sent to MainActivity
                // with "fhtype" 3, as onNetworkSaved does.
                if (connectionType == 0) {
                    dismissLoading();
                    ((NetworkPresenter) getPresenter()).closeTcpConnection();
                    AppUtils.showToast(SettingPrintEtherNetActivity.this, "IP地址设置成功");
                    Bundle bundle = new Bundle();
                    bundle.putInt("fhtype", 3);
                    AppUtils.startActivity(SettingPrintEtherNetActivity.this, MainActivity.class, bundle);
                    finish();
                } else {
                    // Must be set before connectAndCheck, so the status it produces is read as the
                    // configuration result.
                    waitingResult = true;
                    ((NetworkPresenter) getPresenter()).connectAndCheck();
                }
            }
        }
    };

    @Override
    protected void initData(Bundle savedInstanceState) {
        modeSwitch = findViewById(R.id.switchButton1);
        modeSwitch.setOnChangedListener(this);

        ipEdit = findViewById(R.id.et_ip);
        gatewayEdit = findViewById(R.id.et_wg);
        subnetEdit = findViewById(R.id.et_zw);
        dnsEdit = findViewById(R.id.et_dns);
        otherLayout = findViewById(R.id.lin_other);
    }

    @Override
    public void showConnectState(int state) {
    }

    @Override
    public void onSwitchChanged(boolean checkState) {
        // Checked hides the manual address fields, and checkInput then skips them.
        otherLayout.setVisibility(checkState ? View.GONE : View.VISIBLE);
    }

    protected NetworkPresenter newPresenter() {
        return new NetworkPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_print_ethernet;
    }

    @Override
    protected void initView() {
        // "ctype" defaults to 0. Type 0 loads the stored network info; any other value connects
        // and checks first, and showNetworkStatus then queries the network info.
        connectionType = getIntent().getIntExtra("ctype", 0);
        if (connectionType == 0) {
            ((NetworkPresenter) getPresenter()).loadNetworkInfo();
        } else {
            ((NetworkPresenter) getPresenter()).connectAndCheck();
        }
    }

    /**
     * Returns true at once when the switch is checked. Otherwise it checks IP, gateway, subnet
     * mask and DNS in that order and stops at the first one that is empty or fails
     * AppUtils.isValidIp. It then shows a toast, focuses that field and puts the cursor at its
     * end. Valid values are stored in the fields for applyConfig.
     */
    public boolean checkInput() {
        if (modeSwitch.isChecked()) {
            return true;
        }
        ipAddress = ipEdit.getText().toString();
        if (TextUtils.isEmpty(ipAddress)) {
            AppUtils.showToast(this, "请输入IP地址");
            ipEdit.requestFocus();
            ipEdit.setSelection(ipEdit.length());
            return false;
        } else if (!AppUtils.isValidIp(ipAddress)) {
            AppUtils.showToast(this, "IP地址不正确");
            ipEdit.requestFocus();
            ipEdit.setSelection(ipEdit.length());
            return false;
        }
        gateway = gatewayEdit.getText().toString();
        if (TextUtils.isEmpty(gateway)) {
            AppUtils.showToast(this, "请输入网关地址");
            gatewayEdit.requestFocus();
            gatewayEdit.setSelection(gatewayEdit.length());
            return false;
        } else if (!AppUtils.isValidIp(gateway)) {
            AppUtils.showToast(this, "网关地址不正确");
            gatewayEdit.requestFocus();
            gatewayEdit.setSelection(gatewayEdit.length());
            return false;
        }
        subnetMask = subnetEdit.getText().toString();
        if (TextUtils.isEmpty(subnetMask)) {
            AppUtils.showToast(this, "请输入子网掩码");
            subnetEdit.requestFocus();
            subnetEdit.setSelection(subnetEdit.length());
            return false;
        } else if (!AppUtils.isValidIp(subnetMask)) {
            AppUtils.showToast(this, "子网掩码不正确");
            subnetEdit.requestFocus();
            subnetEdit.setSelection(subnetEdit.length());
            return false;
        }
        dnsServer = dnsEdit.getText().toString();
        if (TextUtils.isEmpty(dnsServer)) {
            AppUtils.showToast(this, "请输入首选DNS服务器");
            dnsEdit.requestFocus();
            dnsEdit.setSelection(dnsEdit.length());
            return false;
        } else if (!AppUtils.isValidIp(dnsServer)) {
            AppUtils.showToast(this, "DNS服务器不正确");
            dnsEdit.requestFocus();
            dnsEdit.setSelection(dnsEdit.length());
            return false;
        }
        return true;
    }

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onClick(View view) {
        // The send button and the tick button do the same thing.
        switch (view.getId()) {
            case R.id.bt_send:
            case R.id.ib_gou:
                applyConfig();
                break;
            default:
                super.onClick(view);
        }
    }

    @Override
    public void onNetworkSaved() {
        // Cancels the pending timeout, so the success path cannot run a second time from the
        // handler.
        handler.removeMessages(31);
        AppUtils.showToast(this, "IP地址设置成功");
        Bundle bundle = new Bundle();
        bundle.putInt("fhtype", 3);
        AppUtils.startActivity(this, MainActivity.class, bundle);
        finish();
    }

    private void applyConfig() {
        if (checkInput()) {

            // The two paths encode the switch differently: checked sends 0 (otherwise 1) to
            // saveNetworkConfig, but 1 (otherwise 2) to sendNetworkSettings. showNetworkInfo reads
            // the IP mode back with the matching value for each type.
            if (connectionType == 0) {
                ((NetworkPresenter) getPresenter()).saveNetworkConfig(ipAddress, gateway, dnsServer, subnetMask, !modeSwitch.isChecked() ? 1 : 0);
            } else {
                // configMode is the value last stored by showNetworkStatus. A configMode of 2
                // selects first argument 1; anything else selects 2.
                if (configMode == 2) {
                    ((NetworkPresenter) getPresenter()).sendNetworkSettings(1, ipAddress, gateway, dnsServer, subnetMask, !modeSwitch.isChecked() ? 2 : 1);
                } else {
                    ((NetworkPresenter) getPresenter()).sendNetworkSettings(2, ipAddress, gateway, dnsServer, subnetMask, !modeSwitch.isChecked() ? 2 : 1);
                }
            }
            // Shows progress, then arms the 5000 ms timeout. Either onNetworkSaved or message 31
            // ends the wait.
            showProgress();
            handler.sendEmptyMessageDelayed(31, 5000);

        }
    }

    @Override
    public void showNetworkStatus(int networkStatus, int workStatus, int configMode) {
        if (waitingResult) {
            dismissLoading();
            waitingResult = false;
            // Only network statuses 3, 4 and 5 count as a successful configuration.
            if (networkStatus == 3 || networkStatus == 4 || networkStatus == 5) {
                AppUtils.showToast(this, "配置成功");
                finish();
            } else {
                AppUtils.showToast(this, "配置失败");
            }
        } else {
            // Outside a pending result, the reported config mode is kept for applyConfig, and the
            // matching network query is sent at once.
            this.configMode = configMode;
            if (configMode == 2) {
                ((NetworkPresenter) getPresenter()).queryNetworkInfo(1);
            } else {
                ((NetworkPresenter) getPresenter()).queryNetworkInfo(2);
            }
        }
    }

    @Override
    public void showNetworkInfo(int ipMode, String ipAddr, String subnetMask, String dns, String gateway) {
        // Which ipMode value means "switch checked, other fields hidden" depends on connectionType:
        // 0 for type 0, 1 otherwise.
        if (connectionType == 0) {
            modeSwitch.setChecked(ipMode == 0);
            otherLayout.setVisibility((ipMode == 0) ? View.GONE : View.VISIBLE);
        } else {
            modeSwitch.setChecked(ipMode == 1);
            otherLayout.setVisibility((ipMode == 1) ? View.GONE : View.VISIBLE);
        }
        // The text fields are filled whatever the mode, so hidden fields still hold the printer's
        // values.
        ipEdit.setText(ipAddr);
        gatewayEdit.setText(gateway);
        dnsEdit.setText(dns);
        subnetEdit.setText(subnetMask);
    }
}
