/*
 * Splash screen that fades in its image, asks for phone-state and storage permissions, and then
 * routes the user after one second. Once permission is granted, goNext posts a delayed task on the
 * activity's handler. The task asks SavePrinterPresenter for the current printer serial and auth
 * state and opens SearchDevActivity, CodeActivity or MainActivity. onDestroy removes any pending
 * task, and onStop detaches the image's drawable.
 */
package com.zalvobex.jolimark_invoice.activity.init;

import android.Manifest;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.activity.init.printer.PrinterInfoContract;
import com.zalvobex.jolimark_invoice.activity.init.printer.SavePrinterPresenter;
import com.zalvobex.jolimark_invoice.base.BaseActivity;
import com.zalvobex.jolimark_invoice.base2.BaseMvpActivity;
import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.util.AppUtils;

import java.util.List;

public class SplashActivity extends BaseMvpActivity implements PrinterInfoContract.PrinterInfoView {


      ImageView splashImage;
    /**
     * Bound to the thread that creates the activity, so posted routing runs on the UI thread and
     * onDestroy can cancel it.
     */
    private final Handler handler = new Handler();

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    protected SavePrinterPresenter newPresenter() {
        return new SavePrinterPresenter(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        splashImage = findViewById(R.id.localView);
    }

    @Override
    public boolean onPermissionsDenied(int requestCode, List perms) {
        // When the base class does not handle the denial, the user is told and the splash closes
        // without routing.
        boolean ret = super.onPermissionsDenied(requestCode, perms);
        if (!ret) {
            AppUtils.showToast(this, "权限申请失败");
            finish();
        }
        return ret;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initView() {
        // Fades the image from 30% to full opacity over one second, the same length as the routing
        // delay in goNext.
        AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
        animation.setDuration(1000);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        splashImage.startAnimation(animation);
        // Routing waits on both permissions, so goNext runs only from the grant callback.
        checkPermissionsThen(new BaseActivity.PermissionGrantCallback() {
            @Override
            public void onGranted() {
                goNext();
            }
        }, R.string.permiss_tip, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private void clearImage() {
        // Clearing the drawable's callback and the image lets the bitmap be released once the
        // splash is hidden.
        Drawable drawable = splashImage.getDrawable();
        if (drawable != null) {
            drawable.setCallback(null);
        }
        splashImage.setImageDrawable(null);
    }

    public void goNext() {
        // The handler is created with the screen on the UI thread, so the routing runs there one
        // second later, unless the screen is destroyed first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String currentSn = ((SavePrinterPresenter) getPresenter()).getCurrentSn();
                // No current serial means no printer chosen yet, so the user goes to search for
                // one.
                if (TextUtils.isEmpty(currentSn)) {
                    AppUtils.startActivity(SplashActivity.this, SearchDevActivity.class);
                } else {
                    ((SavePrinterPresenter) getPresenter()).selectDefaultPrinter();
                    Bundle bundle = new Bundle();
                    // The saved-printer check is only made when auth is nonzero. Only a printer with
                    // no saved code in that case leads to CodeActivity with fhtype 1.
                    if (((SavePrinterPresenter) getPresenter()).getCurrentAuth() != 0
                            && !((SavePrinterPresenter) getPresenter()).hasSavedPrinter(currentSn)) {
                        bundle.putInt("fhtype", 1);
                        AppUtils.startActivityWithBundle(SplashActivity.this, CodeActivity.class, bundle);
                    } else {
                        AppUtils.startActivity(SplashActivity.this, MainActivity.class);
                    }
                }
                // Runs on every route, so the splash never stays behind the next screen.
                finish();
            }
        }, 1000);
    }

    @Override
    protected void onStop() {
        clearImage();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Drops a pending goNext task so it cannot start a screen after the splash is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
