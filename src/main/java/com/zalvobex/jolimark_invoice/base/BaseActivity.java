/*
 * Base screen for the app's activities: it locks each screen to portrait, tints the status bar,
 * resets resources to a default configuration and finishes on the back button. It also keeps one
 * lazily built share popup, whose QQ results come back through onActivityResult to the same
 * listener. Permission checks go through checkPermissionsThen, which stores a callback that runs
 * at once or later from onAllPermissionsGranted, after PermissionHelper handles the system result.
 */
package com.zalvobex.jolimark_invoice.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.device.SharePopup;
import com.zalvobex.jolimark_invoice.activity.print.scan.MyFileActivity;
import com.zalvobex.jolimark_invoice.util.AppUtils;
import com.zalvobex.jolimark_invoice.util.PermissionHelper;

import java.util.List;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener, PermissionHelper.PermissionCallback {

    public interface PermissionGrantCallback {
        void onGranted();
    }

    /**
     * Only one pending callback is kept; a second checkPermissionsThen before the first request is
     * answered replaces it, and the first never runs.
     */
    private PermissionGrantCallback callback;
    SharePopup sharePopup;

    /**
     * Shared by the popup and by onActivityResult, so QQ results from either path show the same
     * toasts; a cancel does nothing.
     */
    private IUiListener shareListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            AppUtils.showToast(BaseActivity.this, "QQ分享成功");
        }

        @Override
        public void onError(UiError uiError) {
            AppUtils.showToast(BaseActivity.this, "QQ分享失败");
            AppUtils.logError("QQ分享失败: " + uiError.errorMessage + " - " + uiError.errorCode);
        }

        @Override
        public void onCancel() {
        }
    };

    public static void applyStatusBarColor(Activity act) {

        // The translucent flag is set only from KitKat on; the tint manager below is still set up
        // on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatusBar(act, true);
        }
        StatusBarTintManager mTintManager = new StatusBarTintManager(act);
        mTintManager.setTintEnabled(true);
        mTintManager.setTintResource(R.color.deep_purple);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void setTranslucentStatusBar(Activity act, boolean on) {
        Window win = act.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // OR sets and AND-NOT clears only the translucent-status bit, leaving the window's
            // other flags as they were.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    public void showShareMenu(View v, String imagePath) {

        // Built once per activity and reused; only the image path changes between calls.
        if (sharePopup == null) {
            sharePopup = new SharePopup(this, shareListener);
        }

        sharePopup.setImagePath(imagePath);
        int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        sharePopup.showAtLocation(v, gravity, 0, 0);
    }

    public void checkPermissionsThen(PermissionGrantCallback callback, int tipResId, String... perms) {

        this.callback = callback;
        if (PermissionHelper.hasPermissions(this, perms)) {
            if (this.callback != null) {
                this.callback.onGranted();
            }
        } else {
            // Request code 111 is fixed; the answer arrives through onRequestPermissionsResult,
            // and the stored callback runs only from onAllPermissionsGranted.
            PermissionHelper.requestPermissions(this, getString(tipResId), 111, perms);
        }
    }

    @Override
    public boolean onPermissionsDenied(int requestCode, List<String> perms) {
        // When permissions are refused, offers a redirect to the app settings with setting and
        // cancel buttons.
        return PermissionHelper.showSettingsRedirect(this,
                getString(R.string.perm_tip), R.string.setting, R.string.cancel
                , null, perms
        );
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

        AppUtils.logDebug("requestCode= " + requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the raw result to PermissionHelper with this activity as its PermissionCallback.
        PermissionHelper.dispatchPermissionResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public Resources getResources() {

        Resources res = super.getResources();
        // Every lookup resets the shared Resources to a default Configuration, so a larger system
        // font scale is replaced by the default scale of 1.0.
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());

        return res;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with request code 1234 stop here and never reach the QQ forwarding below.
        if (requestCode == 1234) {
            return;
        }

        // forward QQ share results to the Tencent SDK
        if (requestCode == 10103) {
            Tencent.onActivityResultData(requestCode, resultCode, data, shareListener);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Only the back button is handled; subclasses that register other views with this
            // listener must override onClick.
            case R.id.ib_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Portrait is requested before super.onCreate, so the screen is set up in portrait from
        // the start.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);

        applyStatusBarColor(this);
    }

    @Override
    public void onAllPermissionsGranted() {

        if (callback != null) {
            callback.onGranted();
        }
    }

    @Override
    protected void onDestroy() {

        // The popup is dismissed before super.onDestroy so it is not left showing over a window
        // that is going away.
        dismissSharePopup();
        super.onDestroy();
    }

    public void dismissSharePopup() {

        if (sharePopup != null) {
            sharePopup.dismiss();
        }
    }

    /**
     * Hides the soft keyboard of the focused view, if any.
     */
    public void hideKeyboard() {
        View focus = getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public void openFileChooser() {

        Bundle bundle = new Bundle();
        // MyFileActivity receives the extra fhtype with value 1.
        bundle.putInt("fhtype", 1);
        AppUtils.startActivity(this, MyFileActivity.class, bundle);
    }
}
