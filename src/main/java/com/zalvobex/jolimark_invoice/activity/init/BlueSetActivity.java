/*
 * Drives a printer maintenance screen through a PrinterPresenter. On each resume it connects and
 * refills the name, address and connection labels, while the presenter's callbacks update the
 * network, work-state, IP and connection text. Buttons 1 to 3 send commands 4, 5 and 6 and start a
 * 60 s countdown; button 0 opens an ink screen for a result, and RESULT_OK on request 1 starts a
 * 540 s countdown. While a countdown runs, all eight buttons are disabled, the pressed one shows
 * the seconds left, and the presenter holds the end time until CleanCountDown.onFinish clears it
 * and enables the buttons again.
 */
package com.zalvobex.jolimark_invoice.activity.init;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.activity.config.ConfigWifiActivity;
import com.zalvobex.jolimark_invoice.activity.init.printer.PrinterContract;
import com.zalvobex.jolimark_invoice.activity.init.printer.PrinterPresenter;
import com.zalvobex.jolimark_invoice.activity.setting.maintain.SettingDMActivity;
import com.zalvobex.jolimark_invoice.activity.setting.print.SettingPrintEtherNetActivity;
import com.zalvobex.jolimark_invoice.base2.BaseMvpActivity;
import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.device.CalibrationDialog;
import com.zalvobex.jolimark_invoice.device.InkReplaceDialog;
import com.zalvobex.jolimark_invoice.device.NozzleReplaceDialog;
import com.zalvobex.jolimark_invoice.util.AppUtils;
import com.zalvobex.jolimark_invoice.util.PrintMessages;

public class BlueSetActivity extends BaseMvpActivity implements PrinterContract.PrinterView {

    private TextView titleView;
    private TextView nameView;
    private TextView printerStateView;
    private TextView connectStateView;
    private TextView macView;
    private TextView wifiStateView;
    private TextView ipView;
    /**
     * Indexed 0 to 7 as bt0 to bt7, and the index is the same position passed to changeMode and
     * CleanCountDown, so the order must stay matched.
     */
    private Button[] buttons;
    /**
     * Label of the button that is counting down, saved before onTick overwrites it and put back in
     * onFinish.
     */
    private String originalButtonText;
    /**
     * A new Bundle is made for each launch, so keys from an earlier click are not carried into the
     * next screen.
     */
    Bundle extras;
    private String deviceNumber;
    private CalibrationDialog calibrationDialog;
    private NozzleReplaceDialog nozzleReplaceDialog;
    private InkReplaceDialog inkReplaceDialog;
    /**
     * Holds the latest countdown so that onDestroy can cancel it.
     */
    private CleanCountDown countDownTimer;
    private int networkStatus;
    /**
     * Last work status from showPrinterStatus, passed as "ctype" when bt0 opens SettingDMActivity.
     */
    private int workStatus;

    /**
     * Greys and disables the buttons and saves the label before anything else, then gives the
     * presenter the absolute end time (now plus the duration) before it switches mode and starts
     * ticking; for example, 60000 at time T stores T+60000.
     */
    private void startCountDown(long milliseconds, int position) {
        setButtonsEnabled(false);
        buttons[position].setTextColor(getResources().getColor(R.color.bt_hint));
        originalButtonText = buttons[position].getText().toString();
        countDownTimer = new CleanCountDown(milliseconds, 1000, position);
        ((PrinterPresenter) getPresenter()).setDelay(System.currentTimeMillis() + milliseconds);
        ((PrinterPresenter) getPresenter()).changeMode(position);
        countDownTimer.start();
    }

    @Override
    public void showPrinterStatus(int networkStatus, int workStatus, int configMode) {
        // A config mode of 2 shows network status, and statuses 3, 4 and 5 ask for the Wi-Fi name.
        // Any other mode shows the config mode and asks for the network info.
        this.networkStatus = networkStatus;
        if (configMode == 2) {
            wifiStateView.setText(PrintMessages.networkStatusText(networkStatus));
            if (networkStatus == 3 || networkStatus == 4 || networkStatus == 5) {
                ((PrinterPresenter) getPresenter()).requestWifiName();
            }
        } else {
            wifiStateView.setText("当前处于" + PrintMessages.configModeText(configMode));
            ((PrinterPresenter) getPresenter()).requestNetworkInfo(1);
        }

        this.workStatus = workStatus;
        String text = PrintMessages.workStatusText(workStatus);
        // Only the text "空闲" turns the state green; every other text turns it red, including an
        // empty one.
        if ("空闲".equals(text)) {
            printerStateView.setBackgroundColor(getResources().getColor(R.color.sys_green));
        } else {
            printerStateView.setBackgroundColor(getResources().getColor(R.color.sys_red));
        }

        // An empty status text is shown as "未知"; its colour was already set to red above, because
        // "" is not "空闲".
        if ("".equals(text)) {
            text = "未知";
        }
        printerStateView.setText(text);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleView = findViewById(R.id.tv_title);
        nameView = findViewById(R.id.tv_name);
        printerStateView = findViewById(R.id.tv_printer_state);
        connectStateView = findViewById(R.id.tv_connect_state);
        macView = findViewById(R.id.tv_blue_mac);
        wifiStateView = findViewById(R.id.tv_wifi_state);
        ipView = findViewById(R.id.tv_ip);
        // Every slot must be filled here, because setButtonsEnabled loops over all eight and would
        // fail on a null entry.
        buttons = new Button[8];
        buttons[0] = findViewById(R.id.bt0);
        buttons[1] = findViewById(R.id.bt1);
        buttons[2] = findViewById(R.id.bt2);
        buttons[3] = findViewById(R.id.bt3);
        buttons[4] = findViewById(R.id.bt4);
        buttons[5] = findViewById(R.id.bt5);
        buttons[6] = findViewById(R.id.bt6);
        buttons[7] = findViewById(R.id.bt7);

    }

    @Override
    public void showIp(String ip) {
        ipView.setText(ip);

    }

    /**
     * Reached after showPrinterStatus asks for the Wi-Fi name; it then requests network info with
     * 0, where the non-2 config branch uses 1.
     */
    @Override
    public void showWifiName(String name) {
        ((PrinterPresenter) getPresenter()).requestNetworkInfo(0);
        wifiStateView.setText("已连接" + name);

    }

    public void setButtonsEnabled(boolean enable) {
        for (Button b : buttons) {
            b.setEnabled(enable);
        }
    }

    /**
     * 0 shows connected and 1 shows not connected; any other value, negatives included, shows that
     * the connection failed.
     */
    @Override
    public void showConnectState(int state) {
        if (state == 0) {
            connectStateView.setText("已连接");
        } else if (state == 1) {
            connectStateView.setText("未连接");
        } else {
            connectStateView.setText("连接失败");
        }
    }

    protected PrinterPresenter newPresenter() {
        return new PrinterPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_blue_setting;
    }

    /**
     * Runs again on every onResume, so the labels are reloaded from the presenter each time;
     * macView gets the value of getPrinterIp.
     */
    @Override
    protected void initView() {
        String name = ((PrinterPresenter) getPresenter()).getPrinterName();
        titleView.setText(name);
        nameView.setText(name);
        macView.setText(((PrinterPresenter) getPresenter()).getPrinterIp());
        connectStateView.setText("已连接");
        // Drops the first two characters, for example "AB1234" becomes "1234"; a shorter name is
        // kept as it is.
        deviceNumber = name.length() < 2 ? name : name.substring(2);
    }

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    /**
     * Only request 1 with RESULT_OK starts the 540000 ms countdown on button 0; a cancelled result
     * leaves the buttons unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1: //导墨
                    startCountDown(540000, 0);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only the default branch calls super.onClick, so the handled IDs never reach the base class.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_more:
                AppUtils.startActivity(this, AboutActivity.class);
                return;
            case R.id.re_ip:  //设置ethernet配置
                extras = new Bundle();
                extras.putInt("ctype", 1);
                AppUtils.startActivity(this, SettingPrintEtherNetActivity.class, extras);
                return;
            case R.id.re_wifi:
                extras = new Bundle();
                extras.putInt("ctype", 1);
                AppUtils.startActivity(this, ConfigWifiActivity.class, extras);
                break;
            case R.id.bt0:  //导墨
                extras = new Bundle();
                // workStatus is the last one from showPrinterStatus, or 0 if no status
                // has arrived yet.
                extras.putInt("ctype", workStatus);
                AppUtils.startActivityForResult(this, SettingDMActivity.class, 1, extras);
                break;
            case R.id.bt1:  //喷头清洗
                ((PrinterPresenter) getPresenter()).sendCommand(4, new int[0]);
                // The 60 s countdown starts right after the request, whatever sendCommand returns.
                startCountDown(60000, 1);
                break;
            case R.id.bt2:  //喷头深度清洗
                ((PrinterPresenter) getPresenter()).sendCommand(5, new int[0]);
                startCountDown(60000, 2);
                break;
            case R.id.bt3://走纸通道清洗

                ((PrinterPresenter) getPresenter()).sendCommand(6, new int[0]);
                startCountDown(60000, 3);
                break;
            case R.id.bt4:
                // Each dialog is created once and then reused; the reset before show makes a
                // reopened dialog start from its initial state.
                if (calibrationDialog == null) {
                    calibrationDialog = new CalibrationDialog(BlueSetActivity.this);
                }
                calibrationDialog.reset();
                calibrationDialog.show();
                break;
            case R.id.bt5:
                if (nozzleReplaceDialog == null) {
                    nozzleReplaceDialog = new NozzleReplaceDialog(BlueSetActivity.this);
                }
                nozzleReplaceDialog.resetState();
                nozzleReplaceDialog.show();
                break;
            case R.id.bt6:
                if (inkReplaceDialog == null) {
                    inkReplaceDialog = new InkReplaceDialog(BlueSetActivity.this);
                }
                inkReplaceDialog.resetState();
                inkReplaceDialog.show();


                break;
            case R.id.bt7:
                extras = new Bundle();
                // Passes the name with its first two characters removed, as set in initView.
                extras.putString("jqbh", deviceNumber);
                AppUtils.startActivity(this, PrintDataActivity.class, extras);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Cancelling the pending timer stops onFinish from touching the buttons or the presenter after
     * the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Reconnects every time the screen comes back to the front, then reloads the name and address
     * labels through initView.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ((PrinterPresenter) getPresenter()).connect();
        initView();
    }

    /**
     * An inner class, so it can reach the activity's buttons, saved label and presenter directly.
     */
    class CleanCountDown extends CountDownTimer {
        int position;

        public CleanCountDown(long millisInFuture, long countDownInterval, int position) {
            super(millisInFuture, countDownInterval);
            this.position = position;
        }

        @Override
        public void onFinish() {
            ((PrinterPresenter) getPresenter()).setDelay(0L);
            buttons[position].setTextColor(getResources().getColor(R.color.sys_black));
            buttons[position].setText(originalButtonText);
            // Positions 0 to 3 each show their own completion toast; any other position finishes
            // silently.
            switch (position) {
                case 0:
                    AppUtils.showToast(BlueSetActivity.this, "导墨完成");
                    break;
                case 1:
                    AppUtils.showToast(BlueSetActivity.this, "喷墨头清洗完成");
                    break;
                case 2:
                    AppUtils.showToast(BlueSetActivity.this, "喷墨头深度清洗完成");
                    break;
                case 3:
                    AppUtils.showToast(BlueSetActivity.this, "走纸通道清洗完成");
                    break;
                default:
                    break;
            }

            setButtonsEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the remainder, so 59400 ms shows "59S".
            String text = millisUntilFinished / 1000 + "S";
            buttons[position].setText(text);
        }
    }
}
