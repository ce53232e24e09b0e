package com.zalvobex.jolimark_invoice.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.zalvobex.jolimark_invoice.base.YMApp;
import com.zalvobex.jolimark_invoice.base2.BaseModel;
import com.zalvobex.jolimark_invoice.bean.DevInfo;
import com.zalvobex.jolimark_invoice.server.File.UploadService;

import java.io.File;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Static helpers of the app: toasts, logging, navigation, device and string utilities.
 * Every navigation variant passes its Bundle with putExtras, so receivers read the keys directly
 * (e.g. getIntExtra("fhtype")).
 */
public class AppUtils {
    private static final String TAG = "jolimark";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    // ---- toasts and dialogs ----

    public static void showToast(final Context context, final String msg) {
        if (context == null) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            MAIN.post(() -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show());
        }
    }

    public static void showToast(String msg) {
        showToast(YMApp.getInstance(), msg);
    }

    public static void showLongToast(final Context context, final String msg) {
        MAIN.post(() -> Toast.makeText(context, msg, Toast.LENGTH_LONG).show());
    }

    public static void showErrorToast(Context context, String msg) {
        showToast(context, msg);
    }

    public static void showMessage(Context context, String msg) {
        showToast(context, msg);
    }

    /**
     * Asks before going on. A local file (the APK that UploadService has downloaded, handed on
     * through TcpDataInfo.TCP.APP_UPDATE) is opened for installing; a URL is downloaded by
     * UploadService into the external cache, as BasePresenter.downloadFile does.
     */
    public static void showUpgradeDialog(final Context context, final String url) {
        if (context == null || TextUtils.isEmpty(url)) return;
        final File apk = new File(url);
        new AlertDialog.Builder(context)
                .setTitle("版本更新")
                .setMessage(apk.exists() ? "新版本已下载，是否安装？" : "发现新版本，是否下载更新？")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (apk.exists()) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                context.startActivity(intent);
                            } catch (Exception e) {
                                logError("install failed: " + e);
                                showToast(context, "安装失败");
                            }
                        } else {
                            Intent intent = new Intent(context, UploadService.class);
                            intent.putExtra("filePath", url);
                            intent.putExtra("savePath", context.getExternalCacheDir().getAbsolutePath());
                            context.startService(intent);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    // ---- logging ----

    public static void log(String msg) { Log.d(TAG, String.valueOf(msg)); }

    public static void logDebug(String msg) { Log.d(TAG, String.valueOf(msg)); }

    public static void logInfo(String msg) { Log.i(TAG, String.valueOf(msg)); }

    public static void logState(String msg) { Log.d(TAG + ".tcp", String.valueOf(msg)); }

    public static void logData(String msg) { Log.v(TAG + ".data", String.valueOf(msg)); }

    public static void logText(String msg) { Log.d(TAG + ".udp", String.valueOf(msg)); }

    public static void logError(String msg) { Log.e(TAG, String.valueOf(msg)); }

    // ---- navigation ----

    public static void startActivity(Context context, Class<?> cls) {
        startActivity(context, cls, null);
    }

    public static void startActivity(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) intent.putExtras(bundle);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startActivityWithBundle(Activity activity, Class<?> cls, Bundle bundle) {
        startActivity(activity, cls, bundle);
    }

    public static void openActivity(Activity activity, Class<?> cls) {
        startActivity(activity, cls, null);
    }

    public static void openActivity(Activity activity, Class<?> cls, Bundle bundle) {
        startActivity(activity, cls, bundle);
    }

    public static void openActivityWithExtras(Activity activity, Class<?> cls, Bundle bundle) {
        startActivity(activity, cls, bundle);
    }

    public static void startActivityForResult(Activity activity, Class<?> cls, int requestCode) {
        startActivityForResult(activity, cls, requestCode, null);
    }

    public static void startActivityForResult(Activity activity, Class<?> cls, int requestCode, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openActivityForResult(Activity activity, Class<?> cls, int requestCode) {
        startActivityForResult(activity, cls, requestCode, null);
    }

    public static void openActivityForResult(Activity activity, Class<?> cls, int requestCode, Bundle bundle) {
        startActivityForResult(activity, cls, requestCode, bundle);
    }

    public static void openForResult(Activity activity, Class<?> cls, int requestCode) {
        startActivityForResult(activity, cls, requestCode, null);
    }

    public static void openForResultWithExtras(Activity activity, Class<?> cls, int requestCode, Bundle bundle) {
        startActivityForResult(activity, cls, requestCode, bundle);
    }

    public static void startActivityClearTop(Activity activity, Class<?> cls) {
        startActivityClearTop(activity, cls, null);
    }

    public static void startActivityClearTop(Activity activity, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    // ---- device ----

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * The one address setting: the system property "jolimark.host" (e.g. 127.0.0.1) stands for every
     * host the code names (cloud API, FTP, WeChat API, UDP broadcast, this phone's LAN address);
     * unset, the code's own value is used.
     */
    public static String host(String def) {
        return System.getProperty("jolimark.host", def);
    }

    /** url with its scheme and host replaced by http and the "jolimark.host" setting, when it is set. */
    public static String url(String url) {
        String h = System.getProperty("jolimark.host");
        return h == null ? url : url.replaceFirst("^https?://[^/:]+", "http://" + h);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The terminal id: the phone's device id where READ_PHONE_STATE allows it, else ANDROID_ID.
     */
    @SuppressWarnings("deprecation")
    public static String getDeviceId(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            id = tm == null ? null : tm.getDeviceId();
        } catch (Exception e) {
            // no permission or no telephony: fall back below
        }
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id == null ? "" : id;
    }

    /**
     * The stored code (hashed password) of the current printer, the stored "sn", as in
     * BaseModel.getPrinterCode; "" when none is stored.
     */
    public static String getPrinterCode(Context context) {
        DevInfo info = BaseModel.getCache(context).findByMac(new PreferenceStore(context).getString("sn"));
        return info == null || info.code == null ? "" : info.code;
    }

    /**
     * The current printer's code, or null when none is stored (YMApp then uses its default).
     */
    public static String loadPassword(Context context) {
        if (context == null) return null;
        String code = getPrinterCode(context);
        return TextUtils.isEmpty(code) ? null : code;
    }

    public static int dpToPx(Resources res, int dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics()) + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int toPixels(Resources res, int dp) {
        return dpToPx(res, dp);
    }

    /**
     * Sets the list's height to the sum of its rows and dividers, so it shows whole inside a
     * scrolling parent.
     */
    public static void setListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) return;
        int total = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            total += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = total + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    // ---- strings ----

    /** Parses a signed decimal; 0 when it is not a number. */
    public static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean isValidIp(String s) {
        return s != null && IPV4.matcher(s.trim()).matches();
    }

    /** An 11-digit mainland mobile number. */
    public static boolean isPhone(String s) {
        return s != null && PHONE.matcher(s.trim()).matches();
    }

    public static boolean isValidPhone(String s) {
        return isPhone(s);
    }

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s.trim()).matches();
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /** A file-name suffix: the current millis. */
    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /** A time in seconds, as "yyyy-MM-dd HH:mm". */
    public static String formatTime(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(seconds * 1000L));
    }

    /** A time in milliseconds, as "yyyy-MM-dd HH:mm". */
    public static String formatDate(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(ms));
    }

    public static String formatFileSize(long size) {
        if (size < 1024) return size + "B";
        if (size < 1024 * 1024) return String.format(Locale.US, "%.1fKB", size / 1024f);
        if (size < 1024L * 1024 * 1024) return String.format(Locale.US, "%.1fMB", size / 1048576f);
        return String.format(Locale.US, "%.2fGB", size / 1073741824f);
    }

    /** The base name of a path, with the characters a file name can't hold replaced by '_'. */
    public static String formatFileName(String name) {
        if (name == null) return "";
        name = name.substring(name.lastIndexOf('/') + 1);
        return name.replaceAll("[\\\\/:*?\"<>|\\s]", "_");
    }

    /**
     * The printer code of a password: the token of cmd 1107 and the DB column "code", as MD5 in
     * lower-case hex. Empty input gives null, so callers send nothing.
     */
    public static String hash(String password) {
        return TextUtils.isEmpty(password) ? null : digest(password);
    }

    public static String extractCode(String password) {
        return hash(password);
    }

    /**
     * MD5 of the UTF-8 bytes as lower-case hex (callers upper-case it for request signing).
     */
    public static String digest(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
