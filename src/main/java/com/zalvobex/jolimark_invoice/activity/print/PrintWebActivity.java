/*
 * Lets the user enter a web address and choose a copy count and four print options, then either
 * submits a remote print job through PrintPresenter or opens a WebActivity preview of the page.
 * Both actions go through getInputUrl, which rejects empty or malformed input before anything is
 * sent. One OptionListDialog serves all four option rows: tapping a row loads that row's list into
 * the dialog and records the row in pendingOption. The later confirm click copies the chosen
 * entry's text into that row and its index into the matching field. Presenter results come back
 * through showError and onUploadSuccess, and a success closes the screen.
 */
package com.zalvobex.jolimark_invoice.activity.print;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.activity.print.cloud.PrintContract;
import com.zalvobex.jolimark_invoice.activity.print.cloud.PrintPresenter;
import com.zalvobex.jolimark_invoice.base2.BaseMvpActivity;
import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.device.OptionListDialog;
import com.zalvobex.jolimark_invoice.util.AppUtils;
import com.zalvobex.jolimark_invoice.util.PrintMessages;

import java.util.ArrayList;

public class PrintWebActivity extends BaseMvpActivity implements PrintContract.PrintCallback {

    private EditText urlInput;
    private TextView copiesText;
    private TextView qualityText;
    private TextView sizeText;
    private TextView pageModeText;
    private TextView duplexText;
    private OptionListDialog optionDialog;

    private ArrayList<String> qualityOptions = new ArrayList<>();
    private ArrayList<String> sizeOptions = new ArrayList<>();
    private ArrayList<String> pageModeOptions = new ArrayList<>();
    private ArrayList<String> duplexOptions = new ArrayList<>();

    /**
     * Which list the shared popup is showing: 0 none yet, 1 quality, 2 size, 3 page mode, 4 duplex.
     * The confirm branch uses it to pick the list and the index field to update.
     */
    private int pendingOption = 0;
    /**
     * Copy count sent with the print request; the minus button keeps it at 1 or more.
     */
    private int copies = 1;
    /**
     * Each index is a position in the matching options list and is sent to printDocument
     * unchanged.
     */
    private int qualityIndex = 0;
    private int sizeIndex = 0;
    private int pageModeIndex = 0;
    private int duplexIndex = 0;

    // Validates the entered URL and prefixes "http://" when no scheme is given; returns "" on failure.
    private String getInputUrl() {
        String url = this.urlInput.getText().toString();
        if (TextUtils.isEmpty(url)) {
            AppUtils.showToast(this, "输入的URL不为空");
            return "";
        }
        if (!Patterns.WEB_URL.matcher(url).matches()) {
            AppUtils.showToast(this, "请输入正确的URL");
            return "";
        }
        String prefix = url.length() >= 7 ? url.substring(0, 7) : "";
        if (prefix.equals("http://") || prefix.equals("https:/")) {
            return url;
        }
        return "http://" + url;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        this.copiesText = findViewById(R.id.tv_copies);
        this.qualityText = findViewById(R.id.tv_quality);
        this.sizeText = findViewById(R.id.tv_size);
        this.pageModeText = findViewById(R.id.tv_zfydy);
        this.duplexText = findViewById(R.id.tv_dsmdy);
        this.urlInput = findViewById(R.id.et_url);
    }

    @Override
    public void showError(int error) {
        // An error code of 0 is treated as success, so the toast is shown and the screen closes;
        // any other code is turned into a message by PrintMessages.downloadErrorText.
        if (error == 0) {
            AppUtils.showToast(this, "打印任务添加成功");
            finish();
        } else {
            AppUtils.showToast(this, PrintMessages.downloadErrorText(error));
        }
    }

    @Override
    public void onUploadSuccess(int requestCode) {
        AppUtils.showToast(this, "网页远程打印任务添加成功");
        finish();
    }

    /**
     * Left empty: this screen does not react to a failed request.
     */
    @Override
    public void showUploadFailure(int requestCode) {
    }

    protected PrintPresenter newPresenter() {
        return new PrintPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_print_web;
    }

    @Override
    protected void initView() {
        // The activity is the dialog's confirm listener, and the bt_confirm branch of onClick
        // reads the dialog's selection.
        this.optionDialog = new OptionListDialog(this);
        this.optionDialog.setConfirmListener(this);
        // The four lists are filled once here, and each selection index later points into one of
        // them.
        PrintMessages.fillPrintQualities(this.qualityOptions);
        PrintMessages.fillPaperSizes(this.sizeOptions);
        PrintMessages.fillPrintModes(this.pageModeOptions);
        PrintMessages.fillDuplexModes(this.duplexOptions);
    }

    @Override
    protected BasePresenter createPresenter() {
        // The base class gets its presenter from here, and onClick later casts getPresenter() back
        // to PrintPresenter.
        return newPresenter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_confirm:
                // The selection is an index into whichever list pendingOption names; for example,
                // with pendingOption 2 and selection 1 the size row shows sizeOptions.get(1) and
                // sizeIndex becomes 1.
                int selection = this.optionDialog.getSelectedIndex();
                this.optionDialog.dismiss();
                switch (this.pendingOption) {
                    case 1:
                        this.qualityText.setText(this.qualityOptions.get(selection));
                        this.qualityIndex = selection;
                        return;
                    case 2:
                        this.sizeText.setText(this.sizeOptions.get(selection));
                        this.sizeIndex = selection;
                        return;
                    case 3:
                        this.pageModeText.setText(this.pageModeOptions.get(selection));
                        this.pageModeIndex = selection;
                        return;
                    case 4:
                        this.duplexText.setText(this.duplexOptions.get(selection));
                        this.duplexIndex = selection;
                        return;
                    // With pendingOption still 0 no row was opened, so the confirm only closes the
                    // dialog.
                    default:
                        return;
                }
            case R.id.bt_jia:
                this.copies++;
                // The count is shown as text, so every change to copies is written back to
                // copiesText right away.
                this.copiesText.setText(this.copies + "");
                return;
            case R.id.bt_jian:
                // At 1 the count is not lowered and a toast is shown instead, so copies never
                // drops below 1.
                if (this.copies > 1) {
                    this.copies--;
                    this.copiesText.setText(this.copies + "");
                    return;
                }
                AppUtils.showToast(this, "打印最小数量为1份");
                return;
            case R.id.bt_print:
                // An empty result means validation failed and a toast was already shown, so
                // nothing is sent.
                String webUrl = getInputUrl();
                if (!TextUtils.isEmpty(webUrl)) {
                    ((PrintPresenter) getPresenter()).printDocument(this.copies, this.qualityIndex, this.sizeIndex, this.pageModeIndex, this.duplexIndex, webUrl);
                    return;
                }
                return;
            case R.id.bt_yl:
                String previewUrl = getInputUrl();
                // The preview receives the checked URL under the "weburl" key, which WebActivity
                // reads when it loads the page.
                if (!TextUtils.isEmpty(previewUrl)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("weburl", previewUrl);
                    AppUtils.startActivity(this, WebActivity.class, bundle);
                    return;
                }
                return;
            case R.id.lin_quality:
                // The dialog gets the list, a title and the text now shown in the row;
                // pendingOption is set after show and keeps its value until another row is tapped.
                this.optionDialog.setData(this.qualityOptions, "打印质量", this.qualityText.getText().toString());
                this.optionDialog.show();
                this.pendingOption = 1;
                return;
            case R.id.lin_size:
                this.optionDialog.setData(this.sizeOptions, "打印尺寸", this.sizeText.getText().toString());
                this.optionDialog.show();
                this.pendingOption = 2;
                return;
            case R.id.lin_zfydy:
                this.optionDialog.setData(this.pageModeOptions, "逐/份页打印", this.pageModeText.getText().toString());
                this.optionDialog.show();
                this.pendingOption = 3;
                return;
            case R.id.lin_dsmdy:
                this.optionDialog.setData(this.duplexOptions, "单/双面打印", this.duplexText.getText().toString());
                this.optionDialog.show();
                this.pendingOption = 4;
                return;
            default:
                // Ids not handled here go to the base activity's handler.
                super.onClick(v);
                return;
        }
    }
}
