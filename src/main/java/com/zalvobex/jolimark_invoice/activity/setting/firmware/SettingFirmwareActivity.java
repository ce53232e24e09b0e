/*
 * Shows the printer's current and available firmware versions and takes the user through an update
 * with a progress bar. On start it asks the presenter for the current version. Tapping the
 * firmware row checks for a newer one, which opens a confirm dialog, and confirming starts the
 * download and shows the progress view. Update steps drive progressHandler: step 1 ticks the bar
 * up once a second toward 60, step 2 jumps to 80, and any other step sets 99. Two seconds after
 * that last step the bar is filled, MainActivity opens and the screen finishes.
 */
package com.zalvobex.jolimark_invoice.activity.setting.firmware;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.activity.init.MainActivity;
import com.zalvobex.jolimark_invoice.base2.BaseMvpActivity;
import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.device.HintDialog;
import com.zalvobex.jolimark_invoice.util.AppUtils;
import com.zalvobex.jolimark_invoice.view.seek.NumberProgressBar;
import com.zalvobex.jolimark_invoice.view.seek.OnProgressBarListener;

public class SettingFirmwareActivity extends BaseMvpActivity implements FirmwareContract.FirmwareView,
        OnProgressBarListener {

    private TextView currentVersionText, latestVersionText, updateStateText;
    private NumberProgressBar progressBar;

    private RelativeLayout firmwareLayout;
    private LinearLayout progressLayout;
    private HintDialog updateDialog;

    /**
     * Counts the seconds ticked during the download step; it is never reset, so a repeated step 1
     * resumes from where it stopped.
     */
    private int progressCount = 0;
    /**
     * 0x49 is the hand-off after completion; every other message, in practice 0x4a, counts as a
     * one-second tick.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0x49) {
                progressBar.setProgressValue(progressBar.getMax());
                Bundle fhbundle = new Bundle();
                fhbundle.putInt("fhtype", 5);
                AppUtils.startActivity(SettingFirmwareActivity.this, MainActivity.class, fhbundle);
                finish();
                return;
            }
            progressCount++;
            progressBar.setProgressValue(progressCount);
            // Ticks stop at 60: at a count of 59 the next tick makes it 60 and schedules nothing,
            // so the download phase alone never passes 60.
            if (progressCount < 60) {
                progressHandler.sendEmptyMessageDelayed(0x4a, 1000);
            }
        }
    };

    @Override
    public void showUpdateStep(int step) {
        // Pending ticks are removed first, so a repeated step 1 does not run two tick chains at
        // once, and no tick takes the bar back below a later step.
        progressHandler.removeMessages(0x4a);
        // Pending ticks are removed just before this, so only the new step decides what runs next.
        switch (step) {
            case 1:
                // Redraws the saved count before ticking resumes, for example 12 when a second
                // step 1 arrives 12 seconds in.
                progressBar.setProgressValue(progressCount);
                updateStateText.setText("正在下载升级包...");
                // Sent with no delay, so the first tick adds one at once.
                progressHandler.sendEmptyMessage(0x4a);
                break;
            case 2:
                progressBar.setProgressValue(80);
                updateStateText.setText("解析校验升级包...");
                break;
            default:
                // Every step other than 1 and 2, including 0, ends the update; the bar stays at 99
                // until the 0x49 hand-off sets its maximum.
                progressBar.setProgressValue(99);
                updateStateText.setText("升级完成，即将重启...");
                progressHandler.sendEmptyMessageDelayed(0x49, 2000);
                break;
        }
    }

    @Override
    public void onProgressChange(int progress, int max) {
        // Only a full bar counts: a success toast is shown and the screen closes.
        if (progress == max) {
            AppUtils.showToast(SettingFirmwareActivity.this, "打印机升级成功");
            finish();
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Binds the views that initView and the callbacks use; the progress section starts hidden
        // until an update is confirmed.
        firmwareLayout = findViewById(R.id.setting_firmware);
        progressLayout = findViewById(R.id.lin_progress);
        currentVersionText = findViewById(R.id.tv_about_ver);
        latestVersionText = findViewById(R.id.tv_cur_ver);
        progressBar = findViewById(R.id.numberbar1);
        updateStateText = findViewById(R.id.tv_update_state);
        progressLayout.setVisibility(View.GONE);
    }

    @Override
    public void showCurrentVersion(String version) {
        currentVersionText.setText("当前打印机版本:V" + version);
    }

    @Override
    public void showLatestVersion(String version) {
        // An empty version, which the presenter sends when parsing fails or the list is empty,
        // reads as up to date in grey.
        if (TextUtils.isEmpty(version)) {
            latestVersionText.setText("当前已经是最新版本");
            latestVersionText.setTextColor(ContextCompat.getColor(this, R.color.line_color));
        } else {
            latestVersionText.setText("新版本:V" + version);
            latestVersionText.setTextColor(ContextCompat.getColor(this, R.color.sys_red));
            // The dialog exists only after initView, and the showing check keeps a second reply
            // from showing it again.
            if (updateDialog != null && !updateDialog.isShowing()) {
                updateDialog.show();
            }
        }
    }

    @Override
    public void onConnectionLost(int state) {
        // Only state 1, sent after a failed TCP connection, closes the screen; other values are
        // ignored.
        if (state == 1) {
            AppUtils.showToast(this, "本地连接已断开，请检查网络");
            finish();
        }
    }

    protected FirmwareUpdatePresenter newPresenter() {
        return new FirmwareUpdatePresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_firmware;
    }

    @Override
    public void onUpdateFailed() {
        // A 9111 reply with a non-zero status closes the screen without any message.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Pending ticks and the hand-off go with the screen.
        progressHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void initView() {
        // Sets up the confirm dialog, then asks for the current version; the 9110 reply fills the
        // device info that the row tap's check needs.
        progressBar.setOnProgressBarListener(this);
        updateDialog = new HintDialog(this);
        // Both dialog buttons call back into onClick, which tells them apart by view ID.
        updateDialog.setConfirmClickListener(this);
        updateDialog.setCancelClickListener(this);
        updateDialog.setText("升级打印机固件？");
        updateDialog.setHintTextColor(getResources().getColor(R.color.sys_red));
        updateDialog.setHintText("提示");

        // 查询打印机当前固件版本
        ((FirmwareUpdatePresenter) getPresenter()).requestDeviceVersion();
    }

    public void showProgressView() {
        progressLayout.setVisibility(View.VISIBLE);
        firmwareLayout.setVisibility(View.GONE);
        // Hides the version row and the current version so only the progress shows; nothing in
        // this screen shows them again.
        currentVersionText.setVisibility(View.GONE);
    }

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The check sends the stored version, or fetches that version first when none has
            // arrived yet.
            case R.id.setting_firmware:
                ((FirmwareUpdatePresenter) getPresenter()).checkDeviceVersion();
                break;
            // Starts the download with the URL from the latest check, then swaps in the progress
            // view, which moves as 9111 replies arrive.
            case R.id.bt_confirm:
                ((FirmwareUpdatePresenter) getPresenter()).startDownload();
                updateDialog.dismiss();
                showProgressView();
                break;
            case R.id.bt_cancel:
                updateDialog.dismiss();
                break;
            default:
                // Clicks on any other view go to the base activity.
                super.onClick(v);
                break;
        }
    }
}
