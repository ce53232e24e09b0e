/*
 * Print settings screen for a cropped file image. It shows the "s"-prefixed copy of the capture
 * and lets the user set copies, quality and paper size through one shared option dialog. The job
 * is then sent to PrintPresenter. pickerMode records which list the dialog was opened for, so its
 * confirm writes the chosen index to the right setting. The indexes, not the labels, go to
 * printFile. Outcomes come back through showError, where 0 counts as success, and through
 * showSuccess.
 */
package com.zalvobex.jolimark_invoice.activity.print.scan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.activity.print.scan.presenter.PrintContract;
import com.zalvobex.jolimark_invoice.activity.print.scan.presenter.PrintPresenter;
import com.zalvobex.jolimark_invoice.base2.BaseMvpActivity;
import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.device.OptionListDialog;
import com.zalvobex.jolimark_invoice.util.AppUtils;
import com.zalvobex.jolimark_invoice.util.FileUtils;
import com.zalvobex.jolimark_invoice.util.PrintMessages;

import java.util.ArrayList;

public class CutPrintFileActivity extends BaseMvpActivity implements PrintContract.PrintView {

    private ImageView imageView;
    private OptionListDialog optionDialog;

    /**
     * 1 for quality, 2 for size. It is set when the dialog opens and read when it confirms.
     */
    private int pickerMode = 0;
    private TextView copiesView;
    private TextView qualityView;
    private TextView sizeView;
    private String cameraFileName;
    private String cameraName;
    /**
     * Never drops below 1, since bt_jian refuses to go lower; bt_jia has no upper bound.
     */
    private int copies = 1;
    private int qualityIndex = 0;
    private int sizeIndex = 0;
    private ArrayList<String> qualityOptions = new ArrayList<>();
    private ArrayList<String> sizeOptions = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_cut_print_file;
    }

    @Override
    protected void initView() {
        // initView reads views looked up in initData, so it relies on initData having run first.
        cameraFileName = getIntent().getExtras().getString("mCameraFileName");
        cameraName = getIntent().getExtras().getString("mCameraName");
        // Selects the "s"-prefixed copy; for example, folder "imgfile/" and name X load
        // "imgfile/sX" from the root dir.
        cameraName = "s" + cameraName;
        Bitmap bitmap = FileUtils.loadBitmapFromRoot(cameraFileName + cameraName);
        imageView.setImageBitmap(bitmap);

        optionDialog = new OptionListDialog(this);
        optionDialog.setConfirmListener(this);

        // Lists are filled once; their positions are the indexes that printFile receives.
        PrintMessages.fillPrintQualities(qualityOptions);
        PrintMessages.fillPaperSizes(sizeOptions);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        imageView = findViewById(R.id.iv_show);
        copiesView = findViewById(R.id.tv_copies);
        qualityView = findViewById(R.id.tv_quality);
        sizeView = findViewById(R.id.tv_size);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 returns a new folder and name. Glide skips both caches so a file
        // rewritten under the same path is not served stale.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            cameraFileName = data.getStringExtra("mCameraFileName");
            cameraName = data.getStringExtra("mCameraName");
            cameraName = "s" + cameraName;
            String path = FileUtils.getRootDir() + cameraFileName + cameraName;
            Glide.with(this)
                    .load(path)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(imageView);
        }
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_share:
                // Shares the same absolute file that is shown and printed.
                showShareMenu(view, FileUtils.getRootDir() + cameraFileName + cameraName);
                return;
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.bt_jian:
                if (copies > 1) {
                    copies--;
                    copiesView.setText(copies + "");
                } else {
                    AppUtils.showToast(CutPrintFileActivity.this, "打印最小数量为1份");
                }
                break;
            case R.id.bt_jia:
                copies++;
                copiesView.setText(copies + "");
                break;
            case R.id.lin_quality:
                // One dialog serves both lists; pickerMode records which one confirm applies to.
                optionDialog.setData(qualityOptions, "打印质量", qualityView.getText().toString());
                optionDialog.show();
                pickerMode = 1;
                break;
            case R.id.lin_size:
                optionDialog.setData(sizeOptions, "打印尺寸", sizeView.getText().toString());
                optionDialog.show();
                pickerMode = 2;
                break;
            case R.id.bt_print:
                ((PrintPresenter) getPresenter()).printFile(cameraFileName + cameraName, copies, qualityIndex, sizeIndex, 1);
                break;

            case R.id.bt_confirm:
                // Index into whichever list was shown. While pickerMode is still 0 (the dialog
                // never opened), confirm only dismisses.
                int selectedIndex = optionDialog.getSelectedIndex();
                optionDialog.dismiss();
                switch (pickerMode) {
                    case 1:
                        qualityView.setText(qualityOptions.get(selectedIndex));
                        qualityIndex = selectedIndex;
                        break;
                    case 2:
                        sizeView.setText(sizeOptions.get(selectedIndex));
                        sizeIndex = selectedIndex;
                        break;
                }
                break;
        }

    }

    @Override
    public void showError(int error) {
        // Code 0 counts as the job being added and closes the screen. Other codes show the text
        // from PrintMessages and keep the screen open for a retry.
        if (error == 0) {
            AppUtils.showToast(CutPrintFileActivity.this, "打印任务添加成功");
            finish();
        } else {
            AppUtils.showToast(this, PrintMessages.downloadErrorText(error));
        }
    }

    @Override
    public void showSuccess(int requestId) {
        AppUtils.showToast(CutPrintFileActivity.this, "远程打印任务添加成功");
        finish();
    }

    protected PrintPresenter newPresenter() {
        return new PrintPresenter(this);
    }

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }
}
