/*
 * Shows a just-captured image on a crop page, then routes on the steps reported to onProgress.
 * After step 1 the file type stays here on a result page, the ID front reopens the camera for the
 * back side, and other types go to CutPrintImgActivity. Step 2 opens printing, or for file type 1
 * it puts the edited copy in place of the original. Name and folder come from the launching intent
 * and are passed to every page. The fragment back stack decides whether back pops a page, asks to
 * discard, or just finishes.
 */
package com.zalvobex.jolimark_invoice.activity.print.scan;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.ComponentCallbacks2;
import android.os.Bundle;
import android.view.View;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.activity.print.scan.crop.CropFragment;
import com.zalvobex.jolimark_invoice.activity.print.scan.crop.ResultFragment;
import com.zalvobex.jolimark_invoice.activity.print.scan.presenter.CounterContract;
import com.zalvobex.jolimark_invoice.activity.print.scan.presenter.MediaScanPresenter;
import com.zalvobex.jolimark_invoice.base2.BaseMvpActivity;
import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.device.HintDialog;
import com.zalvobex.jolimark_invoice.util.AppUtils;
import com.zalvobex.jolimark_invoice.util.FileUtils;
import com.zalvobex.jolimark_invoice.util.TaskCallback;

import java.io.File;

/**
 * 展示拍摄的结果和进行图片切边
 */

public class CaptureResultActivity extends BaseMvpActivity implements ComponentCallbacks2, CounterContract.CounterView, TaskCallback {
    private String cameraName;
    private String cameraFileName;

    /**
     * 0 when opened from the capture screen; 1 makes step 2 rename the edit over the original and
     * return RESULT_OK.
     */
    private int fileType = 0;
    private HintDialog discardDialog;
    Bundle args;
    /**
     * Page index from CaptureActivity, or 4 for the ID back side.
     */
    private int captureType = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_scan_layout;
    }

    @Override
    protected void initView() {
        discardDialog = new HintDialog(this);
        discardDialog.setConfirmClickListener(this);
        discardDialog.setText("您将放弃已拍摄的图片，是否放弃？");
        // A recreated screen keeps the pages it restored.
        if (getFragmentManager().findFragmentById(R.id.content) == null) {
            showCaptureFragment();
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Registers for onTrimMemory; onDestroy unregisters it.
        registerComponentCallbacks(this);
        cameraName = getIntent().getStringExtra("mCameraName");
        cameraFileName = getIntent().getStringExtra("mCameraFileName");
        fileType = getIntent().getIntExtra("filetype", 0);
        captureType = getIntent().getIntExtra("captureType", 0);
    }

    @Override
    public void onBackPressed() {
        onFinished();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.bt_confirm) {
            discardAndFinish();
        }
    }

    @Override
    public void onProgress(int progress) {
        switch (progress) {
            case 1:
                // Step 1 branches on the capture type. File (0) shows the result page and keeps
                // this screen. The ID front (1) reopens the camera with type_print 2 for the back
                // side. Every other type (2, 3 or 4) opens CutPrintImgActivity with the same name
                // and folder.
                if (captureType == 0) {
                    showResultFragment();
                    return;
                } else if (captureType == 1) {
                    args = new Bundle();
                    args.putInt("type_print", 2);
                    AppUtils.startActivity(CaptureResultActivity.this, CaptureActivity.class,args);
                } else {
                    args = new Bundle();
                    args.putString("mCameraFileName", cameraFileName);
                    args.putString("mCameraName", cameraName);
                    AppUtils.startActivity(CaptureResultActivity.this, CutPrintImgActivity.class,args);
                }
                break;
            case 2:
                // File type 0 goes to the print settings screen, which loads the "s"-prefixed copy
                // of this capture.
                if (fileType == 0) {
                    Bundle printArgs = new Bundle();
                    printArgs.putString("mCameraFileName", cameraFileName);
                    printArgs.putString("mCameraName", cameraName);
                    AppUtils.startActivity(CaptureResultActivity.this, CutPrintFileActivity.class, printArgs);
                } else if (fileType == 1) {
                    // The edit takes the place of the page it was made from, which the caller reloads.
                    new File(FileUtils.getRootDir() + cameraFileName + "s" + cameraName).renameTo(new File(FileUtils.getRootDir() + cameraFileName + cameraName));
                    setResult(RESULT_OK);
                }
                break;
            default:
                showResultFragment();
                return;
        }

        // Every case that breaks out of the switch ends this screen. Only the result page returns
        // early.
        finish();
    }

    @Override
    public void onFinished() {
        // Back first pops the result page to the crop page. With no pages stacked, type 0 asks
        // before discarding and any other type just closes.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else if (fileType == 0) {
            discardDialog.show();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog so it does not outlive the window.
        if (discardDialog != null) {
            discardDialog.dismiss();
        }
        unregisterComponentCallbacks(this);
    }

    public void showCaptureFragment() {
        CropFragment cropFragment = new CropFragment();
        Bundle args = new Bundle();
        args.putString("mCameraName", cameraName);
        args.putString("mCameraFileName", cameraFileName);
        args.putInt("captureType", captureType);
        cropFragment.setArguments(args);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Added without a back stack entry, so the crop page is the base page and back on it goes
        // to the discard logic.
        transaction.add(R.id.content, cropFragment);
        transaction.commit();
    }

    private void showResultFragment() {
        ResultFragment resultFragment = new ResultFragment();
        Bundle args = new Bundle();
        args.putString("mCameraName", cameraName);
        args.putString("mCameraFileName", cameraFileName);
        resultFragment.setArguments(args);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.content, resultFragment);
        // With a back stack entry, back returns from the result page to the crop page.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void discardAndFinish() {
        // As in CaptureActivity, only this capture is removed; earlier files in the folder stay.
        FileUtils.deleteFromRoot(cameraFileName + cameraName);
        //放弃本次拍摄并退出
        if (discardDialog.isShowing()) {
            discardDialog.dismiss();
        }
        finish();
    }

    @Override
    public void onTrimMemory(int level) {
        // Only the background levels warn the user with a dialog; the running levels and UI hidden
        // do nothing.
        switch (level) {
            case TRIM_MEMORY_RUNNING_MODERATE:
            case TRIM_MEMORY_RUNNING_LOW:
            case TRIM_MEMORY_RUNNING_CRITICAL:
            case TRIM_MEMORY_UI_HIDDEN:
                break;

            case TRIM_MEMORY_BACKGROUND:
            case TRIM_MEMORY_MODERATE:
            case TRIM_MEMORY_COMPLETE:
                new AlertDialog.Builder(this)
                        .setTitle(R.string.low_memory)
                        .setMessage(R.string.low_memory_message)
                        .create()
                        .show();
                break;
        }
    }

    protected MediaScanPresenter newPresenter() {
        return new MediaScanPresenter(this);
    }

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

}
