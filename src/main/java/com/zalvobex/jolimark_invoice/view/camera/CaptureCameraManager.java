package com.zalvobex.jolimark_invoice.view.camera;

import android.os.Handler;
import android.os.Looper;

/**
 * Capture-screen facade over CameraManager. CusSurfaceView opens and releases the camera itself,
 * so this never opens a second one: openCamera only waits for the surface's camera, and it tracks
 * the tap-focus state.
 */
public class CaptureCameraManager {

    /**
     * A tap focus that never reports back (no camera, or the driver drops it) is cleared after
     * this many milliseconds.
     */
    private static final long FOCUS_TIMEOUT = 3000;

    private static CaptureCameraManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OpenCallback openCallback;
    private boolean openRequested = false;
    private boolean focusing = false;

    private final Runnable focusTimeout = new Runnable() {
        @Override
        public void run() {
            focusing = false;
        }
    };

    private final Runnable notifyOpened = new Runnable() {
        @Override
        public void run() {
            if (openRequested && openCallback != null) {
                openCallback.onOpened();
            }
        }
    };

    private CaptureCameraManager() {
    }

    public static synchronized CaptureCameraManager getInstance() {
        if (instance == null) {
            instance = new CaptureCameraManager();
        }
        return instance;
    }

    public void setOpenCallback(OpenCallback callback) {
        this.openCallback = callback;
    }

    /**
     * The callback runs on the main thread, now if the surface's camera is already up, or else
     * as soon as CusSurfaceView reports it open.
     */
    public synchronized void openCamera() {
        openRequested = true;
        if (CameraManager.getInstance().isPreviewing()) {
            mainHandler.post(notifyOpened);
        }
    }

    /**
     * Called by CusSurfaceView once its camera is open and previewing (on its opening thread).
     */
    synchronized void onCameraOpened() {
        if (openRequested) {
            mainHandler.post(notifyOpened);
        }
    }

    public boolean isFocusing() {
        return focusing;
    }

    public void startFocusing() {
        focusing = true;
        mainHandler.removeCallbacks(focusTimeout);
        mainHandler.postDelayed(focusTimeout, FOCUS_TIMEOUT);
    }

    /**
     * Ends the tap focus and returns the camera to continuous picture focus.
     */
    public void resumeContinuousFocus() {
        mainHandler.removeCallbacks(focusTimeout);
        focusing = false;
        CameraManager.getInstance().resumeContinuousFocus();
    }

    /**
     * Releases the shared camera; CusSurfaceView opens it again when its surface comes back.
     */
    public synchronized void closeCamera() {
        mainHandler.removeCallbacks(focusTimeout);
        mainHandler.removeCallbacks(notifyOpened);
        focusing = false;
        CameraManager.getInstance().release();
    }

    /**
     * Closes the camera and forgets the callback, so the finished screen is not held.
     */
    public void release() {
        closeCamera();
        synchronized (CaptureCameraManager.class) {
            openCallback = null;
            openRequested = false;
            if (instance == this) {
                instance = null;
            }
        }
    }

    public interface OpenCallback {
        void onOpened();
    }
}
