/*
 * Stand-in for the QQ share SDK (Tencent Open SDK), which no registry serves: the entry point
 * (com.tencent.tauth.Tencent). createInstance(appId, context) creates it, shareToQQ(activity,
 * params, listener) shares, and the static onActivityResultData(requestCode, resultCode, data,
 * listener) forwards the activity result.
 * The share is handed to the QQ app through the system's ACTION_SEND with the image of
 * "imageLocalUrl", started for result under request code 10103; without QQ installed the
 * listener gets an error.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

public class Tencent {
    public static final int REQUEST_QQ_SHARE = 10103;
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private final String appId;
    private final Context context;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        String path = params.getString("imageLocalUrl");
        if (path == null || !new File(path).isFile()) {
            if (listener != null) {
                listener.onError(new UiError(-6, "image not found", path));
            }
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(QQ_PACKAGE);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        intent.putExtra("appId", appId);
        intent.putExtra("appName", params.getString("appName"));
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            if (listener != null) {
                listener.onError(new UiError(-4, "QQ is not installed", null));
            }
            return;
        }
        try {
            activity.startActivityForResult(intent, REQUEST_QQ_SHARE);
        } catch (RuntimeException e) {
            if (listener != null) {
                listener.onError(new UiError(-5, e.getMessage(), e.toString()));
            }
        }
    }

    /**
     * Returns false for any request code but 10103; otherwise reports the result to the listener.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE || listener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            listener.onComplete(data);
        } else {
            listener.onCancel();
        }
        return true;
    }
}
