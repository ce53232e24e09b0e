package com.zalvobex.jolimark_invoice.base;

import android.app.Activity;

import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * The status-bar tint of BaseActivity, over systembartint's SystemBarTintManager
 * (setTintResource is the library's own).
 */
public class StatusBarTintManager extends SystemBarTintManager {

    public StatusBarTintManager(Activity activity) {
        super(activity);
    }

    public void setTintEnabled(boolean enabled) {
        setStatusBarTintEnabled(enabled);
    }
}
