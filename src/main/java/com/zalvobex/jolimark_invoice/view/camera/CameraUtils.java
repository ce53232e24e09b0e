package com.zalvobex.jolimark_invoice.view.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.DisplayMetrics;

/**
 * Screen size and camera availability helpers for CameraManager.
 */
public class CameraUtils {

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /**
     * Tries to open the camera and releases it at once; false if the open throws (in use or
     * denied) or the id is invalid.
     */
    public static boolean isCameraAvailable(int cameraId) {
        if (cameraId < 0) {
            return false;
        }
        Camera camera = null;
        try {
            camera = Camera.open(cameraId);
            return camera != null;
        } catch (Exception e) {
            return false;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }
}
