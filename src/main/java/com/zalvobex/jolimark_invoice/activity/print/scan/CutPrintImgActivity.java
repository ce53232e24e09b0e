/*
 * Shows one captured image and prints it with a copy count the user sets. The folder and image
 * names come as intent extras in initView, and again from a result with request code 1. Each time,
 * the image name gets an "s" prefix and the image is reloaded from the root directory. The stored
 * folder and prefixed name are shared by two actions: printing passes them without the root
 * directory, and sharing passes the full path. Presenter callbacks report the outcome as toasts
 * and close the screen on success.
 */
package com.zalvobex.jolimark_invoice.activity.print.scan;

import android.content.Intent;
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
import com.zalvobex.jolimark_invoice.util.AppUtils;
import com.zalvobex.jolimark_invoice.util.FileUtils;
import com.zalvobex.jolimark_invoice.util.PrintMessages;

/**
 * 切图打印
 */

public class CutPrintImgActivity extends BaseMvpActivity implements PrintContract.PrintView {

    /**
     * Joined directly to cameraName and the root directory with no separator inserted, so any
     * separator must already be part of these strings.
     */
    private String cameraFileName;//文件夹名
    private String cameraName;//图片名
    private ImageView imageView;
    /**
     * Stays at 1 or more because the minus button stops at 1; no upper bound is checked here.
     */
    private int copies = 1;//打印分数，默认为1

    private TextView copiesText;

    @Override
    protected void initData(Bundle savedInstanceState) {
        copiesText = findViewById((R.id.tv_copies));
        imageView = findViewById(R.id.iv_show);
    }

    @Override
    public void showError(int error) {
        // A code of 0 means the task was added, so the screen closes. Any other code shows its
        // PrintMessages text and leaves the screen open to try again.
        if(error == 0){
            AppUtils.showToast(CutPrintImgActivity.this,"打印任务添加成功");
            finish();
        }else {
            AppUtils.showToast(CutPrintImgActivity.this, PrintMessages.downloadErrorText(error));
        }
    }

    @Override
    public void showSuccess(int requestId) {
        AppUtils.showToast(CutPrintImgActivity.this,"远程图片打印任务添加成功");
        finish();
    }

    protected PrintPresenter newPresenter() {
        return new PrintPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_cut_print_img;
    }

    @Override
    protected void initView() {
        // imageView must already be bound by initData before the image is loaded into it below.
        cameraFileName = getIntent().getStringExtra("mCameraFileName");
        cameraName = getIntent().getStringExtra("mCameraName");
        // Example: folder "a/" and name "b.jpg" become "sb.jpg" and the path root + "a/sb.jpg".
        // Both Glide caches are skipped so an image rewritten at the same path is read again
        // rather than shown from cache.
        cameraName = "s" + cameraName;
        String path = FileUtils.getRootDir() + cameraFileName + cameraName;
        Glide.with(CutPrintImgActivity.this).load(path).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
    }

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK reloads. The returned names replace the stored ones,
        // so a later print or share uses the new image.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            cameraFileName = data.getStringExtra("mCameraFileName");
            cameraName = data.getStringExtra("mCameraName");
            cameraName = "s" + cameraName;
            String path = FileUtils.getRootDir() + cameraFileName + cameraName;
            Glide.with(CutPrintImgActivity.this).load(path).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
        }
    }

    @Override
    public void onBackPressed() {
        openFileChooser();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_jian:
                // Example: at 1, pressing minus leaves copies at 1 and shows the minimum-quantity
                // toast.
                if (copies > 1) {
                    copies--;
                    copiesText.setText(copies + "");
                } else {
                    AppUtils.showToast(this, "打印最小数量为1份");
                }
                break;
            case R.id.iv_show:
                break;
            case R.id.bt_jia:
                copies++;
                copiesText.setText(copies + "");
                break;
            case R.id.ib_back:
                // The on-screen back control goes through onBackPressed so it behaves like the
                // system back key.
                onBackPressed();
                break;
            // Sends the relative path (folder plus prefixed name), the copy count and fixed
            // remaining arguments. The presenter answers through showError or showSuccess.
            case R.id.bt_print:
                ((PrintPresenter) getPresenter()).printFile(cameraFileName + cameraName, copies, 2, 0, 0);
                break;
            case R.id.ib_share:
                showShareMenu(v, FileUtils.getRootDir() + cameraFileName + cameraName);
                break;
        }

    }
}
