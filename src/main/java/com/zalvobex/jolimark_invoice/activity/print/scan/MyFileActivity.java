/*
 * Shows saved scan files in a two-column grid and acts on the ones the user selects.
 * FileScanPresenter owns the adapter, the selection and folder navigation. This activity looks up
 * its views, hands them to the presenter, and turns clicks into share, rename, print, delete or
 * capture actions. Selected files always come from the presenter, which also decides whether back
 * is used inside the list or leaves the screen. The rename dialog reports its buttons back to this
 * activity's onClick, so its ids are handled in the same switch as the screen's own.
 */
package com.zalvobex.jolimark_invoice.activity.print.scan;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.activity.print.scan.presenter.FileScanContract;
import com.zalvobex.jolimark_invoice.activity.print.scan.presenter.FileScanPresenter;
import com.zalvobex.jolimark_invoice.base2.BaseMvpActivity;
import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.device.FilenameEditDialog;
import com.zalvobex.jolimark_invoice.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyFileActivity extends BaseMvpActivity implements FileScanContract.FileView {

    /**
     * Created once in initView and reused for every rename.
     */
    private FilenameEditDialog renameDialog;

    @Override
    protected void initData(Bundle savedInstanceState) {
        TextView titleView = findViewById(R.id.tv_title);
        LinearLayout bottomLayout = findViewById(R.id.lin_bottom);
        // The bottom action bar starts hidden and is handed to the presenter with the other views
        // below.
        bottomLayout.setVisibility(View.GONE);

        RecyclerView fileRecycler = findViewById(R.id.file_recycler);
        fileRecycler.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));
        // The grid's adapter belongs to the presenter, so list and selection changes go through
        // the presenter rather than through this activity.
        fileRecycler.setAdapter(((FileScanPresenter) getPresenter()).getAdapter());

        RadioButton shareButton = findViewById(R.id.rb_share);
        RadioButton renameButton = findViewById(R.id.rb_rename);
        RadioButton printButton = findViewById(R.id.rb_print);

        // The view with id iv_empty serves as the capture button; its click is handled under
        // iv_empty in onClick.
        ImageView captureButton = findViewById(R.id.iv_empty);

        ((FileScanPresenter) getPresenter()).bindViews(titleView, bottomLayout, shareButton, renameButton, printButton, captureButton);
    }

    protected FileScanPresenter newPresenter() {
        return new FileScanPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_file;
    }

    @Override
    protected void initView() {
        renameDialog = new FilenameEditDialog(this);
        // Setting this activity as listener routes the dialog's confirm, cancel and clear clicks
        // into onClick.
        renameDialog.setClickListener(this);
        ((FileScanPresenter) getPresenter()).goToRoot();
    }

    public void shareImages() {
        List<File> files = ((FileScanPresenter) getPresenter()).getSelectedFiles();
        if (files.size() < 1) {
            AppUtils.showToast(this, "请至少选择一个文件");
            return;
        }
        ArrayList<Uri> uriList = new ArrayList<Uri>();
        for (File f : files) {
            if (f != null) {
                uriList.add(Uri.fromFile(f));
            }
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
        intent.setType("image/*");
        startActivity(Intent.createChooser(intent, "分享到"));
    }


    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onBackPressed() {
        // handleBack returns true when the presenter used the key itself; only a false result
        // leaves the screen.
        if (!((FileScanPresenter) getPresenter()).handleBack()) {
            // With no fhtype extra, or with 0, capture is reopened in mode 0 before closing; any
            // other value just closes.
            if (getIntent().getIntExtra("fhtype", 0) == 0) {
                Bundle bundle = new Bundle();
                bundle.putInt("type_print", 0);
                AppUtils.openActivity(this, CaptureActivity.class, bundle);
            }
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        String tip;
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.rb_share:
                shareImages();
                break;
            case R.id.rb_rename:
                // The dialog opens prefilled with the name of the first selected entry.
                renameDialog.setInitialText(((FileScanPresenter) getPresenter()).getFirstSelectedName());
                renameDialog.show();
                break;
            case R.id.rb_print:
                // Between 1 and 30 files go on as absolute paths under data, and this screen
                // closes; the return skips the toast. For example, 31 files give the over-limit
                // toast and nothing opens.
                List<File> files = ((FileScanPresenter) getPresenter()).getSelectedFiles();
                if (files.size() < 1) {
                    tip = "请至少选择一个文件";
                } else if (files.size() > 30) {
                    tip = "一次最多不能超过30张";
                } else {
                    ArrayList<String> data = new ArrayList<>();
                    for (File f : files) {
                        data.add(f.getAbsolutePath());
                    }
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("data", data);
                    AppUtils.openActivity(this, MultiplePrintMyFileActivity.class, bundle);
                    finish();
                    return;
                }
                AppUtils.showToast(this, tip);
                break;
            // Deletion is left wholly to the presenter, with no confirmation step here.
            case R.id.rb_delete:
                ((FileScanPresenter) getPresenter()).deleteSelected();
                break;
            case R.id.bt_confirm1:
                // Empty names are rejected. A false result from renameSelectedFile is reported as a
                // duplicate name, and the dialog stays open.
                String newName = renameDialog.getText();
                if (!TextUtils.isEmpty(newName)) {
                    if (((FileScanPresenter) getPresenter()).renameSelectedFile(newName)) {
                        renameDialog.dismiss();
                    } else {
                        AppUtils.showToast(this, "重命名失败，文件名重复");
                    }
                } else {
                    AppUtils.showToast(this, "名字不能为空");
                }
                break;
            case R.id.bt_cancel1:
                // Cancel does not close the dialog; it refills it with a name built by the
                // presenter.
                renameDialog.setFilename(((FileScanPresenter) getPresenter()).buildSaveName());
                break;
            case R.id.delete_tv:
                renameDialog.clearText();
                break;
            // The capture button opens capture in the same mode as the back path, and this
            // screen closes.
            case R.id.iv_empty:
                Bundle bundle = new Bundle();
                bundle.putInt("type_print", 0);
                AppUtils.openActivity(this, CaptureActivity.class, bundle);
                finish();
                break;
        }
    }
}
