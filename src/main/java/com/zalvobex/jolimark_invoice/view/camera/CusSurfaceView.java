/*
 * Shows the camera preview and ties the camera's life to the surface's. surfaceCreated opens the
 * camera on a worker thread, and onOpened then sets up the preview with the height-to-width ratio
 * measured in onMeasure and notifies CaptureCameraManager. capture stops the preview when the
 * picture arrives, saves it through BitmapSaveTask and then signals the given handler.
 * surfaceDestroyed waits for the open, releases the camera and cancels a pending save.
 */
package com.zalvobex.jolimark_invoice.view.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CusSurfaceView extends SurfaceView implements SurfaceHolder.Callback, CameraManager.CameraOpenCallback {
    private BitmapSaveTask saveTask;
    private Thread openThread;
    /**
     * Height divided by width of the view, taken from the first measure; 0 until then.
     */
    private float screenRatio;

    public CusSurfaceView(Context context) {
        super(context);
        initHolder(context);
    }

    public CusSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHolder(context);
    }

    public CusSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHolder(context);
    }

    private void initHolder(Context context) {
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
    }

    @Override
    public void onOpened() {
        CameraManager.getInstance().setupPreview(getHolder(), screenRatio);
        CaptureCameraManager.getInstance().onCameraOpened();
    }

    public void focusOnPoint(final Context context, Point point, final CameraManager.FocusCallback callback) {
        CameraManager.getInstance().focusAt(context, point.x, point.y, callback);
    }

    /**
     * The picture callback stops the preview, then a BitmapSaveTask writes the bitmap under path.
     * When saving ends, onResult runs on the UI thread, sends the empty message 200 to the handler
     * after 100 ms and restarts the preview only if resumePreview is set.
     */
    public void capture(Handler handler, String path, final boolean resumePreview) {
        CameraManager.getInstance().takePicture(new CameraManager.CaptureCallback() {
            @Override
            public void onPictureStart() {
                stopPreview();
            }

            @Override
            public void onPictureReady(Bitmap bitmap, boolean needHorizontal) {
                // Kept in a field so surfaceDestroyed can cancel a save still running.
                saveTask = new BitmapSaveTask(bitmap, new BitmapSaveTask.ResultListener() {
                    @Override
                    public void onResult(String result) {
                        handler.sendEmptyMessageDelayed(200, 100);
                        if (resumePreview) {
                            startPreview();
                        }
                    }
                });
                saveTask.execute(path);
            }
        });
    }

    @Override
    public void onOpenFailed() {
        Log.e("xing", "摄像头打开失败");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Opening the camera can block, so it runs off the UI thread; onOpened or onOpenFailed
        // also runs on this thread. surfaceDestroyed waits for it before releasing.
        openThread = new Thread() {
            public void run() {
                CameraManager.getInstance().openCameraWithCallback(CusSurfaceView.this);
            }
        };
        openThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void startPreview() {
        CameraManager.getInstance().startPreview(getHolder());
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // An open still under way finishes first, so the camera it opens is the one released.
        // release also drops the CameraManager singleton, so the next getInstance builds a new
        // one.
        try {
            if (openThread != null) openThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        CameraManager.getInstance().release();
        if (saveTask != null && !saveTask.isCancelled()) {
            // A task cancelled this way skips onPostExecute, so neither the handler message nor
            // the preview restart happens.
            saveTask.cancel(true);
        }
    }

    public void stopPreview() {
        CameraManager.getInstance().stopPreview();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Computed only while still 0. For a 1080x1920 view it is 1.778, the same as the
        // width-to-height ratio of a 1920x1080 camera size, so the selector can match it.
        if (screenRatio == 0) {
            screenRatio = (float) height / width;
        }
    }

    public void setFlashMode(String mode) {
        CameraManager.getInstance().setFlashMode(mode);
    }
}
