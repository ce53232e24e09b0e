/*
 * Runs the camera capture screen. A four-page pager (FileFragment, IdCardFragment,
 * BookletFragment, PassportFragment) chooses the folder that each shot is saved under. A finger
 * lift in the middle band of the screen starts tap-to-focus. The capture button gets a new name
 * from the presenter and passes folder plus name to the surface view. The shared handler then
 * finishes the flow: message 200 either shows the shot and stays for more pages (preview mode) or
 * opens CaptureResultActivity, and message 206 ends the session. When the screen is reopened with
 * print type 1 or 2, handleIntent presets the state and locks the pager.
 */
package com.zalvobex.jolimark_invoice.activity.print.scan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.activity.print.scan.adapter.TabPagerAdapter;
import com.zalvobex.jolimark_invoice.activity.print.scan.crop.BookletFragment;
import com.zalvobex.jolimark_invoice.activity.print.scan.crop.FileFragment;
import com.zalvobex.jolimark_invoice.activity.print.scan.crop.IdCardFragment;
import com.zalvobex.jolimark_invoice.activity.print.scan.crop.PassportFragment;
import com.zalvobex.jolimark_invoice.activity.print.scan.presenter.CounterContract;
import com.zalvobex.jolimark_invoice.activity.print.scan.presenter.MediaScanPresenter;
import com.zalvobex.jolimark_invoice.base.YMApp;
import com.zalvobex.jolimark_invoice.base2.BaseMvpActivity;
import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.device.HintDialog;
import com.zalvobex.jolimark_invoice.util.AppUtils;
import com.zalvobex.jolimark_invoice.util.FileUtils;
import com.zalvobex.jolimark_invoice.view.NoScrollViewPager;
import com.zalvobex.jolimark_invoice.view.camera.CameraManager;
import com.zalvobex.jolimark_invoice.view.camera.CaptureCameraManager;
import com.zalvobex.jolimark_invoice.view.camera.CusSurfaceView;
import com.zalvobex.jolimark_invoice.view.camera.FocusImageView;
import com.zalvobex.jolimark_invoice.view.slideview.PickerListener;
import com.zalvobex.jolimark_invoice.view.slideview.TextImageView;
import com.zalvobex.jolimark_invoice.view.slideview.TwoPickerButton;

import java.util.ArrayList;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class CaptureActivity extends BaseMvpActivity implements ViewPager.OnPageChangeListener, CounterContract.CounterView, PickerListener {
    private NoScrollViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private CusSurfaceView surfaceView;

    /**
     * When true, a finished capture stays on this screen as a thumbnail instead of opening the
     * result screen. It is set by the picker mode and by selectType, and forced true by
     * handleIntent for print type 1.
     */
    private boolean showPreview = false;
    /**
     * Only read from the intent for print type 1. With value 1, captures collect their absolute
     * paths in newPaths and message 206 returns them to the caller instead of opening
     * MultiplePrintActivity.
     */
    private int scanMode;
    /**
     * Absolute paths of captures taken while scanMode is 1, returned as the "newPaths" result
     * extra.
     */
    private ArrayList<String> newPaths = new ArrayList<>();
    /**
     * 是否已拍摄过图片
     */
    private boolean isCapturing = false;
    /**
     * Name of the latest capture. It is relative to fileFolder, which is itself relative to the
     * FileUtils root dir, and is replaced by nextFileName on every capture.
     */
    private String cameraName = "01";
    /**
     * Stays empty until selectType or handleIntent sets a folder such as "imgfile/".
     */
    private String fileFolder = "";
    /**
     * Rebuilt on every handleIntent call with this activity as its confirm listener, so the
     * confirm lands in onClick.
     */
    private HintDialog discardDialog;
    private TextImageView fileTextView;

    private TwoPickerButton typePicker;
    private CaptureCameraManager cameraManager;
    private FocusImageView focusView;
    /**
     * Blocks a second capture while one is processed: cleared on the capture click, set again by
     * message 200.
     */
    private boolean canCapture = true;
    /**
     * False only after print type 2. This switches the ID page toast to the back side and makes
     * message 200 send captureType 4.
     */
    private boolean isFront = true;
    /**
     * Index of the selected pager page, forwarded to the result screen.
     */
    private int captureType = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_scanningandcopy;
    }

    @Override
    protected void initView() {
        // handleIntent uses views looked up in initData, so this relies on initData having run
        // first.
        initCamera();
        handleIntent(getIntent());
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        fileTextView = findViewById(R.id.tv_file);
        typePicker = findViewById(R.id.twopicker_but);
        typePicker.setOnTwoTypeCallback(this);
        surfaceView = findViewById(R.id.cameraSurfaceView);
        viewPager = findViewById(R.id.sac_viewpager);
        focusView = findViewById(R.id.focusImageView);
        // initFragments needs viewPager, so it comes after the lookups.
        initFragments();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the PreviewImgActivity launch from tv_file. Its result is fed back
        // through handleIntent, which re-reads folder, name and scan mode.
        if (resultCode == RESULT_OK && requestCode == 1) {
            handleIntent(data);
        }
    }

    @Override
    public void onBackPressed() {
        // Asks before leaving only after a shot in single mode. In preview mode it finishes at
        // once and the files stay on disk.
        if (isCapturing && !showPreview) {
            discardDialog.show();
        } else {
            finish();
        }
    }

    public void initFragments() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(new FileFragment());
        // Only the ID page receives the launching intent's type_print value.
        fragments.add(IdCardFragment.newInstance(
                getIntent().getIntExtra("type_print", 0)));
        fragments.add(new BookletFragment());
        fragments.add(new PassportFragment());
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 keeps all four page fragments attached, so switching tabs never drops one.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setCurrentItem(0);
        initIndicator();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideSystemUi();
        }
    }

    @Override
    public void onModeChange(int mode) {
        // Mode 2 finishes the session through message 206. Any other mode sets showPreview (true
        // only for 1) and forwards the mode to the file page.
        if (mode == 2) {
            handler.sendEmptyMessage(206);
        } else {
            showPreview = (mode == 1);
            ((FileFragment) pagerAdapter.getItem(0)).showMode(mode);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only an ACTION_UP between 100 dp from the top and 200 dp from the bottom focuses. For
        // example, on a 1920 px screen at density 3, y must fall between 300 and 1320. The event
        // still goes to super so buttons keep working.
        if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP &&
                ev.getY() > AppUtils.dpToPx(this, 100.0F) &&
                ev.getY() < YMApp.screenHeight - AppUtils.dpToPx(this, 200.0F)) {
            //只在屏幕中间触发
            Point point = new Point((int) ev.getX(), (int) ev.getY());
            focusAt(point);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The visibility flags are re-applied whenever the system clears the fullscreen flag of the
     * reported visibility, so the system bars do not stay shown.
     */
    private void hideSystemUi() {
        final View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(5894);
        decorView.setOnSystemUiVisibilityChangeListener(new android.view.View.OnSystemUiVisibilityChangeListener() {
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    decorView.setSystemUiVisibility(5894);
                }

            }
        });
    }

    private void initCamera() {
        cameraManager = CaptureCameraManager.getInstance();
        cameraManager.setOpenCallback(new CaptureCameraManager.OpenCallback() {
            @Override
            public void onOpened() {
                // Once the camera opens, focus at x = y = half the screen width, e.g. (540, 540)
                // on a 1080 px wide screen.
                Point point = new Point(YMApp.screenWidth / 2, YMApp.screenWidth / 2);
                focusAt(point);
            }
        });
        cameraManager.openCamera();
    }

    /**
     * 设置指示器
     */
    private void initIndicator() {
        MagicIndicator indicator = findViewById(R.id.indicator);
        indicator.setBackgroundColor(Color.TRANSPARENT);
        final CommonNavigator navigator = new CommonNavigator(this);
        final String[] titles = new String[]{" 文件 ", " 身份证 ", " 户口簿 ", " 护照 "};
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles == null ? 0 : titles.length;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setColors(Color.WHITE);
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                SimplePagerTitleView titleView = new ColorTransitionPagerTitleView(context);
                titleView.setText(titles[position]);
                titleView.setNormalColor(Color.WHITE);
                titleView.setSelectedColor(Color.WHITE);
                titleView.setTextSize(18);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a title switches the page, which reaches selectType through
                        // onPageSelected.
                        viewPager.setCurrentItem(position);
                    }
                });
                return titleView;
            }
        });
        indicator.setNavigator(navigator);
        ViewPagerHelper.bind(indicator, viewPager);
        // Page changes from swipes and title taps both end in selectType through this listener.
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageSelected(int position) {
        selectType(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    private void selectType(int type) {
        // A locked pager (from handleIntent or a preview capture) ignores page changes, so the
        // folder cannot change mid-session.
        if (viewPager.isNoScroll()) {
            return;
        }

        String message;
        // captureType keeps the page index. fileFolder is the relative folder that every later
        // capture path starts with. Only the File page keeps the picker's multi-page choice.
        captureType = type;
        showPreview = type == 0 && typePicker.isSecondSelected();
        switch (type) {
            case 0:
                fileFolder = "imgfile/";
                message = "文件拍摄";
                AppUtils.showToast(this, message);
                typePicker.setVisibility(View.VISIBLE);
                break;

            case 1:
                fileFolder = "imgcard/";
                message = isFront ? "身份证正面" : "身份证反面";
                AppUtils.showToast(this, message);
                typePicker.setVisibility(View.GONE);
                break;

            case 2:
                fileFolder = "imgbooklet/";
                message = "户口簿拍摄";
                AppUtils.showToast(this, message);
                typePicker.setVisibility(View.GONE);
                break;

            case 3:
                fileFolder = "imgpassport/";
                message = "护照拍摄";
                AppUtils.showToast(this, message);
                typePicker.setVisibility(View.GONE);
                break;
        }
    }

    private void focusAt(final Point point) {
        focusAtDelayed(point, false);
    }

    public void focusAtDelayed(final Point point, boolean delayed) {
        // Waits 300 ms when delayed, else 0. Either way the focus runs on the handler's thread.
        long time = delayed ? 300L : 0L;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Drops the request while the camera manager still reports a focus in progress.
                // startFocusing then marks a new one as started.
                if (! cameraManager.isFocusing()) {
                    surfaceView.focusOnPoint(CaptureActivity.this, point, focusCallback);
                    cameraManager.startFocusing();
                    focusView.startFocus(point);
                }
            }
        }, time);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_capture:
                if (canCapture) {
                    // The loading dialog is made non-cancellable so it stays up until message 200
                    // dismisses it.
                    showLoading("图像正在处理中");
                    showProgress();
                    setDialogCancelable(false);
                    isCapturing = true;
                    canCapture = false;
                    // The capture path is the current folder plus a fresh name, e.g. "imgfile/" +
                    // the presenter's next name.
                    cameraName = ((MediaScanPresenter) getPresenter()).nextFileName();
                    surfaceView.capture(handler, fileFolder + cameraName, showPreview);
                }
                break;
            case R.id.ib_back:
                onBackPressed();
                break;

            case R.id.tv_file:
                // In preview mode the thumbnail opens PreviewImgActivity on the whole folder with
                // request code 1. Otherwise it opens MyFileActivity and closes this screen.
                if (showPreview) {
                    Bundle bundle = new Bundle();
                    bundle.putString("mCameraFileName", fileFolder);
                    bundle.putInt("scanning", scanMode);
                    AppUtils.startActivityForResult(this, PreviewImgActivity.class, 1, bundle);
                } else {
                    AppUtils.openActivity(this, MyFileActivity.class);
                    finish();
                }
                return;
            case R.id.bt_confirm:
                // Deletes only the latest capture, folder plus name, then leaves.
                FileUtils.deleteFromRoot(fileFolder + cameraName);
                //放弃本次拍摄并退出
                if (discardDialog.isShowing()) {
                    discardDialog.dismiss();
                }
                finish();
                return;
        }
    }

    private void handleIntent(Intent intent) {
        discardDialog = new HintDialog(this);
        discardDialog.setConfirmClickListener(this);
        discardDialog.setText("您将放弃已拍摄的图片，是否放弃？");
        // Print type 1 resumes a preview session with the given folder, name and mode. Type 2
        // reopens on the ID page for the back side. Any other type starts fresh on "imgfile/" and
        // leaves the pager unlocked.
        int printType = intent.getIntExtra("type_print", 0);
        if (printType == 1) {
            cameraName = intent.getStringExtra("mCameraName");
            fileFolder = intent.getStringExtra("mCameraFileName");
            scanMode = intent.getIntExtra("scanning", 0);
            // The thumbnail is shown only when a name was passed and scanMode is 0 or 1; otherwise
            // it is hidden.
            if ((scanMode == 0 && !TextUtils.isEmpty(cameraName)) ||
                    (scanMode == 1 && !TextUtils.isEmpty(cameraName))) {
                fileTextView.showImage(fileFolder, cameraName);
            } else {
                fileTextView.setVisibility(View.GONE);
            }
            // Puts the picker on its second choice to match the forced preview mode.
            typePicker.selectSecond();
            canCapture = true;
            showPreview = true;
        } else if (printType == 2) {
            fileTextView.setVisibility(View.GONE);
            isFront = false;
            viewPager.setCurrentItem(1);
        } else {
            fileFolder = "imgfile/";
            return;
        }
        // Only types 1 and 2 reach here and lock the pager.
        viewPager.setNoScroll(true);
    }

    /**
     * After a tap focus completes, hides the focus ring and hands control back to continuous focus
     * 1000 ms later.
     */
    private final CameraManager.FocusCallback focusCallback = new CameraManager.FocusCallback() {
        @Override
        public void onFocused() {
            // 隐藏对焦视觉效果
            focusView.hideFocus();
            //延时一秒后恢复连续对焦
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cameraManager.resumeContinuousFocus();
                }
            }, 1000);
        }
    };

    @Override
    protected void onDestroy() {
        // Removes this activity as the pager listener, then releases the shared camera manager
        // from getInstance as the last step.
        viewPager.removeOnPageChangeListener(this);
        cameraManager.release();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Closes the camera every time the screen leaves view, not only on destroy.
        cameraManager.closeCamera();
        super.onStop();
    }

    /**
     * One handler is shared by focus posts, the capture call and onModeChange. Code 200 completes
     * a capture and code 206 ends the session.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    dismissLoading();
                    canCapture = true;
                    // Preview path: stay on screen, show the latest image, keep the picker on its
                    // second choice and lock the pager. With scanMode 1, the absolute path is also
                    // recorded. The file is then passed to the presenter's media scan.
                    if (showPreview) {
                        fileTextView.setVisibility(View.VISIBLE);
                        fileTextView.showImage(fileFolder, cameraName);
                        typePicker.selectSecond();
                        viewPager.setNoScroll(true);
                        if (scanMode == 1) {
                            newPaths.add(FileUtils.getRootDir() + fileFolder + cameraName);
                        }
                        ((MediaScanPresenter) getPresenter()).scanMediaFile(
                                FileUtils.resolvePath(fileFolder + cameraName));
                    } else {
                        Bundle args = new Bundle();
                        args.putInt("filetype", 0);
                        // Sends 4 for the ID page when isFront is false, else the page index. For
                        // example, ID page 1 with isFront false sends 4, and the passport page
                        // sends 3.
                        args.putInt("captureType", (captureType == 1 && !isFront) ? 4 : captureType);
                        args.putString("mCameraName", cameraName);
                        args.putString("mCameraFileName", fileFolder);
                        AppUtils.startActivity(CaptureActivity.this, CaptureResultActivity.class, args);
                        finish();
                    }
                    break;

                case 206:
                    dismissLoading();
                    // scanMode 1 returns the collected paths as the result. Other modes open
                    // MultiplePrintActivity on the folder.
                    if (scanMode == 1) {
                        Intent intent = new Intent();
                        intent.putExtra("newPaths", newPaths);
                        setResult(RESULT_OK, intent);
                    } else {
                        Bundle args = new Bundle();
                        args.putString("mCameraFileName", fileFolder);
                        AppUtils.startActivity(CaptureActivity.this, MultiplePrintActivity.class, args);
                    }
                    finish();
                    break;
            }
        }
    };

    /**
     * Both screens in this package build a MediaScanPresenter bound to themselves as its view.
     */
    protected MediaScanPresenter newPresenter() {
        return new MediaScanPresenter(this);
    }

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }
}
