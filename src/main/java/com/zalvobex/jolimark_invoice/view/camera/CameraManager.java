/*
 * Wraps the legacy android.hardware.Camera in one shared instance that the preview view drives
 * through a set order of calls. The constructor finds the back and front camera indices and
 * selects the back one. openCameraWithCallback then opens it, setupPreview picks sizes, focus mode
 * and JPEG output and starts the preview, and focusAt or takePicture act on the running camera.
 * release stops the camera, frees it and drops the shared instance, so the next getInstance starts
 * fresh. Most methods return early when no camera is open; startPreview and setupPreview do not.
 */
package com.zalvobex.jolimark_invoice.view.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraManager {

    /**
     * release clears this through releaseInstance, so the next getInstance builds a new object and
     * searches the cameras again.
     */
    private static volatile CameraManager instance;

    /**
     * Set by startPreview and setupPreview, cleared by stopPreview and release; isPreviewing also
     * requires an open camera.
     */
    private boolean previewing = false;
    private Camera.Parameters parameters;

    private Camera camera;
    /**
     * Camera indices filled by findCameras; a facing with no camera keeps -1.
     */
    private int cameraId = -1;
    private int backCameraId = -1;
    private int frontCameraId = -1;

    private int rotation;       // 图片角度
    /**
     * -1 marks it unset; setupPreview stores only the first ratio it receives.
     */
    private float screenProp = -1.0f;

    private boolean focusLocked = false;
    private int displayRotation = 0;
    /**
     * Passed to setDisplayOrientation and used by takePicture to derive the rotation applied to
     * the photo.
     */
    private int orientation = 90;

    private int previewFormat = 0;
    private int pictureFormat = 0;
    private int flashState = 0;

    private CameraManager() {
        findCameras();
        cameraId = backCameraId;
    }

    private SensorManager sensorManager = null;

    /**
     * Counts consecutive failed autofocus attempts in focusAt and is reset to 0 when focusing
     * ends.
     */
    int focusRetryCount = 0;

    private static int clamp(int x, int min, int max) {
        if (x > max) return max;
        if (x < min) return min;
        return x;
    }

    /**
     * Maps a screen tap into the camera area space of -1000..1000 and keeps the square inside it.
     * On a 1080x1920 screen, a tap at (540, 960) gives centre (0, 0) and rect (-150, -150, 150,
     * 150). A tap at (0, 0) gives a left edge of -1150, clamped to -1000, so the rect is (-1000,
     * -1000, -700, -700).
     */
    private static Rect calculateTapArea(float x, float y, float coefficient, Context context) {
        float focusAreaSize = 300;
        int areaSize = (int) (focusAreaSize * coefficient);
        int centerX = (int) (x / CameraUtils.getScreenWidth(context) * 2000 - 1000);
        int centerY = (int) (y / CameraUtils.getScreenHeight(context) * 2000 - 1000);
        int left = clamp(centerX - areaSize / 2, -1000, 1000 - areaSize);
        int top = clamp(centerY - areaSize / 2, -1000, 1000 - areaSize);

        RectF rectF = new RectF(left, top, left + areaSize, top + areaSize);
        return new Rect(Math.round(rectF.left), Math.round(rectF.top),
                Math.round(rectF.right), Math.round(rectF.bottom));
    }

    /**
     * Only drops the shared reference; the camera itself is freed in release.
     */
    public static void releaseInstance() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Returns true only when the API level is above JELLY_BEAN_MR1 and Camera.open gave a camera.
     * A failure to turn off the shutter sound is just logged.
     */
    private synchronized boolean openCamera(int id) {
        boolean canOpen = false;
        try {
            camera = Camera.open(id);
        } catch (Exception e) {
            e.printStackTrace();
            return canOpen;
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 && camera != null) {
            canOpen = true;
            try {
                camera.enableShutterSound(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return canOpen;
    }

    /**
     * Builds the instance lazily on first use; release clears it again.
     */
    public static synchronized CameraManager getInstance() {
        if (instance == null) {
            synchronized (CameraManager.class) {
                if (instance == null) {
                    instance = new CameraManager();
                }
            }
        }
        return instance;
    }

    /**
     * If several cameras share a facing, the highest index wins.
     */
    private void findCameras() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0, count = Camera.getNumberOfCameras(); i < count; i++) {
            Camera.getCameraInfo(i, info);
            switch (info.facing) {
                case Camera.CameraInfo.CAMERA_FACING_FRONT:
                    frontCameraId = i;
                    break;
                case Camera.CameraInfo.CAMERA_FACING_BACK:
                    backCameraId = i;
                    break;
            }
        }
    }

    /**
     * Tap-to-focus: it cancels any running autofocus, sets one focus area around the tap and
     * switches to auto focus. The callback always ends with onFocused, whether focusing succeeds,
     * runs out of retries, throws, or is unsupported.
     */
    public void focusAt(final Context context, final float x, final float y, final FocusCallback callback) {
        if (camera == null) return;
        Camera.Parameters params = camera.getParameters();

        Rect focusRect = calculateTapArea(x, y, 1f, context);
        camera.cancelAutoFocus();

        if (params.getMaxNumFocusAreas() > 0) {
            List<Camera.Area> focusAreas = new ArrayList<>();
            // The weight must lie in Camera.Area's range of 1..1000; with only one area it has
            // nothing to be weighed against.
            focusAreas.add(new Camera.Area(focusRect, 600));
            params.setFocusAreas(focusAreas);

            final String currentFocusMode = params.getFocusMode();
            try {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                camera.setParameters(params);
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        // 对焦失败时重试
                        if (!success && focusRetryCount <= 10) {
                            focusRetryCount++;
                            focusAt(context, x, y, callback);
                        } else {
                            // Restores the focus mode read before switching to auto and resets the
                            // retry count before reporting.
                            Camera.Parameters params = camera.getParameters();
                            params.setFocusMode(currentFocusMode);
                            camera.setParameters(params);
                            focusRetryCount = 0;
                            callback.onFocused();
                        }
                    }
                });
            } catch (Exception e) {
                // If setParameters or autoFocus throws, onFocused is still called so the caller is
                // not left waiting.
                callback.onFocused();
            }
            return;
        }
        callback.onFocused();
    }

    /**
     * Requires an open camera. A failing setPreviewDisplay is only logged and the preview is still
     * started.
     */
    public void startPreview(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.startPreview();
        previewing = true;
    }

    /**
     * Called once the camera is open; it does nothing if the holder is null. Size choice uses the
     * screenProp argument, not the stored field. Only IOException is caught here.
     */
    public void setupPreview(SurfaceHolder holder, float screenProp) {
        if (this.screenProp < 0)
            this.screenProp = screenProp;

        Log.d("xing", "screenProp= " + screenProp);

        if (holder == null) {
            return;
        }

        if (camera != null) {
            try {
                parameters = camera.getParameters();
                // 在获取camera.parameter后，通过获取到的size进行选择
                // 获取预览的分辨率
                Camera.Size previewSize = CameraSizeSelector.getInstance().choosePreviewSize(parameters.getSupportedPreviewSizes(), 1920, screenProp);
                Log.d("xing", "previewSize= " + previewSize.width + " <> " + previewSize.height);
                // 获取拍摄照片的分辨率
                Camera.Size pictureSize = CameraSizeSelector.getInstance().choosePictureSize(parameters.getSupportedPictureSizes(), 3000, screenProp);
                Log.d("xing", "pictureSize= " + pictureSize.width + " <> " + pictureSize.height);
                parameters.setPreviewSize(previewSize.width, previewSize.height);
                parameters.setPictureSize(pictureSize.width, pictureSize.height);

                if (CameraSizeSelector.getInstance().containsString(parameters.getSupportedFocusModes(), Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }

                // 设置拍出来的照片格式
                if (CameraSizeSelector.getInstance().containsInt(parameters.getSupportedPictureFormats(), ImageFormat.JPEG)) {
                    parameters.setPictureFormat(ImageFormat.JPEG);
                    // JPEG quality is set only when JPEG output is supported.
                    parameters.setJpegQuality(100);
                }

                camera.setParameters(parameters);

                // Re-reads the parameters so the field holds the values the camera accepted.
                parameters = camera.getParameters();

                camera.setDisplayOrientation(orientation);

                camera.setPreviewDisplay(holder);

                camera.startPreview();
                previewing = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * From API level M the availability check is skipped. The call reports failure when a camera
     * is already held, so release must come before opening again.
     */
    void openCameraWithCallback(CameraOpenCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M || CameraUtils.isCameraAvailable(cameraId)) {
            if (camera == null && openCamera(cameraId)) {
                callback.onOpened();
            } else {
                callback.onOpenFailed();
            }
        } else {
            callback.onOpenFailed();
        }
    }

    /**
     * Rotation is computed before capture from orientation and displayRotation. With orientation
     * 90 and displayRotation 0 it is 90; with orientation 270 and displayRotation 0 it is 270.
     */
    public void takePicture(CaptureCallback callback) {
        if (camera == null) return;

        if (orientation == 90) {
            rotation = Math.abs(displayRotation + orientation) % 360;
        } else if (orientation == 270) {
            rotation = Math.abs(orientation - displayRotation);
        }

        Log.i("xing", displayRotation + " = " + orientation + " = " + rotation);

        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // onPictureStart fires before the JPEG is decoded, so the caller can stop the
                // preview first.
                callback.onPictureStart();

                // 获取图片后，按角度旋转
                Bitmap picture = BitmapFactory.decodeByteArray(data, 0, data.length);
                Matrix matrix = new Matrix();

                // The back camera image is rotated by rotation. The front image is rotated by 360
                // minus rotation, then mirrored horizontally by the -1 x scale. Other ids get no
                // transform.
                if (cameraId == backCameraId) {
                    matrix.setRotate(rotation);
                } else if (cameraId == frontCameraId) {
                    matrix.setRotate(360 - rotation);
                    matrix.postScale(-1, 1);
                }

                // Passing true filters the pixels while the rotated, mirrored copy is built.
                Bitmap bitmap = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), matrix, true);

                if (callback != null) {
                    // needHorizontal is true when the rotation is a quarter turn, so the saved
                    // image has width and height swapped.
                    if (rotation == 90 || rotation == 270) {
                        callback.onPictureReady(bitmap, true);
                    } else {
                        callback.onPictureReady(bitmap, false);
                    }
                }
            }
        });
    }

    boolean isPreviewing() {
        return camera != null && previewing;
    }

    /**
     * Cancels any tap focus and returns to continuous picture focus where the camera offers it.
     */
    void resumeContinuousFocus() {
        if (camera == null) return;
        try {
            camera.cancelAutoFocus();
            Camera.Parameters params = camera.getParameters();
            if (CameraSizeSelector.getInstance().containsString(params.getSupportedFocusModes(), Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setFlashMode(String mode) {
        if (camera == null) return;

        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(mode);
        camera.setParameters(parameters);
    }

    /**
     * Stops frames but keeps the camera open, so startPreview can resume it.
     */
    public void stopPreview() {
        if (camera != null) {
            try {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.setPreviewDisplay(null);
                previewing = false;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike stopPreview, this frees the camera and the shared instance; both stay set if
     * setPreviewDisplay throws.
     */
    void release() {
        if (camera != null) {
            try {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.setPreviewDisplay(null);
                previewing = false;
                camera.release();
                camera = null;

                // 释放实例
                CameraManager.releaseInstance();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public interface CameraOpenCallback {
        void onOpened();

        void onOpenFailed();
    }

    public interface CaptureCallback {
        void onPictureStart();

        void onPictureReady(Bitmap bitmap, boolean needHorizontal);
    }

    public interface FocusCallback {
        void onFocused();
    }
}
