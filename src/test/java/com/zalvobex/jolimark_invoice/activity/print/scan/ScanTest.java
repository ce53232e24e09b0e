/*
 * Robolectric tests that drive the scan flow from camera to printing: CaptureActivity takes a
 * picture from a shadowed camera, CaptureResultActivity finds the page corners and lets them be
 * dragged, and its ResultFragment filters the cropped picture before the print screen opens. Test
 * pictures are drawn pixel by pixel with page() and encoded with jpeg(). They are then either
 * handed to the camera through FrameCamera's static fields or saved directly by cropScreen().
 * Background work is waited on with await(), which alternates main-looper idling with short sleeps
 * so worker threads can post back. clean() empties the app's root folder before each test so files
 * saved earlier cannot satisfy a file check.
 */
package com.zalvobex.jolimark_invoice.activity.print.scan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.zalvobex.jolimark_invoice.activity.print.scan.crop.ResultFragment;
import com.zalvobex.jolimark_invoice.device.PixelAdjustPopup;
import com.zalvobex.jolimark_invoice.view.PolygonView;
import org.robolectric.util.ReflectionHelpers;
import java.util.Map;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.bean.PrintInfo;
import com.zalvobex.jolimark_invoice.view.camera.CameraManager;
import com.zalvobex.jolimark_invoice.util.FileUtils;
import com.zalvobex.jolimark_invoice.view.camera.CusSurfaceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
// 340dp at mdpi: the crop frame and the result view are both 320 px wide (10 dp padding each side).
@Config(shadows = ScanTest.FrameCamera.class, qualifiers = "w340dp-h640dp-mdpi")
public class ScanTest {

    /** The shadow camera, whose picture callback gets the JPEG frame the test made. */
    @Implements(Camera.class)
    public static class FrameCamera extends ShadowCamera {
        /**
         * Set by a test before it captures. takePicture hands these exact bytes to the JPEG
         * callback, so the saved picture's size follows from this frame. Being static, it keeps
         * its value across tests until it is overwritten.
         */
        static byte[] frame;
        /**
         * One-shot flag: open() clears it, so only the first open after a test sets it is delayed.
         */
        static boolean slowOpen;

        /** With slowOpen, the next open takes a while, as on a device. */
        @Implementation
        protected static Camera open(int id) {
            // The 200 ms sleep runs on whichever thread calls open, so the test has time to
            // destroy the surface while that open is still in progress. An interrupt is turned
            // into a test failure.
            if (slowOpen) {
                slowOpen = false;
                try { Thread.sleep(200); } catch (InterruptedException e) { throw new AssertionError(e); }
            }
            // Delegates to the regular shadow open, whose id the capture test later reads through
            // getLastOpenedCameraId.
            return ShadowCamera.open(id);
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Calls the JPEG callback at once on the calling thread and passes null as the Camera.
            // The shutter and raw callbacks are not invoked.
            jpeg.onPictureTaken(frame, null);
        }
    }

    /**
     * Encodes in memory at quality 95. JPEG is lossy, so pixel values read back later are only
     * close to the drawn ones, which is why the assertions allow a margin.
     */
    static byte[] jpeg(Bitmap b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /** A white page (w x h) with a dark line on a dark table of the given size. */
    static Bitmap page(int tw, int th, int l, int t, int r, int b) {
        // Pixels in [l, r) x [t, b) are white, except row (t + b) / 2, which is black; all other
        // pixels are 0xFF202020. Example: page(800, 600, 100, 100, 700, 500) gives a 600 x 400
        // page with its black line at y = 300.
        Bitmap bmp = Bitmap.createBitmap(tw, th, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < th; y++)
            for (int x = 0; x < tw; x++)
                bmp.setPixel(x, y, x >= l && x < r && y >= t && y < b ? (y == (t + b) / 2 ? Color.BLACK : Color.WHITE) : 0xFF202020);
        return bmp;
    }

    /**
     * Polls for up to 60 s of wall time. Each round idles the main looper through 50 ms of shadow
     * time, then sleeps 10 ms so background threads can progress. Past the deadline the test fails
     * with "timed out".
     */
    static void await(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) return;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        fail("timed out");
    }

    @Before
    public void clean() {
        // Deleting the root before every test means a file such as s0.jpg can only exist if the
        // running test produced it.
        FileUtils.deleteRecursively(new File(FileUtils.getRootDir()));
    }

    @Test
    public void captureSavesA34JpegFromTheCameraFrameAndGoesToCropping() {
        // Front camera is id 0 and back camera is id 1; the wait below expects id 1 to be opened,
        // so the capture screen must choose the back-facing camera.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(1, back);
        // An 800 x 600 landscape frame holding a 600 x 400 page; the saved result is checked for a
        // 3:4 portrait size further down.
        FrameCamera.frame = jpeg(page(800, 600, 100, 100, 700, 500));
        Bundle extras = new Bundle();
        extras.putInt("type_print", 0);
        Activity capture = Robolectric.buildActivity(CaptureActivity.class, new Intent().putExtras(extras)).setup().get();
        CusSurfaceView surface = capture.findViewById(R.id.cameraSurfaceView);
        // The manager instance as it was before the surface cycle, kept so the test can later
        // check that it no longer holds a camera.
        CameraManager left = CameraManager.getInstance();
        // The first open is slowed, so surfaceDestroyed arrives while it is still running; the
        // second surfaceCreated must then bring up a working preview of its own.
        FrameCamera.slowOpen = true;
        surface.surfaceCreated(surface.getHolder());
        surface.surfaceDestroyed(surface.getHolder()); // left at once: the camera it was opening is let go
        surface.surfaceCreated(surface.getHolder());
        // Ready means the back camera was opened, the focus indicator is visible and the private
        // previewing flag, read by reflection, is true.
        await(() -> ShadowCamera.getLastOpenedCameraId() == 1 && focusShown(capture)
                && (boolean) ReflectionHelpers.getField(CameraManager.getInstance(), "previewing"));
        assertNull(ReflectionHelpers.getField(left, "camera"));
        Camera camera = ReflectionHelpers.getField(CameraManager.getInstance(), "camera");
        // Allows one focus area in the camera parameters before the tap; the assertion after the
        // tap reads the area that was set.
        camera.getParameters().set("max-num-focus-areas", 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the first focus is over
        // The screen is 340 px wide, so x = 339 is its last column. Camera focus areas use
        // coordinates from -1000 to 1000, so an area at the right edge has its right side exactly
        // at the 1000 limit.
        capture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 339, 320, 0)); // a tap at the right edge
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1000, camera.getParameters().getFocusAreas().get(0).rect.right);

        // several pages chosen on File, then the ID card tab: its capture still goes to cropping
        ((ViewGroup) capture.findViewById(R.id.twopicker_but)).getChildAt(1).performClick();
        ScanPrintTest.tab(capture, "身份证");
        capture.findViewById(R.id.iv_capture).performClick();
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(capture).getNextStartedActivity()) != null);
        assertEquals(CaptureResultActivity.class.getName(), next[0].getComponent().getClassName());
        // The ID card tab stores its capture under imgcard/ with captureType 1, even after several
        // pages were chosen on the first tab.
        assertEquals("imgcard/", next[0].getStringExtra("mCameraFileName"));
        assertEquals(1, next[0].getIntExtra("captureType", -1));
        File saved = new File(FileUtils.getRootDir() + "imgcard/" + next[0].getStringExtra("mCameraName"));
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Only the bounds are decoded. The 800 x 600 frame comes back as 480 x 640: portrait, and
        // 480 / 640 = 3 / 4.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getPath(), o);
        assertEquals(480, o.outWidth);
        assertEquals(640, o.outHeight);
        // The capture screen finishes once it has handed the picture to cropping.
        assertTrue(capture.isFinishing());
    }


    /** Saves the test's picture as a capture under the root and opens cropping as CaptureActivity does. */
    static Activity cropScreen(String folder, String name, int captureType, Bitmap picture) {
        // The picture is saved under folder + name relative to the root. The extras below carry
        // the same keys the capture test saw CaptureActivity send.
        FileUtils.saveJpeg(picture, folder + name);
        Bundle args = new Bundle();
        args.putInt("filetype", 0);
        args.putInt("captureType", captureType);
        args.putString("mCameraName", name);
        args.putString("mCameraFileName", folder);
        Activity a = Robolectric.buildActivity(CaptureResultActivity.class, new Intent().putExtras(args)).setup().get();
        // Returns only after the polygon holds four points, so callers can read corners straight
        // away.
        await(() -> ((PolygonView) a.findViewById(R.id.polygonView)).getPoints().size() == 4);
        return a;
    }

    static void touch(View v, int action, PointF p) {
        // p is in the 320 x 240 picture's coordinates. Adding (width - 320) / 2 and (height - 240)
        // / 2 turns it into view coordinates, with the picture taken to sit centered and unscaled.
        // Example: in a 320 x 400 view, y moves down by 80.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, p.x + (v.getWidth() - 320) / 2f, p.y + (v.getHeight() - 240) / 2f, 0));
    }

    @Test
    public void cropFindsThePageCornersTakesDragsAndResetsRefusesABadShapeAndWarpsTheQuad() throws Exception {
        // A 320 x 240 picture with a 240 x 180 page from (40, 30) to (280, 210).
        Activity a = cropScreen("imgfile/", "0.jpg", 0, page(320, 240, 40, 30, 280, 210));
        PolygonView polygon = a.findViewById(R.id.polygonView);
        Map<Integer, PointF> found = polygon.getPoints();
        // page() fills [l, r) x [t, b), so the last page pixels are at x = 279 and y = 209. The 3
        // px tolerance absorbs JPEG blur at the edges.
        float[][] want = {{40, 30}, {279, 30}, {40, 209}, {279, 209}}; // TL, TR, BL, BR
        for (int i = 0; i < 4; i++) {
            assertEquals("x" + i, want[i][0], found.get(i).x, 3);
            assertEquals("y" + i, want[i][1], found.get(i).y, 3);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(); // the corners as a serializable extra
        new ObjectOutputStream(bytes).writeObject(new PrintInfo("0.jpg", found));
        // A map that comes back equal after Java serialization can travel inside PrintInfo as an
        // Intent extra.
        assertEquals(found, ((PrintInfo) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject()).getPointF());
        // Drag the top left corner across the bottom right one: the shape is refused.
        touch(polygon, MotionEvent.ACTION_DOWN, found.get(0));
        touch(polygon, MotionEvent.ACTION_MOVE, new PointF(300, 230));
        touch(polygon, MotionEvent.ACTION_UP, new PointF(300, 230));
        // The polygon accepts the crossed drag (x = 300, past the bottom right corner at 279); the
        // shape is only refused when confirm is pressed.
        assertEquals(300, polygon.getPoints().get(0).x, 0.5);
        a.findViewById(R.id.iv_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The refusal shows an AlertDialogFragment, looked up by the class-string tag it is added
        // with. No s-prefixed crop is written.
        assertNotNull(a.getFragmentManager().findFragmentByTag(AlertDialogFragment.class.toString()));
        assertFalse(new File(FileUtils.getRootDir() + "imgfile/s0.jpg").exists());

        a.findViewById(R.id.iv_pixel).performClick(); // reset: the whole picture
        // Reset puts the bottom right corner at (320, 240), the picture's full size, not the last
        // pixel at (319, 239).
        assertEquals(new PointF(320, 240), polygon.getPoints().get(3));
        // Pull the top right corner onto the page's: the quad keeps its 320 x 240 extent.
        touch(polygon, MotionEvent.ACTION_DOWN, new PointF(320, 0));
        touch(polygon, MotionEvent.ACTION_MOVE, new PointF(280, 30));
        touch(polygon, MotionEvent.ACTION_UP, new PointF(280, 30));
        a.findViewById(R.id.iv_confirm).performClick();
        // The confirm succeeds this time, and the crop result replaces the polygon in the content
        // container.
        await(() -> a.getFragmentManager().findFragmentById(R.id.content) instanceof ResultFragment);
        Bitmap cropped = BitmapFactory.decodeFile(FileUtils.getRootDir() + "imgfile/s0.jpg");
        assertEquals(320, cropped.getWidth());
        assertEquals(240, cropped.getHeight());
        // The filter list holds six entries once it has loaded.
        await(() -> ((RecyclerView) a.findViewById(R.id.pick_recycler)).getAdapter().getItemCount() == 6);
        a.recreate(); // turned with the alert still up: it comes back with its message
        shadowOf(Looper.getMainLooper()).idle();
        // recreate replaces the instance that a refers to, so the new activity is taken from the
        // shadow's private controller field.
        Activity turned = ((ActivityController<?>) ReflectionHelpers.getField(shadowOf(a), "controller")).get();
        DialogFragment alert = (DialogFragment) turned.getFragmentManager().findFragmentByTag(AlertDialogFragment.class.toString());
        // The alert from the refused crop is restored with its cantCrop message, next to the
        // restored ResultFragment.
        assertEquals(a.getString(R.string.cantCrop), shadowOf((AlertDialog) alert.getDialog()).getMessage());
        assertTrue(turned.getFragmentManager().findFragmentById(R.id.content) instanceof ResultFragment);
        await(() -> ((RecyclerView) turned.findViewById(R.id.pick_recycler)).getAdapter().getItemCount() == 6);
    }

    @Test
    public void filterAppliesTheChosenFilterAndTheSliderToTheSavedScanThenOpensPrinting() {
        // page() covering the whole picture gives a white picture whose row 120 is black.
        Bitmap stripes = page(320, 240, 0, 0, 320, 240);
        // Gray stripes 8 px wide every 16 px, starting at x = 8: [8, 16), [24, 32) and so on. For
        // example x = 156 has (156 - 8) mod 16 = 4 < 8, so it lies in a stripe.
        for (int x = 8; x < 320; x += 16)
            for (int y = 0; y < 240; y++) for (int i = 0; i < 8; i++) stripes.setPixel(x + i, y, 0xFF909090);
        Activity a = cropScreen("imgfile/", "3.jpg", 0, stripes);
        // Resetting the corners makes the crop cover the whole picture, so picture coordinates
        // carry over to the saved scan.
        a.findViewById(R.id.iv_pixel).performClick();
        a.findViewById(R.id.iv_confirm).performClick();
        await(() -> a.getFragmentManager().findFragmentById(R.id.content) instanceof ResultFragment);
        ResultFragment result = (ResultFragment) a.getFragmentManager().findFragmentById(R.id.content);
        RecyclerView picks = a.findViewById(R.id.pick_recycler);
        await(() -> picks.getAdapter().getItemCount() == 6 && picks.getChildCount() > 0);
        // Scrolling to the last position makes the view holders for positions 4 and 5 available.
        picks.scrollToPosition(5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("黑白", ((TextView) picks.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.item_pick_tv)).getText());
        picks.findViewHolderForAdapterPosition(5).itemView.performClick(); // gray
        a.findViewById(R.id.iv_pixel).performClick();
        // adjustPopup is private, so it is read by reflection; seekBar2 is the slider the test
        // treats as brightness.
        SeekBar brightness = ((PixelAdjustPopup) ReflectionHelpers.getField(result, "adjustPopup")).getContentView().findViewById(R.id.seekBar2);
        brightness.setProgress(0);
        // setProgress on its own does not end a touch, so the screen's listener is called by hand,
        // as it would be when a drag ends.
        shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
        a.findViewById(R.id.iv_confirm).performClick();
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(CutPrintFileActivity.class.getName(), next[0].getComponent().getClassName());
        // (156, 60) is inside a gray stripe and well away from the black row at y = 120.
        int px = BitmapFactory.decodeFile(FileUtils.getRootDir() + "imgfile/s3.jpg").getPixel(156, 60);
        assertTrue(Integer.toHexString(px), Color.red(px) < 50); // a gray stripe, darkened by the slider (76 without)
    }


    static boolean focusShown(Activity a) {
        // True once the focus indicator is visible; the capture test waits for this together with
        // the preview flag.
        return a.findViewById(R.id.focusImageView).getVisibility() == View.VISIBLE;
    }
}
