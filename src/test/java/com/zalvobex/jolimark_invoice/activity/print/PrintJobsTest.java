/*
 * Drives each print screen under Robolectric against a StandInPrinter and a StandInCloud that are
 * started once for the class on loopback, then asserts on what they received. Those objects
 * outlive the tests, so phone clears their received, fetched and jobs lists, and end closes TCP
 * and FTP and clears default shared preferences. lan sets up the LAN path (login type 4, cached
 * device, FTPService running, TCP connected), while cloud sets up the account path through an
 * access token. The helpers pick, pickFile, back and started feed the screens the results the
 * system would return, and cell taps dashboard grid items.
 */
package com.zalvobex.jolimark_invoice.activity.print;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbiz.ChooseCardFromWXCardPackage;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.activity.init.MainActivity;
import com.zalvobex.jolimark_invoice.activity.print.scan.CutPrintFileActivity;
import com.zalvobex.jolimark_invoice.base2.BaseModel;
import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.bean.DevInfo;
import com.zalvobex.jolimark_invoice.server.File.FTPService;
import com.zalvobex.jolimark_invoice.server.tcp.TcpManager;
import com.zalvobex.jolimark_invoice.wxapi.WXEntryActivity;
import com.zalvobex.jolimark_invoice.util.FileUtils;
import com.zalvobex.jolimark_invoice.util.PreferenceStore;
import com.zalvobex.jolimark_invoice.util.PrintCommandBuilder;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInCloud;
import standin.StandInPrinter;

/** The print jobs, from their screens, against the stand-in printer and cloud on loopback. */
@RunWith(RobolectricTestRunner.class)
public class PrintJobsTest {
    /**
     * One serial for both the printer and its cloud record, so both paths describe the same
     * device.
     */
    static final String SN = "JM10500007", MOBILE = "13800000007";
    /**
     * Static fields set up in standIns and stopped in stop, so what they record must be cleared
     * for each test.
     */
    static StandInPrinter printer;
    static StandInCloud cloud;
    static StandInCloud.Printer cloudPrinter;
    Application app;
    PreferenceStore prefs;
    /**
     * Set only by lan; end destroys it when it is set.
     */
    ServiceController<FTPService> fileServer;

    @BeforeClass
    public static void standIns() throws Exception {
        printer = new StandInPrinter(SN).start();
        cloud = new StandInCloud().start();
        cloudPrinter = cloud.addPrinter(SN, "JP-1050");
        cloud.bind(cloudPrinter, MOBILE, "me");
        // tok7 is the token that cloud stores, so the app authenticates as MOBILE.
        cloud.tokens.put("tok7", MOBILE);
    }

    @AfterClass
    public static void stop() {
        printer.stop();
        cloud.stop();
    }

    @Before
    public void phone() {
        app = RuntimeEnvironment.getApplication();
        prefs = new PreferenceStore(app);
        prefs.putString("sn", SN);
        printer.received.clear();
        printer.fetched.clear();
        // Cleared here because the static printer and cloud keep whatever earlier tests sent.
        cloudPrinter.jobs.clear();
    }

    @After
    public void end() {
        // A fresh presenter used only to close the TCP connection and FTP service, which
        // PrinterJobsTest's reset shows are held in static fields of BasePresenter.
        BasePresenter<?, ?> p = new BasePresenter<>(app);
        p.closeTcpConnection();
        p.stopFtpService();
        TcpManager.getInstance(app).destroy();
        if (fileServer != null) fileServer.destroy();
        // Clears default shared preferences so values written there do not carry into the next
        // test.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
    }

    /** Bound over the LAN as the dashboard leaves it: login type 4, the file server up, TCP open. */
    void lan() throws Exception {
        prefs.putString("ip", "127.0.0.1");
        prefs.putInt("logintype", 4);
        // The device is cached with an empty code under SN at loopback.
        BaseModel.getCache(app).saveOrUpdate(new DevInfo("JP-1050", SN, "127.0.0.1", ""));
        // startCommand takes flags 0 and start id 1.
        fileServer = Robolectric.buildService(FTPService.class).create().startCommand(0, 1);
        BasePresenter<?, ?> dashboard = new BasePresenter<>(app);
        // The host and heartbeat are set before connect so the first connection uses them; await
        // then waits until the presenter reports the connection.
        dashboard.connectTcpWith("127.0.0.1");
        dashboard.setTcpHeartbeat(PrintCommandBuilder.buildConnectCommand(""));
        TcpManager.getInstance(app).connect(false, null);
        await(dashboard::isTcpConnected);
    }

    /** Logged in to the cloud account (login type 3, the default). */
    void cloud() {
        prefs.putString("AccessToken", "tok7");
    }

    /**
     * Up to 300 rounds, each running 50 ms of looper time and sleeping 50 ms, which is at least 15
     * s of real time. On timeout the message lists what the printer received and how many files it
     * fetched, to show how far the job got.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            if (done.getAsBoolean()) return;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        fail("timed out " + printer.received + " fetched " + printer.fetched.size());
    }

    static File file(String name, byte[] data) throws Exception {
        // Files go in the external storage directory, which the chooser lists as its root.
        File f = new File(Environment.getExternalStorageDirectory(), name);
        Files.write(f.toPath(), data);
        return f;
    }

    static byte[] png() throws Exception {
        // An 8-by-8 red PNG, so fetched bytes can be compared with the picked file.
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The data of the print job the stand-in printer received. */
    static JSONObject job() {
        // The first message with cmd 1201 holds the job; returns null when none arrived.
        for (JSONObject o : printer.received) if (o.optInt("cmd") == 1201) return o.optJSONObject("data");
        return null;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The gallery answers the screen's pick with this file. */
    static void pick(Activity a, int view, File f) {
        a.findViewById(view).performClick();
        // The click must start ACTION_PICK, and the reply carries the file's URI back into
        // onActivityResult.
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    @Test
    public void photosPrintOverLanAndThePrinterFetchesThemFromTheApp() throws Exception {
        lan();
        byte[] photo = png();
        ActivityController<PrintImgActivity> c = Robolectric.buildActivity(PrintImgActivity.class).setup();
        Activity a = c.get();
        pick(a, R.id.iv_card1, file("a.png", photo));
        pick(a, R.id.iv_card2, file("c.jpg", "more jpeg".getBytes()));
        pick(a, R.id.iv_card3, file("b.jpg", "jpeg bytes".getBytes()));
        // bt_jia raises copies from 1 to 2, which the job confirms.
        a.findViewById(R.id.bt_jia).performClick();
        a.findViewById(R.id.bt_print).performClick();
        await(a::isFinishing);
        assertEquals("打印任务添加成功", toast());
        assertEquals(2, job().getInt("copies"));
        // two photos of one suffix, copied in the same millisecond, stay two files
        assertEquals(3, printer.fetched.size());
        // Fetches come back in pick order: card1, then card2, then card3.
        assertArrayEquals(photo, printer.fetched.get(0));
        assertEquals("more jpeg", new String(printer.fetched.get(1)));
        assertEquals("jpeg bytes", new String(printer.fetched.get(2)));
        // closed, the screen is no longer called by the connection
        c.pause().stop().destroy();
        assertNull(TcpManager.getInstance(app).getListener());
    }

    @Test
    public void photoTypeSizeAndCopiesAreCheckedAndAGoodPhotoPrintsThroughTheCloud() throws Exception {
        cloud();
        Activity a = Robolectric.buildActivity(PrintImgActivity.class).setup().get();
        // Printing with nothing picked is refused with a toast.
        a.findViewById(R.id.bt_print).performClick();
        assertEquals("您还没有选择打印的图片", toast());
        pick(a, R.id.iv_card1, file("a.gif", png()));
        assertEquals("该图片格式不正确", toast());
        File big = file("big.png", new byte[0]);
        // setLength makes the file 20 × 1024 × 1024 = 20971520 bytes without writing data, enough
        // for the size check.
        try (java.io.RandomAccessFile r = new java.io.RandomAccessFile(big, "rw")) {
            r.setLength(20 * 1024 * 1024);
        }
        pick(a, R.id.iv_card1, big);
        assertEquals("该图片已超过20M不支持打印", toast());
        // its size was read through a stream that is closed again
        for (File fd : new File("/proc/self/fd").listFiles()) assertNotEquals(big.getCanonicalFile(), fd.getCanonicalFile());
        // bt_jian at 1 copy is refused, and the cloud job shows PrintCopies 1.
        a.findViewById(R.id.bt_jian).performClick();
        assertEquals("打印最小数量为1份", toast());
        byte[] photo = png();
        pick(a, R.id.iv_card2, file("c.png", photo));
        a.findViewById(R.id.bt_print).performClick();
        await(a::isFinishing);
        assertEquals("远程图片打印任务添加成功", toast());
        Map<String, Object> job = cloudPrinter.jobs.get(0);
        // PrintCategory 1 is for photos; the document job later carries 2.
        assertEquals("1", job.get("PrintCategory"));
        assertEquals("1", job.get("PrintCopies"));
        // The file arrives under "file:" followed by its picked name.
        assertArrayEquals(photo, (byte[]) job.get("file:c.png"));
        assertEquals(1, cloudPrinter.jobs.size());
    }

    @Test
    public void pdfPageRangeChosenInThePreviewPrintsOverLan() throws Exception {
        lan();
        byte[] doc = pdf(3);
        Activity a = Robolectric.buildActivity(PrintDocumentActivity.class).setup().get();
        pickFile(a, file("report.pdf", doc));
        // The 3-page PDF fills the end page with 3.
        assertEquals("3", text(a, R.id.et_end));
        a.findViewById(R.id.tv_look).performClick();
        Intent preview = shadowOf(a).getNextStartedActivity();
        // The preview is built from the intent the print screen started.
        Activity p = Robolectric.buildActivity(PdfActivity.class, preview).setup().get();
        ((EditText) p.findViewById(R.id.et_start)).setText("2");
        ((EditText) p.findViewById(R.id.et_end)).setText("3");
        p.findViewById(R.id.pdf_tv_xz).performClick();
        // Choosing pages 2 to 3 in the preview returns a result that sets the print screen's start
        // page to 2.
        back(a, preview, p);
        assertEquals("2", text(a, R.id.et_start));
        a.findViewById(R.id.bt_print).performClick();
        await(a::isFinishing);
        assertEquals("打印任务添加成功", toast());
        // The LAN job carries the page range, while the printer fetched the whole file.
        assertEquals(2, job().getInt("start_page"));
        assertEquals(3, job().getInt("end_page"));
        assertArrayEquals(doc, printer.fetched.get(0));
    }

    @Test
    public void pageRangeOutsideTheFileAndUnknownTypesAreRefused() throws Exception {
        lan();
        Activity a = Robolectric.buildActivity(PrintDocumentActivity.class).setup().get();
        // Tapping the .exe does not finish the chooser, so pickFile presses back and returns
        // false.
        assertFalse(pickFile(a, file("tool.exe", new byte[10])));
        assertEquals("未选择文件", toast());
        pickFile(a, file("two.pdf", pdf(2)));
        ((EditText) a.findViewById(R.id.et_end)).setText("3");
        a.findViewById(R.id.bt_print).performClick();
        assertEquals("结束页超过文档总页数", toast());
        ((EditText) a.findViewById(R.id.et_start)).setText("2");
        ((EditText) a.findViewById(R.id.et_end)).setText("1");
        a.findViewById(R.id.bt_print).performClick();
        assertEquals("开始页大于结束页数", toast());
        assertNull(job());
    }

    @Test
    public void otherDocumentsAreConvertedInTheCloudFetchedOverFtpAndPrinted() throws Exception {
        cloud();
        Activity a = Robolectric.buildActivity(PrintDocumentActivity.class).setup().get();
        // The test waits for the screen to store ftpuser before picking a file.
        await(() -> prefs.getString("ftpuser") != null);
        pickFile(a, file("notes.txt", "hello\nworld".getBytes()));
        // tv_look appears once the converted file is back, and its single page sets the end page
        // to 1.
        await(() -> a.findViewById(R.id.tv_look).getVisibility() == View.VISIBLE);
        assertEquals("1", text(a, R.id.et_end));
        a.findViewById(R.id.bt_print).performClick();
        await(a::isFinishing);
        assertEquals("文件远程打印任务添加成功", toast());
        Map<String, Object> job = cloudPrinter.jobs.get(0);
        assertEquals("2", job.get("PrintCategory"));
        String pdf = null;
        // ISO-8859-1 maps each byte to one char, so the PDF header and the text operator can be
        // matched as a string.
        for (String k : job.keySet()) if (k.startsWith("file:")) pdf = new String((byte[]) job.get(k), "ISO-8859-1");
        assertTrue(pdf, pdf.startsWith("%PDF") && pdf.contains("(hello) Tj"));
    }

    @Test
    public void aConvertedFileUnder100BytesStillArrives() throws Exception {
        cloud();
        Activity a = Robolectric.buildActivity(PrintDocumentActivity.class).setup().get();
        await(() -> prefs.getString("ftpuser") != null);
        // The cloud hands a file that already is a PDF back as it is: here 47 bytes.
        pickFile(a, file("tiny.html", "%PDF-1.4 <</Type/Pages/Count 1>> %%EOF".getBytes()));
        // Passing here means the short file came back and made the preview available.
        await(() -> a.findViewById(R.id.tv_look).getVisibility() == View.VISIBLE);
    }

    @Test
    public void webPageIsPreviewedAndPrintedThroughTheCloud() throws Exception {
        cloud();
        Activity a = Robolectric.buildActivity(PrintWebActivity.class).setup().get();
        EditText url = a.findViewById(R.id.et_url);
        url.setText("not a url");
        a.findViewById(R.id.bt_print).performClick();
        assertEquals("请输入正确的URL", toast());
        url.setText("127.0.0.1:6565/files/page.html");
        a.findViewById(R.id.bt_yl).performClick();
        Activity web = Robolectric.buildActivity(WebActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("http://127.0.0.1:6565/files/page.html", shadowOf((WebView) web.findViewById(R.id.red_webview)).getLastLoadedUrl());
        a.findViewById(R.id.bt_print).performClick();
        await(a::isFinishing);
        assertEquals("网页远程打印任务添加成功", toast());
        Map<String, Object> job = cloudPrinter.jobs.get(0);
        // The cloud job records the endpoint path and the completed URL.
        assertEquals("/prt/user/printWebPage", job.get("path"));
        assertEquals("http://127.0.0.1:6565/files/page.html", job.get("PrintUrl"));
    }

    @Test
    public void weChatInvoicesChosenFromTheDashboardPrintOverLan() throws Exception {
        lan();
        cloud.addInvoice("card1", "enc1", "Shop A", "Lunch", 1234);
        cloud.addInvoice("card2", "enc2", "Shop B", "Taxi", 5600);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // After cell 4 is tapped, the app stores the cloud's WeChat token as WxToken, and the test
        // waits for that.
        cell(main, 4);
        await(() -> cloud.wxToken != null && cloud.wxToken.equals(prefs.getString("WxToken")));
        // WeChat answers the card-package request through its SDK's channel, as WeChat does.
        ChooseCardFromWXCardPackage.Resp resp = new ChooseCardFromWXCardPackage.Resp();
        resp.cardItemList = "[{\"card_id\":\"card1\",\"encrypt_code\":\"enc1\"},{\"card_id\":\"card2\",\"encrypt_code\":\"enc2\"}]";
        Bundle reply = new Bundle();
        resp.toBundle(reply);
        reply.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = reply;
        args.content = "weixin://sendresp";
        // send returns true once the app's entry activity has been started; its intent is taken
        // from the started queue below.
        assertTrue(MMessageActV2.send(app, args));
        Robolectric.buildActivity(WXEntryActivity.class, started(WXEntryActivity.class)).setup();
        // Idling runs the entry activity's posted work, which starts PrintDPActivity.
        shadowOf(Looper.getMainLooper()).idle();
        Activity dp = Robolectric.buildActivity(PrintDPActivity.class, started(PrintDPActivity.class)).setup().get();
        RecyclerView list = dp.findViewById(R.id.recylerView);
        // Both invoices are listed once both fetches return.
        await(() -> list.getAdapter().getItemCount() == 2);
        dp.findViewById(R.id.bt_print).performClick();
        await(dp::isFinishing);
        assertEquals("打印任务添加成功", toast());
        // The invoices are listed as their fetches come back, so the job may carry them in either order.
        java.util.Set<String> fetched = new java.util.HashSet<>();
        // Byte arrays compare by reference, so each one is turned into a string with
        // Arrays.toString before going into the set.
        for (byte[] b : printer.fetched) fetched.add(java.util.Arrays.toString(b));
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(java.util.Arrays.toString(cloud.files.get("invoice-card1.pdf")),
                java.util.Arrays.toString(cloud.files.get("invoice-card2.pdf")))), fetched);
        cell(main, 5);
        // Cell 5 opens the shop page; only that some URL was loaded is checked.
        Activity shop = Robolectric.buildActivity(PrintBuyWebActivity.class, started(PrintBuyWebActivity.class)).setup().get();
        assertNotNull(shadowOf((WebView) shop.findViewById(R.id.red_webview)).getLastLoadedUrl());
    }

    @Test
    public void aStaleWeChatTokenIsRefreshedAndTheInvoicesPrintThroughTheCloud() throws Exception {
        cloud();
        // The stale WxToken must be replaced by the cloud's current token before the list fills.
        prefs.putString("WxToken", "stale");
        cloud.addInvoice("card3", "enc3", "Shop C", "Book", 990);
        // The card list is passed directly in the data extra, with no WeChat round trip.
        Intent data = new Intent().putExtra("data", "[{\"card_id\":\"card3\",\"encrypt_code\":\"enc3\"}]");
        Activity dp = Robolectric.buildActivity(PrintDPActivity.class, data).setup().get();
        RecyclerView list = dp.findViewById(R.id.recylerView);
        await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(cloud.wxToken, prefs.getString("WxToken"));
        dp.findViewById(R.id.bt_print).performClick();
        await(dp::isFinishing);
        assertEquals("远程打印任务添加成功", toast());
        Map<String, Object> job = cloudPrinter.jobs.get(0);
        // The cloud job names the invoice file in InvoiceList.
        assertEquals("/prt/user/invoicePrint", job.get("path"));
        assertTrue(String.valueOf(job.get("InvoiceList")).contains("invoice-card3.pdf"));
    }

    @Test
    public void aScanIsSharedByEmailAndToQq() throws Exception {
        File scan = new File(FileUtils.getRootDir() + "imgfile/s001");
        scan.getParentFile().mkdirs();
        Files.write(scan.toPath(), png());
        // The screen is given the folder imgfile/ and the name 001; the file it shares is
        // imgfile/s001 under the root directory.
        Intent in = new Intent().putExtra("mCameraFileName", "imgfile/").putExtra("mCameraName", "001");
        Activity a = Robolectric.buildActivity(CutPrintFileActivity.class, in).setup().get();
        a.findViewById(R.id.ib_share).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.lin_share_email).performClick();
        // The email share is wrapped in a chooser, so the send intent is its EXTRA_INTENT.
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        Uri image = (Uri) mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        // Reading the URI through the content resolver proves the attachment can be opened, not
        // just that it is named.
        assertArrayEquals(png(), a.getContentResolver().openInputStream(image).readAllBytes());
        // QQ, here: an app that takes the image sent to it.
        Intent send = new Intent(Intent.ACTION_SEND).setPackage("com.tencent.mobileqq").setType("image/*");
        ResolveInfo qq = new ResolveInfo();
        qq.activityInfo = new ActivityInfo();
        qq.activityInfo.packageName = "com.tencent.mobileqq";
        qq.activityInfo.name = "Share";
        // Registering a resolver entry for QQ's send intent makes the package manager report an
        // app for it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, qq);
        a.findViewById(R.id.ib_share).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lin_share_qq).performClick();
        Intent toQq = shadowOf(a).getNextStartedActivity();
        // QQ gets the scan file's own path, and an OK result from it gives the success toast.
        assertEquals(scan.getPath(), ((Uri) toQq.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        shadowOf(a).receiveResult(toQq, Activity.RESULT_OK, new Intent());
        assertEquals("QQ分享成功", toast());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The screen's file chooser, where the user taps this file in the storage root (or goes back). */
    static boolean pickFile(Activity a, File f) {
        a.findViewById(R.id.lin_choose_text).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        // The chooser is built from the intent the screen started, so it receives whatever extras
        // the screen set.
        Activity pick = Robolectric.buildActivity(PickFileActivity.class, i).setup().get();
        ListView files = pick.findViewById(R.id.lv_files);
        for (int n = 0; n < files.getAdapter().getCount(); n++)
            if (f.equals(files.getAdapter().getItem(n))) shadowOf(files).performItemClick(n);
        // A tap on the file finishes the chooser. If the file is not listed or the tap is ignored,
        // the chooser stays open and back is pressed to finish it.
        boolean listed = pick.isFinishing();
        if (!listed) pick.onBackPressed();
        back(a, i, pick);
        return listed;
    }

    /** The result of the finished screen b, started by a with the intent i, goes back to a. */
    static void back(Activity a, Intent i, Activity b) {
        // An unfinished screen has no result to return, so this fails first.
        assertTrue(b.isFinishing());
        shadowOf(a).receiveResult(i, shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
    }

    /** The next activity of this class that the app started. */
    static Intent started(Class<?> c) {
        Intent i;
        // Drains the started queue, dropping other classes, and throws if the class is not there;
        // unlike PrinterJobsTest's helper, it does not wait.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
            if (c.getName().equals(i.getComponent().getClassName())) return i;
        throw new AssertionError(c + " not started");
    }

    static void cell(Activity main, int n) {
        RecyclerView grid = main.findViewById(R.id.main_recycler);
        // Without a measure and layout pass the RecyclerView creates no view holders and
        // findViewHolderForAdapterPosition returns null, so the grid is sized to 720 by 1280
        // first.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 1280);
        grid.findViewHolderForAdapterPosition(n).itemView.performClick();
    }

    /** A PDF of this many empty pages. */
    static byte[] pdf(int pages) {
        // Object 1 is the catalog, object 2 the page tree, and pages start at object 3. For 2
        // pages that gives Kids "3 0 R 4 0 R " and Count 2.
        StringBuilder kids = new StringBuilder(), objs = new StringBuilder();
        for (int i = 0; i < pages; i++) {
            kids.append(3 + i).append(" 0 R ");
            objs.append(3 + i).append(" 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 200 200] >> endobj\n");
        }
        return ("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n2 0 obj << /Type /Pages /Kids [" + kids
                + "] /Count " + pages + " >> endobj\n" + objs + "trailer << /Root 1 0 R >>\n%%EOF\n").getBytes();
    }
}
