package com.zalvobex.jolimark_invoice.activity.print.scan;

import static com.zalvobex.jolimark_invoice.activity.print.scan.ScanTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.base2.BaseModel;
import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.bean.DevInfo;
import com.zalvobex.jolimark_invoice.server.File.FTPService;
import com.zalvobex.jolimark_invoice.server.tcp.TcpManager;
import com.zalvobex.jolimark_invoice.util.FileUtils;
import com.zalvobex.jolimark_invoice.util.PreferenceStore;
import com.zalvobex.jolimark_invoice.util.PrintCommandBuilder;
import com.zalvobex.jolimark_invoice.view.PolygonView;
import com.zalvobex.jolimark_invoice.view.camera.CusSurfaceView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInCloud;
import standin.StandInPrinter;

/** ID cards, booklets and passports on A4, the multi-page session, and printing scans to the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScanTest.FrameCamera.class, qualifiers = "w340dp-h640dp-mdpi")
public class ScanPrintTest {
    static final String SN = "JM10500008", MOBILE = "13800000008";
    static StandInPrinter printer;
    static StandInCloud cloud;
    static StandInCloud.Printer cloudPrinter;
    final Application app = RuntimeEnvironment.getApplication();
    final String root = FileUtils.getRootDir();

    @BeforeClass
    public static void standIns() throws Exception {
        printer = new StandInPrinter(SN).start();
        cloud = new StandInCloud().start();
        cloudPrinter = cloud.addPrinter(SN, "JP-1050");
        cloud.bind(cloudPrinter, MOBILE, "me");
        cloud.tokens.put("tok8", MOBILE);
    }

    @AfterClass
    public static void stop() {
        printer.stop();
        cloud.stop();
    }

    @Before
    public void phone() {
        FileUtils.deleteRecursively(new File(root));
        new PreferenceStore(app).putString("sn", SN);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // Captures come out 240 x 320: they fit the crop frame unscaled (a scaled bitmap has no pixels here).
        FrameCamera.frame = jpeg(page(400, 300, 75, 50, 325, 250));
    }

    @After
    public void end() {
        new BasePresenter<>(app).closeTcpConnection();
        TcpManager.getInstance(app).destroy();
    }

    /** Bound over the LAN as the dashboard leaves it: login type 4, the file server up, TCP open. */
    void lan() {
        PreferenceStore prefs = new PreferenceStore(app);
        prefs.putString("ip", "127.0.0.1");
        prefs.putInt("logintype", 4);
        BaseModel.getCache(app).saveOrUpdate(new DevInfo("JP-1050", SN, "127.0.0.1", ""));
        Robolectric.buildService(FTPService.class).create().startCommand(0, 1);
        BasePresenter<?, ?> dashboard = new BasePresenter<>(app);
        dashboard.connectTcpWith("127.0.0.1");
        dashboard.sendTcpMessage(PrintCommandBuilder.buildConnectCommand(""));
        TcpManager.getInstance(app).connect(false, null);
        await(dashboard::isTcpConnected);
    }

    /** The capture screen opened with these extras, its camera up. */
    static Activity camera(Intent in) {
        Activity a = Robolectric.buildActivity(CaptureActivity.class, in).setup().get();
        CusSurfaceView surface = a.findViewById(R.id.cameraSurfaceView);
        surface.surfaceCreated(surface.getHolder());
        await(() -> ShadowCamera.getLastOpenedCameraId() == 0);
        return a;
    }

    static Intent next(Activity a, Class<?> screen) {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Cropping opened with the intent the app sent, its corners found, confirmed. */
    static Activity cropAndConfirm(Intent in) {
        Activity a = Robolectric.buildActivity(CaptureResultActivity.class, in).setup().get();
        await(() -> ((PolygonView) a.findViewById(R.id.polygonView)).getPoints().size() == 4);
        a.findViewById(R.id.iv_confirm).performClick();
        return a;
    }

    static int[] size(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        return new int[]{o.outWidth, o.outHeight};
    }

    static void tab(Activity a, String title) {
        ArrayList<View> found = new ArrayList<>();
        a.findViewById(R.id.indicator).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    static JSONObject job() {
        for (JSONObject o : printer.received) if (o.optInt("cmd") == 1201) return o.optJSONObject("data");
        return null;
    }

    @Test
    public void idCardSidesGoOntoOneA4PageThatPrintsOverLan() throws Exception {
        Activity c = camera(new Intent().putExtra("type_print", 0));
        tab(c, "身份证");
        c.findViewById(R.id.iv_capture).performClick();
        Intent front = next(c, CaptureResultActivity.class);
        assertEquals(1, front.getIntExtra("captureType", -1));
        assertEquals("imgcard/", front.getStringExtra("mCameraFileName"));
        assertEquals("0.jpg", front.getStringExtra("mCameraName"));
        // The front is kept as a card, upright, and the camera opens again for the back.
        Intent backSide = next(cropAndConfirm(front), CaptureActivity.class);
        assertArrayEquals(new int[]{1530, 2426}, size(root + "imgcard/s0.jpg"));
        Activity c2 = camera(backSide);
        c2.findViewById(R.id.iv_capture).performClick();
        Intent back = next(c2, CaptureResultActivity.class);
        assertEquals(4, back.getIntExtra("captureType", -1));
        assertEquals("1.jpg", back.getStringExtra("mCameraName"));
        Intent print = next(cropAndConfirm(back), CutPrintImgActivity.class);
        // Both sides on one A4 page (300 dpi at 5952 x 8418), the front's own file used up.
        assertArrayEquals(new int[]{5952, 8418}, size(root + "imgcard/s1.jpg"));
        assertFalse(new File(root + "imgcard/s0.jpg").exists());

        lan();
        Activity p = Robolectric.buildActivity(CutPrintImgActivity.class, print).setup().get();
        p.findViewById(R.id.bt_jia).performClick();
        p.findViewById(R.id.bt_print).performClick();
        await(p::isFinishing);
        assertEquals("打印任务添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, job().getInt("copies"));
        assertArrayEquals(Files.readAllBytes(new File(root + "imgcard/s1.jpg").toPath()), printer.fetched.get(0));
    }
}
