/*
 * Drives the scanning screens end to end under Robolectric, building each capture, crop, preview,
 * file-list and print screen from the intent the previous one started, so every test follows the
 * path a user's taps take. Class setup starts a printer server and a cloud server with one printer
 * bound to MOBILE and reachable through the token tok8. Each test's setup empties the storage root
 * and installs a back camera whose frames are one fixed JPEG. Prints go over the LAN after lan()
 * opens the file service and TCP link, or through the cloud when an access token is stored; the
 * asserts compare the bytes the printer fetched, or the cloud job held, with the files on disk.
 */
package com.zalvobex.jolimark_invoice.activity.print.scan;

import static com.zalvobex.jolimark_invoice.activity.print.scan.ScanTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.activity.print.scan.adapter.FileListAdapter;
import com.zalvobex.jolimark_invoice.base2.BaseModel;
import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.bean.DevInfo;
import com.zalvobex.jolimark_invoice.server.File.FTPService;
import com.zalvobex.jolimark_invoice.server.tcp.TcpManager;
import com.zalvobex.jolimark_invoice.util.FileUtils;
import com.zalvobex.jolimark_invoice.util.PreferenceStore;
import com.zalvobex.jolimark_invoice.util.PrintCommandBuilder;
import com.zalvobex.jolimark_invoice.util.StorageHelper;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import standin.StandInCloud;
import standin.StandInPrinter;

/** ID cards, booklets and passports on A4, the multi-page session, and printing scans to the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScanTest.FrameCamera.class, qualifiers = "w340dp-h640dp-mdpi")
public class ScanPrintTest {
    /**
     * SN is both the serial the printers are registered under and the "sn" preference the app
     * reads; MOBILE is the account the cloud printer is bound to.
     */
    static final String SN = "JM10500008", MOBILE = "13800000008";
    /**
     * Static because they are started once in standIns and shared by every test; the per-test
     * setup clears the printer's received and fetched lists, but no list of cloud jobs is cleared.
     */
    static StandInPrinter printer;
    static StandInCloud cloud;
    static StandInCloud.Printer cloudPrinter;
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every asserted path is built from this root plus a folder such as "imgcard/" and a file
     * name.
     */
    final String root = FileUtils.getRootDir();
    /**
     * Set only by lan(), so end() checks for null before destroying it.
     */
    ServiceController<FTPService> fileServer;

    @BeforeClass
    public static void standIns() throws Exception {
        printer = new StandInPrinter(SN).start();
        cloud = new StandInCloud().start();
        // The model name passed here matches the DevInfo that lan() caches.
        cloudPrinter = cloud.addPrinter(SN, "JP-1050");
        cloud.bind(cloudPrinter, MOBILE, "me");
        // Mapping tok8 to MOBILE lets a test store "AccessToken" = tok8 and have its remote prints
        // land in cloudPrinter.jobs.
        cloud.tokens.put("tok8", MOBILE);
    }

    @AfterClass
    public static void stop() {
        printer.stop();
        cloud.stop();
    }

    @Before
    public void phone() {
        // Both fix the storage root when first loaded: load them in the same test.
        assertEquals(root, StorageHelper.getCardDir());
        // Tests depend on starting with no folders, for example the multi-scan test expects only
        // the add tile before any scan is saved.
        FileUtils.deleteRecursively(new File(root));
        // Clearing these lets job() and fetched.get(0) see only this test's traffic.
        printer.received.clear();
        printer.fetched.clear();
        new PreferenceStore(app).putString("sn", SN);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is registered as the back camera; camera() waits until id 0 is the last one
        // opened.
        ShadowCamera.addCameraInfo(0, back);
        // Captures come out 320 x 435: the crop frame's width, so neither the crop nor the filter
        // screen scales them (a scaled bitmap has no pixels here).
        FrameCamera.frame = jpeg(page(544, 400, 100, 60, 444, 340));
    }

    @After
    public void end() {
        // A fresh presenter is used only for its close and stop calls, which run whether or not
        // lan() was called in the test.
        BasePresenter<?, ?> p = new BasePresenter<>(app);
        p.closeTcpConnection();
        p.stopFtpService();
        // Destroying the controller ends the FTPService lifecycle that lan() started.
        if (fileServer != null) fileServer.destroy();
        TcpManager.getInstance(app).destroy();
    }

    /** Bound over the LAN as the dashboard leaves it: login type 4, the file server up, TCP open. */
    void lan() {
        // These preference keys and the cached DevInfo reproduce the state binding leaves behind.
        PreferenceStore prefs = new PreferenceStore(app);
        prefs.putString("ip", "127.0.0.1");
        prefs.putInt("logintype", 4);
        BaseModel.getCache(app).saveOrUpdate(new DevInfo("JP-1050", SN, "127.0.0.1", ""));
        BasePresenter<?, ?> dashboard = new BasePresenter<>(app);
        dashboard.startFtpService(); // as binding does; the service runs from the intent the app sent
        // startFtpService only records the start intent here, so the service is built from that
        // recorded intent and its onStartCommand is run by hand.
        fileServer = Robolectric.buildService(FTPService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        dashboard.connectTcpWith("127.0.0.1");
        // The heartbeat is set before connect so it is in place once the link opens; the wait then
        // blocks until the presenter reports a connection.
        dashboard.setTcpHeartbeat(PrintCommandBuilder.buildConnectCommand(""));
        TcpManager.getInstance(app).connect(false, null);
        await(dashboard::isTcpConnected);
    }

    /** The capture screen opened with these extras, its camera up. */
    static Activity camera(Intent in) {
        Activity a = Robolectric.buildActivity(CaptureActivity.class, in).setup().get();
        CusSurfaceView surface = a.findViewById(R.id.cameraSurfaceView);
        // surfaceCreated is called directly so the surface's camera setup runs; the wait ends once
        // camera 0 has been opened.
        surface.surfaceCreated(surface.getHolder());
        await(() -> ShadowCamera.getLastOpenedCameraId() == 0);
        return a;
    }

    static Intent next(Activity a, Class<?> screen) {
        // A one-element array lets the lambda store the intent it polled; the wait retries until
        // the activity has started another screen, whose class name must then match.
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Cropping opened with the intent the app sent, its corners found, confirmed. */
    static Activity cropAndConfirm(Intent in) {
        Activity a = Robolectric.buildActivity(CaptureResultActivity.class, in).setup().get();
        // Confirming before corner detection has placed four points on the PolygonView would
        // confirm without the detected crop, so the click waits for them.
        await(() -> ((PolygonView) a.findViewById(R.id.polygonView)).getPoints().size() == 4);
        a.findViewById(R.id.iv_confirm).performClick();
        return a;
    }

    static int[] size(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // With inJustDecodeBounds only the header is read: decodeFile allocates no bitmap and
        // fills outWidth and outHeight, which are returned as {width, height}.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        return new int[]{o.outWidth, o.outHeight};
    }

    static void tab(Activity a, String title) {
        ArrayList<View> found = new ArrayList<>();
        // The title is matched against view text inside the indicator and the first match is
        // clicked; no match makes get(0) throw.
        a.findViewById(R.id.indicator).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    static JSONObject job() {
        // Returns the "data" object of the first received message whose cmd is 1201, or null if
        // none arrived.
        for (JSONObject o : printer.received) if (o.optInt("cmd") == 1201) return o.optJSONObject("data");
        return null;
    }

    @Test
    public void idCardSidesGoOntoOneA4PageThatPrintsOverLan() throws Exception {
        Activity c = camera(new Intent().putExtra("type_print", 0));
        tab(c, "身份证");
        c.findViewById(R.id.iv_capture).performClick();
        Intent front = next(c, CaptureResultActivity.class);
        // The front side comes back with captureType 1 and is written to imgcard/ under the name
        // 0.jpg.
        assertEquals(1, front.getIntExtra("captureType", -1));
        assertEquals("imgcard/", front.getStringExtra("mCameraFileName"));
        assertEquals("0.jpg", front.getStringExtra("mCameraName"));
        // The front is kept as a card, upright, and the camera opens again for the back.
        Intent backSide = next(cropAndConfirm(front), CaptureActivity.class);
        // Confirming the crop writes the front with an "s" prefix, so 0.jpg becomes s0.jpg.
        assertArrayEquals(new int[]{1530, 2426}, size(root + "imgcard/s0.jpg"));
        Activity c2 = camera(backSide);
        c2.findViewById(R.id.iv_capture).performClick();
        Intent back = next(c2, CaptureResultActivity.class);
        // The back side uses captureType 4 and the name 1.jpg; its confirmed result s1.jpg is the
        // combined page.
        assertEquals(4, back.getIntExtra("captureType", -1));
        assertEquals("1.jpg", back.getStringExtra("mCameraName"));
        Intent print = next(cropAndConfirm(back), CutPrintImgActivity.class);
        // Both sides on one A4 page (300 dpi at 5952 x 8418), the front's own file used up.
        assertArrayEquals(new int[]{5952, 8418}, size(root + "imgcard/s1.jpg"));
        assertFalse(new File(root + "imgcard/s0.jpg").exists());

        // The LAN binding is set up only now, after the captures, just before the print screen
        // opens.
        lan();
        Activity p = Robolectric.buildActivity(CutPrintImgActivity.class, print).setup().get();
        // One tap on bt_jia takes the copy count to the 2 that the job message carries.
        p.findViewById(R.id.bt_jia).performClick();
        p.findViewById(R.id.bt_print).performClick();
        await(p::isFinishing);
        assertEquals("打印任务添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, job().getInt("copies"));
        // The first file the printer fetched must be byte for byte the combined page on disk.
        assertArrayEquals(Files.readAllBytes(new File(root + "imgcard/s1.jpg").toPath()), printer.fetched.get(0));
    }

    @Test
    public void bookletAndPassportPagesLieOnA4AndPrintThroughTheCloud() throws Exception {
        // Each row pairs a tab title with its folder; i also fixes the captureType (2 + i) and the
        // file name, so i = 1 picks imgpassport/ and expects s1.jpg there.
        String[][] modes = {{"户口簿", "imgbooklet/"}, {"护照", "imgpassport/"}};
        for (int i = 0; i < 2; i++) {
            Activity c = camera(new Intent().putExtra("type_print", 0));
            tab(c, modes[i][0]);
            c.findViewById(R.id.iv_capture).performClick();
            Intent crop = next(c, CaptureResultActivity.class);
            assertEquals(2 + i, crop.getIntExtra("captureType", -1));
            Intent print = next(cropAndConfirm(crop), CutPrintImgActivity.class);
            assertEquals(modes[i][1], print.getStringExtra("mCameraFileName"));
            assertArrayEquals(new int[]{5952, 8418}, size(root + modes[i][1] + "s" + i + ".jpg"));
        }
        // No lan() call precedes this, so with a token stored the print goes to the cloud.
        new PreferenceStore(app).putString("AccessToken", "tok8");
        // The print screen is built directly from the passport extras; the job's "file:s1.jpg" key
        // shows that the s-prefixed file is uploaded, not 1.jpg.
        Activity p = Robolectric.buildActivity(CutPrintImgActivity.class, new Intent()
                .putExtra("mCameraFileName", "imgpassport/").putExtra("mCameraName", "1.jpg")).setup().get();
        p.findViewById(R.id.bt_print).performClick();
        await(p::isFinishing);
        assertEquals("远程图片打印任务添加成功", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(Files.readAllBytes(new File(root + "imgpassport/s1.jpg").toPath()),
                (byte[]) cloudPrinter.jobs.get(0).get("file:s1.jpg"));
    }

    @Test
    public void multiPageSessionPreviewsDeletesAndReEditsPagesThenOpensPrinting() {
        Activity c = camera(new Intent().putExtra("type_print", 0));
        ViewGroup picker = c.findViewById(R.id.twopicker_but);
        // The second child of the picker switches to several pages; clicking it again later ends
        // the session.
        picker.getChildAt(1).performClick(); // several pages
        for (int i = 0; i < 3; i++) {
            c.findViewById(R.id.iv_capture).performClick();
            // canCapture is polled between shots so each click produces a new page instead of
            // landing while a capture is still running.
            await(() -> (boolean) ReflectionHelpers.getField(c, "canCapture"));
        }
        // The test expects the preview's first page to be pages[0] and the next one pages[1], as
        // the delete and edit checks below show.
        String[] pages = new File(root + "imgfile/").list();
        assertEquals(3, pages.length);
        c.findViewById(R.id.tv_file).performClick();
        Intent preview = next(c, PreviewImgActivity.class);
        Activity p = Robolectric.buildActivity(PreviewImgActivity.class, preview).setup().get();
        // Deleting removes the shown page's file, which moves the preview on to pages[1] for the
        // edit.
        p.findViewById(R.id.iv_del).performClick();
        assertFalse(new File(root + "imgfile/" + pages[0]).exists());
        p.findViewById(R.id.iv_edit).performClick();
        Intent edit = next(p, CaptureResultActivity.class);
        assertEquals(pages[1], edit.getStringExtra("mCameraName"));
        Activity e = Robolectric.buildActivity(CaptureResultActivity.class, edit).setup().get();
        await(() -> ((PolygonView) e.findViewById(R.id.polygonView)).getPoints().size() == 4);
        // iv_pixel selects the whole page; the first confirm opens the filter step, whose
        // pick_recycler must appear before the second confirm saves it.
        e.findViewById(R.id.iv_pixel).performClick(); // the whole page
        e.findViewById(R.id.iv_confirm).performClick();
        await(() -> e.findViewById(R.id.pick_recycler) != null);
        e.findViewById(R.id.iv_confirm).performClick();
        await(e::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
        // Robolectric does not deliver results between activities, so the edit's RESULT_OK is
        // handed to the preview by hand.
        shadowOf(p).receiveResult(edit, Activity.RESULT_OK, null);
        // The edited page takes the place of the capture: the page, the grid and the print job show it.
        assertEquals(2, new File(root + "imgfile/").list().length);
        // The saved page is 320 by 432, three rows shorter than the 435 captured, which shows the
        // edit overwrote the file in place.
        assertArrayEquals(new int[]{320, 432}, size(root + "imgfile/" + pages[1])); // 435 high as captured
        p.onBackPressed();
        // Pressing back makes the preview return type_print 1 and the folder; that intent is
        // passed on to the capture screen by hand.
        Intent back = shadowOf(p).getResultIntent();
        assertEquals(1, back.getIntExtra("type_print", 0));
        assertEquals("imgfile/", back.getStringExtra("mCameraFileName"));
        shadowOf(c).receiveResult(preview, Activity.RESULT_OK, back);
        picker.getChildAt(1).performClick(); // done
        Intent print = next(c, MultiplePrintActivity.class);
        assertEquals("imgfile/", print.getStringExtra("mCameraFileName"));
        // Opening the print screen also finishes the capture screen.
        assertTrue(c.isFinishing());
    }

    static RecyclerView.ViewHolder cell(RecyclerView grid, int position) {
        // Idling the main looper runs pending layout and adapter updates; the view holder is null
        // if that position has not been laid out.
        shadowOf(Looper.getMainLooper()).idle();
        return grid.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void scansPrintOverLanInTheOrderDraggedLessTheOnesSwipedAndDeleted() throws Exception {
        // Done before the first capture: no folder yet, only the add tile.
        assertEquals(1, ((RecyclerView) Robolectric.buildActivity(MultiplePrintActivity.class, new Intent()
                .putExtra("mCameraFileName", "imgfile/")).setup().get().findViewById(R.id.grid_recycler)).getAdapter().getItemCount());
        // The arguments change with i, so the four files differ and the byte comparisons at the
        // end can tell them apart.
        for (int i = 0; i < 4; i++) FileUtils.saveJpeg(page(16 + 8 * i, 16, 0, 0, 8, 8), "imgfile/" + i + ".jpg");
        // shown[k] is taken to match grid position k + 1, since position 0 is the add tile.
        File[] shown = new File(root + "imgfile/").listFiles();
        lan();
        MultiplePrintActivity m = Robolectric.buildActivity(MultiplePrintActivity.class,
                new Intent().putExtra("mCameraFileName", "imgfile/")).setup().get();
        RecyclerView grid = m.findViewById(R.id.grid_recycler);
        // Four scans plus the add tile at position 0 give 5 items.
        assertEquals(5, grid.getAdapter().getItemCount());
        // Positions 1 to 4 first hold scans 0 1 2 3; moving position 4 to 1 gives 3 0 1 2.
        m.onItemMove(cell(grid, 4), cell(grid, 1)); // the last scan dragged first: 3 0 1 2
        // onItemMove returns false for a move onto position 0, and the order stays 3 0 1 2.
        assertFalse(m.onItemMove(cell(grid, 2), cell(grid, 0))); // nothing goes before the add tile
        // Dismissing position 2, which holds scan 0, removes it from the grid only, leaving 3 1 2.
        m.onItemDismiss(cell(grid, 2)); // swiped away: 3 1 2, the file kept
        assertTrue(shown[0].exists());
        // Position 3 now holds scan 2; its print_iv_x1 button deletes the file too, leaving the
        // tile and two scans.
        cell(grid, 3).itemView.findViewById(R.id.print_iv_x1).performClick(); // deleted: 3 1
        assertFalse(shown[2].exists());
        assertEquals(3, grid.getAdapter().getItemCount());
        m.findViewById(R.id.bt_print).performClick();
        await(m::isFinishing);
        assertEquals("打印任务添加成功", ShadowToast.getTextOfLatestToast());
        // Exactly two files are fetched, in grid order: scan 3, then scan 1.
        assertEquals(2, printer.fetched.size());
        assertArrayEquals(Files.readAllBytes(shown[3].toPath()), printer.fetched.get(0));
        assertArrayEquals(Files.readAllBytes(shown[1].toPath()), printer.fetched.get(1));
    }

    /** Taps the row of this file or folder in My files. */
    static void tap(RecyclerView list, String name) {
        // getItem belongs to FileListAdapter, hence the cast; scrolling first lets cell find a
        // holder for the row before it is clicked.
        FileListAdapter files = (FileListAdapter) list.getAdapter();
        for (int i = 0; i < files.getItemCount(); i++)
            if (files.getItem(i).getFile().getName().equals(name)) {
                list.scrollToPosition(i);
                cell(list, i).itemView.performClick();
                return;
            }
        fail(name + " not listed");
    }

    static boolean listed(RecyclerView list, String name) {
        FileListAdapter files = (FileListAdapter) list.getAdapter();
        // Unlike tap, this only checks the names and fails nothing when the file is absent.
        for (int i = 0; i < files.getItemCount(); i++) if (files.getItem(i).getFile().getName().equals(name)) return true;
        return false;
    }

    @Test
    public void myFilesBrowsesRenamesDeletesSharesAndPrintsScansThroughTheCloud() throws Exception {
        // Three files go to imgfile/ and one to imgcard/, so the root of My files lists two
        // folders.
        for (String f : new String[]{"imgfile/0.jpg", "imgfile/1.jpg", "imgfile/2.jpg", "imgcard/s3.jpg"})
            FileUtils.saveJpeg(page(8, 8, 0, 0, 4, 4), f);
        Activity a = Robolectric.buildActivity(MyFileActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.file_recycler);
        await(() -> list.getAdapter().getItemCount() == 2);
        tap(list, "imgfile");
        await(() -> listed(list, "2.jpg"));
        // Tapping a file row selects it, and the rename and delete buttons act on that selection.
        tap(list, "0.jpg");
        a.findViewById(R.id.rb_rename).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.et_second);
        assertEquals("0.jpg", name.getText().toString());
        // Only the base name is typed; the listing then shows cover.jpg.
        name.setText("cover"); // the extension is kept
        rename.findViewById(R.id.bt_confirm1).performClick();
        await(() -> listed(list, "cover.jpg") && !listed(list, "0.jpg"));
        assertFalse(rename.isShowing());
        tap(list, "2.jpg");
        a.findViewById(R.id.rb_delete).performClick();
        await(() -> !listed(list, "2.jpg"));
        assertFalse(new File(root + "imgfile/2.jpg").exists());
        // cover.jpg and 1.jpg are selected; share starts a chooser whose EXTRA_INTENT is a
        // SEND_MULTIPLE carrying both streams.
        tap(list, "cover.jpg");
        tap(list, "1.jpg");
        a.findViewById(R.id.rb_share).performClick();
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        a.findViewById(R.id.rb_print).performClick();
        Intent print = next(a, MultiplePrintMyFileActivity.class);
        // The same two selected paths reach the print screen as the "data" list.
        assertEquals(2, print.getStringArrayListExtra("data").size());

        new PreferenceStore(app).putString("AccessToken", "tok8");
        Activity m = Robolectric.buildActivity(MultiplePrintMyFileActivity.class, print).setup().get();
        m.findViewById(R.id.bt_print).performClick();
        await(m::isFinishing);
        assertEquals("远程图片打印任务添加成功", ShadowToast.getTextOfLatestToast());
        // Jobs from earlier tests are not cleared, so the newest job is read from the end of the
        // list.
        Map<String, Object> job = cloudPrinter.jobs.get(cloudPrinter.jobs.size() - 1);
        assertArrayEquals(Files.readAllBytes(new File(root + "imgfile/cover.jpg").toPath()), (byte[]) job.get("file:cover.jpg"));
        assertNotNull(job.get("file:1.jpg"));
    }

    @Test
    public void aPrintJobTakesThirtyScansAtMost() {
        ArrayList<String> paths = new ArrayList<>();
        // 31 files, one more than the 30 a print job takes.
        for (int i = 0; i < 31; i++) {
            FileUtils.saveJpeg(page(8, 8, 0, 0, 4, 4), "imgfile/" + i + ".jpg");
            paths.add(root + "imgfile/" + i + ".jpg");
        }
        // The session's print screen shows the first 30 and takes no more.
        Activity m = Robolectric.buildActivity(MultiplePrintActivity.class, new Intent().putExtra("mCameraFileName", "imgfile/")).setup().get();
        RecyclerView grid = m.findViewById(R.id.grid_recycler);
        // 31 items here are the first 30 scans plus the add tile.
        assertEquals(31, grid.getAdapter().getItemCount());
        // Position 0 is the add tile; with 30 scans shown it is refused with a toast and the
        // screen stays open.
        cell(grid, 0).itemView.performClick();
        assertEquals("一次最多不能超过30张", ShadowToast.getTextOfLatestToast());
        assertFalse(m.isFinishing());
        // My files lets 31 be chosen but not printed.
        Activity a = Robolectric.buildActivity(MyFileActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.file_recycler);
        // Only the imgfile folder exists at the root, so one row is listed.
        await(() -> list.getAdapter().getItemCount() == 1);
        tap(list, "imgfile");
        await(() -> list.getAdapter().getItemCount() == 31);
        // All 31 files are selected; printing is refused and no print screen is started.
        for (int i = 0; i < 31; i++) tap(list, i + ".jpg");
        a.findViewById(R.id.rb_print).performClick();
        assertEquals("一次最多不能超过30张", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        // Scans added from the camera fill the free places; the rest are left out.
        MultiplePrintMyFileActivity f = Robolectric.buildActivity(MultiplePrintMyFileActivity.class,
                new Intent().putStringArrayListExtra("data", new ArrayList<>(paths.subList(0, 28)))).setup().get();
        RecyclerView grid2 = f.findViewById(R.id.grid_recycler);
        cell(grid2, 0).itemView.performClick();
        Intent camera = next(f, CaptureActivity.class);
        assertEquals(1, camera.getIntExtra("scanning", 0));
        shadowOf(f).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("newPaths", new ArrayList<>(paths.subList(28, 31))));
        assertEquals(31, grid2.getAdapter().getItemCount());
        cell(grid2, 0).itemView.performClick();
        assertEquals("一次最多不能超过30张", ShadowToast.getTextOfLatestToast());
    }
}
