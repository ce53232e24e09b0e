/*
 * Requests Android runtime permissions and reports the results. The host can be an Activity, a
 * support Fragment or a platform Fragment, and each call branches on the host's runtime type.
 * requestPermissions or showRationaleAndRequest first shows an explanatory dialog when any
 * permission needs one, and otherwise asks at once. dispatchPermissionResult splits a result's
 * arrays into granted and denied lists for a host that implements PermissionCallback. After a
 * denial, showSettingsRedirect can offer to open the app's system settings page. The class holds
 * no fields; every call works only on the host it is given.
 */
package com.zalvobex.jolimark_invoice.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime-permission helper whose host may be an Activity, an android.app.Fragment or an
 * android.support.v4.app.Fragment. Each call is routed by the host's type.
 */
public class PermissionHelper {
    /**
     * Resolves the Activity a dialog can be built on: the host itself, or the Activity a fragment
     * is attached to. Returns null for any other type and when a fragment's getActivity returns
     * null, so callers must check.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static Activity toActivity(Object obj) {
        if (obj instanceof Activity) {
            return (Activity) obj;
        } else if (obj instanceof android.support.v4.app.Fragment) {
            return ((android.support.v4.app.Fragment) obj).getActivity();
        } else if (obj instanceof Fragment) {
            return ((Fragment) obj).getActivity();
        } else {
            return null;
        }
    }

    /**
     * Because this extends OnRequestPermissionsResultCallback, implementers must also provide
     * onRequestPermissionsResult alongside these three methods.
     */
    public interface PermissionCallback extends android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback {

        /*
         *  授予了权限
         */
        void onPermissionsGranted(int requestCode, List<String> perms);

        /**
         * 拒绝了权限
         */
        boolean onPermissionsDenied(int requestCode, List<String> perms);

        /**
         * 如果所有权限都已被授予
         */
        void onAllPermissionsGranted();
    }

    /**
     * Sorts a result by position: permissions[i] is granted when grantResults[i] is
     * PERMISSION_GRANTED and denied otherwise, so grantResults must be at least as long as
     * permissions. Callbacks run in the order granted, denied, all-granted. Example: [CAMERA,
     * RECORD_AUDIO] with [GRANTED, DENIED] calls onPermissionsGranted([CAMERA]) and
     * onPermissionsDenied([RECORD_AUDIO]) but not onAllPermissionsGranted. An empty permissions
     * array triggers no callback.
     */
    public static void dispatchPermissionResult(int requestCode, String[] permissions, int[] grantResults, Object object) {

        checkCaller(object);

        ArrayList<String> grantedList = new ArrayList<>();
        ArrayList<String> deniedList = new ArrayList<>();

        for (int i = 0; i < permissions.length; i++) {
            String perm = permissions[i];
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                grantedList.add(perm);
            else
                deniedList.add(perm);
        }

        // 权限被授予
        if (!grantedList.isEmpty() && object instanceof PermissionCallback) {
            ((PermissionCallback) object).onPermissionsGranted(requestCode, grantedList);
        }

        // 权限被拒绝
        if (!deniedList.isEmpty() && object instanceof PermissionCallback) {
            ((PermissionCallback) object).onPermissionsDenied(requestCode, deniedList);
        }

        // 如果所有权限都被授予
        if (!grantedList.isEmpty() && deniedList.isEmpty() && object instanceof PermissionCallback) {
            ((PermissionCallback) object).onAllPermissionsGranted();
        }

    }

    /**
     * OK on the rationale dialog sends the real request. Cancel reports every requested permission
     * as denied to a PermissionCallback host without asking the system.
     */
    public static void showRationaleAndRequest(final Object object, String rationale,
                                               int positiveButton, int negativeButton, final int requestCode, final String... permissions) {

        checkCaller(object);

        // 检查是否应向用户显示说明。
        boolean shouldShowRationale = false;
        for (String perm : permissions) {
            // The || short-circuits, so once one permission needs a rationale the rest are not
            // queried.
            shouldShowRationale = shouldShowRationale || shouldShowRationale(object, perm);
        }

        // 如果需要显示基本原理，则使用宿主上下文创建Dialog。
        if (shouldShowRationale) {
            Activity activity = toActivity(object);
            // Without an Activity no dialog can be built, so the method returns without requesting
            // anything or calling back.
            if (activity == null) {
                return;
            }
            DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestPermissionsCompat(object, permissions, requestCode);
                }
            };
            DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Notify callbacks
                    if (object instanceof PermissionCallback) {
                        ((PermissionCallback) object).onPermissionsDenied(
                                requestCode, Arrays.asList(permissions));
                    }
                }
            };

            // 显示对话框
            new android.support.v7.app.AlertDialog.Builder(activity)
                    .setMessage(rationale)
                    .setPositiveButton(positiveButton, positiveListener)
                    .setNegativeButton(negativeButton, negativeListener)
                    .create()
                    .show();
        } else {
            requestPermissionsCompat(object, permissions, requestCode);
        }
    }

    public static void requestPermissions(Object host, String rationale,
                                          int requestCode, String... perms) {
        // Same flow, with the platform's OK and Cancel strings as button labels.
        showRationaleAndRequest(host, rationale, android.R.string.ok, android.R.string.cancel, requestCode, perms);
    }

    /**
     * Below API 23 this always reports true. Otherwise it stops at the first permission not
     * granted, and an empty list yields true.
     */
    public static boolean hasPermissions(Context context, String... perms) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String perm : perms) {
            boolean hasPerm = (ContextCompat.checkSelfPermission(context, perm) ==
                    PackageManager.PERMISSION_GRANTED);
            if (!hasPerm) {
                return false;
            }
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static boolean shouldShowRationale(Object object, String perm) {
        if (object instanceof Activity) {
            return android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale((Activity) object, perm);
        } else if (object instanceof android.support.v4.app.Fragment) {
            return ((android.support.v4.app.Fragment) object).shouldShowRequestPermissionRationale(perm);
        } else if (object instanceof Fragment) {
            return ((Fragment) object).shouldShowRequestPermissionRationale(perm);
        } else {
            return false;
        }
    }

    /**
     * Returns true when at least one denied permission no longer gets a rationale, even when no
     * Activity is reachable and no dialog is shown. It returns false when the list is empty or
     * every permission still gets a rationale. It does not call checkCaller: a host of another
     * type gives false from shouldShowRationale and so takes the true branch.
     */
    public static boolean showSettingsRedirect(final Object object, String rationale,
                                               int positiveText, int negativeText,
                                               DialogInterface.OnClickListener negativeListener,
                                               List<String> deniedPerms) {
        boolean shouldShowDialog = false;

        // Check each denied permission for 'Never Ask Again'
        for (String perm : deniedPerms) {
            boolean showsRationale = shouldShowRationale(object, perm);
            shouldShowDialog = shouldShowDialog || !showsRationale;
        }

        if (shouldShowDialog) {

            final Activity activity = toActivity(object);
            if (activity == null) {
                return true;
            }

            DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                    intent.setData(uri);

                    // The settings screen is started for a result with request code 1234, so the
                    // host's onActivityResult sees that code when the user comes back.
                    startIntentForResult(object, intent);
                }
            };

            // Create dialog
            new android.support.v7.app.AlertDialog.Builder(activity)
                    .setMessage(rationale)
                    .setPositiveButton(positiveText, positiveListener)
                    .setNegativeButton(negativeText, negativeListener)
                    .create()
                    .show();

            return true;
        }

        return false;
    }

    /**
     * Accepts an Activity or a support Fragment on any API level, and a platform Fragment only
     * when the running device reports API 23 or higher. Anything else, including null, throws
     * IllegalArgumentException; the message depends on whether the host was a platform Fragment.
     */
    private static void checkCaller(Object object) {
        boolean isActivity = object instanceof Activity;
        boolean isSupportFragment = object instanceof android.support.v4.app.Fragment;
        boolean isFragment = object instanceof Fragment;
        boolean isMinSdkM = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

        if (!(isSupportFragment || isActivity || (isFragment && isMinSdkM))) {
            if (isFragment) {
                throw new IllegalArgumentException(
                        "Target SDK needs to be greater than 23 if caller is android.app.Fragment");
            } else {
                throw new IllegalArgumentException("Caller must be an Activity or a Fragment.");
            }
        }
    }

    /**
     * Uses the fixed request code 1234 for every host type; a host of any other type starts
     * nothing.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void startIntentForResult(Object object, Intent intent) {
        if (object instanceof Activity) {
            ((Activity) object).startActivityForResult(intent, 1234);
        } else if (object instanceof android.support.v4.app.Fragment) {
            ((android.support.v4.app.Fragment) object).startActivityForResult(intent, 1234);
        } else if (object instanceof Fragment) {
            ((Fragment) object).startActivityForResult(intent, 1234);
        }
    }

    /**
     * Calls the host's own requestPermissions, so the result arrives in that host's
     * onRequestPermissionsResult.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static void requestPermissionsCompat(Object object, String[] perms, int requestCode) {
        checkCaller(object);

        if (object instanceof Activity) {
            android.support.v4.app.ActivityCompat.requestPermissions((Activity) object, perms, requestCode);
        } else if (object instanceof android.support.v4.app.Fragment) {
            ((android.support.v4.app.Fragment) object).requestPermissions(perms, requestCode);
        } else if (object instanceof Fragment) {
            ((Fragment) object).requestPermissions(perms, requestCode);
        }
    }

}
