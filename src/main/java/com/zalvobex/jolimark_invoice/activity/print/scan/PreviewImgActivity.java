/*
 * Pages through every file in one capture folder, one PreviewFragment each, and lets the user edit
 * or delete the page in view. The folder comes from the mCameraFileName extra and is resolved
 * under FileUtils' root dir. The fragment list is shared with PreviewPagerAdapter, so removing
 * from it here changes the pager. currentPosition follows onPageSelected and picks the target of
 * edit and delete, and back, the back icon and deleting the last page all end in finishWithResult.
 */
package com.zalvobex.jolimark_invoice.activity.print.scan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.activity.print.scan.adapter.PreviewPagerAdapter;
import com.zalvobex.jolimark_invoice.activity.print.scan.crop.PreviewFragment;
import com.zalvobex.jolimark_invoice.activity.print.scan.presenter.CounterContract;
import com.zalvobex.jolimark_invoice.activity.print.scan.presenter.MediaScanPresenter;
import com.zalvobex.jolimark_invoice.base2.BaseMvpActivity;
import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.util.AppUtils;
import com.zalvobex.jolimark_invoice.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class PreviewImgActivity extends BaseMvpActivity implements ViewPager.OnPageChangeListener , CounterContract.CounterView {
    private ViewPager viewPager;
    private String cameraFileName;
    private ArrayList<PreviewFragment> fragments;
    /**
     * Starts at 0 to match setCurrentItem(0) in initView; only onPageSelected changes it.
     */
    private int currentPosition = 0;
    private PreviewPagerAdapter adapter;

    /**
     * The path is a plain concatenation, so the root dir and folder name must already end with
     * separators. The file is deleted first, then the page is removed. With no pages left the
     * screen leaves through onBackPressed; otherwise the pager rebuilds every page, because the
     * adapter reports POSITION_NONE.
     */
    private void deleteImage(int position) {
        String deletePath = FileUtils.getRootDir() + cameraFileName + fragments.get(currentPosition).getCameraName();
        FileUtils.deleteByPath(deletePath);
        fragments.remove(position);
        if (fragments.size() == 0) {//No picture back
            onBackPressed();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("mCameraFileName", cameraFileName);
        // The result names the folder and its last remaining image, or an empty name when every
        // page was deleted. scanning is passed through from the launching intent, and is 0 when
        // that extra is absent.
        String name = fragments.size() == 0 ? "" : fragments.get(fragments.size() - 1).getCameraName();
        intent.putExtra("mCameraName", name);
        intent.putExtra("type_print", 1);
        int scanMode = getIntent().getIntExtra("scanning", 0);
        intent.putExtra("scanning", scanMode);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        viewPager = findViewById(R.id.viewpager);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    protected MediaScanPresenter newPresenter() {
        return new MediaScanPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_preview_img;
    }

    @Override
    protected void initView() {
        // getExtras() is null when the intent carries no extras, so callers must always send
        // mCameraFileName.
        cameraFileName = getIntent().getExtras().getString("mCameraFileName");
        String root = FileUtils.getRootDir() + cameraFileName;
        File file = new File(root);
        File[] files = file.listFiles();

        fragments = new ArrayList<>();
        // Pages follow the order listFiles returns, which is not sorted, and index is each file's
        // place in that order.
        for (int i = 0; i < files.length; i++) {
            String cameraName = files[i].getName();
            PreviewFragment fragment = new PreviewFragment();
            Bundle bundle = new Bundle();
            bundle.putString("mCameraFileName", cameraFileName);
            bundle.putString("mCameraName", cameraName);
            bundle.putInt("index", i);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
        adapter = new PreviewPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result, whatever the request code, reloads the page in view so an edited image
        // shows.
        if (resultCode == RESULT_OK) {
            adapter.refreshPage(viewPager.getCurrentItem());
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_edit:
                Bundle bundle = new Bundle();
                bundle.putInt("filetype", 1);
                bundle.putString("mCameraName", fragments.get(currentPosition).getCameraName());
                bundle.putString("mCameraFileName", cameraFileName);
                // Uses request code 1; the edited result comes back through onActivityResult.
                AppUtils.openActivityForResult(this, CaptureResultActivity.class, 1, bundle);
                break;
            case R.id.iv_del:
                deleteImage(currentPosition);
                break;
        }
    }

    @Override
    public void onPageSelected(int position) {

        currentPosition = position;
    }
}
