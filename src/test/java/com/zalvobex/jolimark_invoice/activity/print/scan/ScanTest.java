package com.zalvobex.jolimark_invoice.activity.print.scan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.util.FileUtils;
import com.zalvobex.jolimark_invoice.view.camera.CusSurfaceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScanTest.FrameCamera.class)
public class ScanTest {

    /** The shadow camera, whose picture callback gets the JPEG frame the test made. */
    @Implements(Camera.class)
    public static class FrameCamera extends ShadowCamera {
        static byte[] frame;

        @Implementation
        protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            jpeg.onPictureTaken(frame, null);
        }
    }

    static byte[] jpeg(Bitmap b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /** A white page (w x h) with a dark line on a dark table of the given size. */
    static Bitmap page(int tw, int th, int l, int t, int r, int b) {
        Bitmap bmp = Bitmap.createBitmap(tw, th, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < th; y++)
            for (int x = 0; x < tw; x++)
                bmp.setPixel(x, y, x >= l && x < r && y >= t && y < b ? (y == (t + b) / 2 ? Color.BLACK : Color.WHITE) : 0xFF202020);
        return bmp;
    }

    static void await(BooleanSupplier done) {
        for (int i = 0; i < 600; i++) {
            if (done.getAsBoolean()) return;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            SystemClock.sleep(10);
        }
        fail("timed out");
    }

    @Before
    public void clean() {
        FileUtils.deleteRecursively(new File(FileUtils.getRootDir()));
    }

    @Test
    public void captureSavesA34JpegFromTheCameraFrameAndGoesToCropping() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        FrameCamera.frame = jpeg(page(800, 600, 100, 100, 700, 500));
        Bundle extras = new Bundle();
        extras.putInt("type_print", 0);
        Activity capture = Robolectric.buildActivity(CaptureActivity.class, new Intent().putExtras(extras)).setup().get();
        CusSurfaceView surface = capture.findViewById(R.id.cameraSurfaceView);
        surface.surfaceCreated(surface.getHolder());
        await(() -> ShadowCamera.getLastOpenedCameraId() == 0 && focusShown(capture));

        capture.findViewById(R.id.iv_capture).performClick();
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(capture).getNextStartedActivity()) != null);
        assertEquals(CaptureResultActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("imgfile/", next[0].getStringExtra("mCameraFileName"));
        assertEquals(0, next[0].getIntExtra("captureType", -1));
        File saved = new File(FileUtils.getRootDir() + "imgfile/" + next[0].getStringExtra("mCameraName"));
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getPath(), o);
        assertEquals(480, o.outWidth);
        assertEquals(640, o.outHeight);
        assertTrue(capture.isFinishing());
    }

    static boolean focusShown(Activity a) {
        return a.findViewById(R.id.focusImageView).getVisibility() == View.VISIBLE;
    }
}
