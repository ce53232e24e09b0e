/*
 * Application class that stores itself as a static instance, captures the screen size and sets up
 * crash reporting at start, and offers a shared Gson and a cached password lookup.
 */
package com.zalvobex.jolimark_invoice.base;

import android.app.Application;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tencent.bugly.crashreport.CrashReport;
import com.zalvobex.jolimark_invoice.util.AppUtils;

public class YMApp extends Application {

    private static YMApp instance;
    private static String cachedPassword;

    public static int screenWidth;
    public static int screenHeight;

    /**
     * HTML escaping is off, so characters such as < and & are written literally in JSON.
     */
    public static Gson gson = new GsonBuilder()
            .disableHtmlEscaping()
            .create();

    public static YMApp getInstance() {
        return instance;
    }

    public static String getPassword() {

        if (cachedPassword == null) {
            cachedPassword = AppUtils.loadPassword(instance);
        }

        // The fallback is returned but not cached, so the next call tries the stored value again.
        if (cachedPassword == null) {
            return "123456";
        }

        return cachedPassword;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        // Taken once at start-up in the orientation of that moment; they are not updated later.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // With the address setting, the crash reporter reports to that host too; without it, to its own.
        String host = AppUtils.host(null);
        if (host != null) {
            CrashReport.setServerUrl("http://" + host + "/rqd/async");
        }
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }
}
