/*
 * Runs the cloud account features end to end. Each test fills PreferenceStore with a login state,
 * builds the real screens under Robolectric and lets them talk to a StandInCloud started fresh for
 * every test on loopback. Results are read from both sides: the app's stored token and toasts, and
 * the cloud's tokens, printers and requests. Replies arrive from other threads, so waitFor
 * alternates idling the main looper with short sleeps until a condition holds. remoteDashboard is
 * the shared setup: it binds printer SN1 to the account and opens MainActivity in remote mode.
 */
package com.zalvobex.jolimark_invoice.activity.init;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.bean.SBInfo;
import com.zalvobex.jolimark_invoice.bean.TcpDataInfo;
import com.zalvobex.jolimark_invoice.server.File.UploadService;
import com.zalvobex.jolimark_invoice.server.udp.UdpController;
import com.zalvobex.jolimark_invoice.server.udp.UdpController;
import com.zalvobex.jolimark_invoice.util.PreferenceStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import standin.StandInCloud;

/** The cloud account's jobs, from their screens, against the cloud stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class CloudAccountTest {
    private static final String PHONE = "13800138000";
    private StandInCloud cloud;
    private PreferenceStore store;
    private Application app;
    /**
     * Set by onUpdate from EventBus, only in the update test. The other tests leave it null.
     */
    private TcpDataInfo update;

    @Before
    public void setUp() throws Exception {
        // Set before any screen is built, so requests aimed at jolimark.host reach the cloud
        // started below.
        System.setProperty("jolimark.host", "127.0.0.1");
        app = RuntimeEnvironment.getApplication();
        store = new PreferenceStore(app);
        cloud = new StandInCloud().start();
    }

    @After
    public void tearDown() {
        UdpController.getInstance().release(); // the screens' UDP search threads
        cloud.stop();
    }

    @Test
    public void logInWithTheSmsCodeKeepsTheToken() throws Exception {
        // With no token the dashboard opens logged out, so the user button leads to LoginActivity.
        Activity main = remoteDashboard(null, false);
        main.findViewById(R.id.ib_yh).performClick();
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        Activity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(PHONE);
        login.findViewById(R.id.bt_get_captcha).performClick();
        waitFor(() -> "短信发送成功".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) login.findViewById(R.id.et_code)).setText(cloud.code(PHONE, 1)); // the SMS
        login.findViewById(R.id.bt_login).performClick();
        waitFor(login::isFinishing);

        String token = store.getString("AccessToken");
        // The stored token must be one the cloud issued for this phone, not just any value that is
        // not null.
        assertEquals(PHONE, cloud.tokens.get(token));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(PHONE, store.getString("mobilelog"));
    }

    @Test
    public void logOutFromTheUserPopupEndsTheSession() throws Exception {
        // A live token, so the cloud holds a session that the logout must remove.
        Activity main = remoteDashboard("tok1", true);
        main.findViewById(R.id.ib_yh).performClick();
        // The user popup is found as the app's latest popup window, and tv_zfb is the entry tapped
        // in it.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_zfb).performClick();
        waitFor(main::isFinishing);

        assertFalse(cloud.tokens.containsKey("tok1"));
        assertNull(store.getString("AccessToken"));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The default of 0 tells a missing extra apart from the expected 1.
        assertEquals(1, next.getIntExtra("login_zt", 0));
    }

    @Test
    public void theAccountsPrintersFillTheListShowOnTheDashboardAndCanBeDeleted() throws Exception {
        // A second printer, SN2, is bound to the same phone, so the list shows two rows: SN1 from
        // remoteDashboard and this one.
        StandInCloud.Printer other = cloud.addPrinter("SN2", "Office");
        cloud.bind(other, PHONE, "me");
        Activity main = remoteDashboard("tok1", true);
        // The cartridge level of 42 set in remoteDashboard shows up in the dashboard's ink text.
        assertEquals("墨盒剩余42%", ((TextView) main.findViewById(R.id.tv_ml)).getText().toString());

        // Location permission, BLE support and an enabled adapter give SearchDevActivity what a
        // phone would have before it lists printers.
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.bluetooth_le", true);
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        SearchDevActivity search = Robolectric.buildActivity(SearchDevActivity.class).setup().get();
        android.widget.ListView list = search.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 2);

        // Row order is not fixed, so the SN2 row is found by its serial before the long press.
        int row = ((SBInfo) list.getAdapter().getItem(0)).getSn().equals("SN2") ? 0 : 1;
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        ShadowDialog.getLatestDialog().findViewById(R.id.sz3_rl3).performClick();
        waitFor(() -> "打印机删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // The deletion reached the cloud and left SN2 with no bound users.
        assertTrue(other.users.isEmpty());
    }

    @Test
    public void aNewerAppVersionIsDownloadedAndAnnounced() throws Exception {
        // The cloud offers version 1.1 with this file, so the dashboard's version check finds an
        // update and starts UploadService.
        byte[] apk = "new app package".getBytes();
        cloud.files.put("app-1.1.apk", apk);
        cloud.appFile = "app-1.1.apk";
        cloud.appVersion = "1.1";
        EventBus.getDefault().register(this);
        try {
            remoteDashboard("tok1", true);
            Intent[] service = new Intent[1];
            // getNextStartedService removes the intent from Robolectric's queue, so the
            // one-element array keeps what the lambda polled.
            waitFor(() -> (service[0] = shadowOf(app).getNextStartedService()) != null);
            assertEquals(UploadService.class.getName(), service[0].getComponent().getClassName());
            // Robolectric does not run started services, so the intent service is built and its
            // work run here.
            Robolectric.buildIntentService(UploadService.class, service[0]).create().handleIntent().destroy();
            waitFor(() -> update != null);
            // update.token holds the path of the downloaded file, and its bytes must equal what
            // the cloud served.
            assertArrayEquals(apk, Files.readAllBytes(new File(update.token).toPath()));
        } finally {
            // Unregistering in finally stops this object from receiving events even when an
            // assertion fails.
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void statusThreeClearsTheTokenAndReturnsToLogin() throws Exception {
        // The stored token is not live on the cloud, so the dashboard's request is refused, the
        // token is cleared and the app returns to login.
        Activity main = remoteDashboard("expired", false);
        waitFor(main::isFinishing);
        assertNull(store.getString("AccessToken"));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginRefusesABadPhoneAShortCodeAndAWrongCode() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = login.findViewById(R.id.et_phone), code = login.findViewById(R.id.et_code);
        // A ten-digit number starting with 2 fails the phone check before any request is made.
        phone.setText("2380013800");
        login.findViewById(R.id.bt_get_captcha).performClick();
        waitFor(() -> "请输入正确的手机号码".equals(ShadowToast.getTextOfLatestToast()));
        phone.setText(PHONE);
        code.setText("123");
        login.findViewById(R.id.bt_login).performClick();
        waitFor(() -> "请输入正确的验证码".equals(ShadowToast.getTextOfLatestToast()));
        // Both refusals happen locally: the cloud received no request at all.
        assertTrue(cloud.requests.isEmpty());

        code.setText("1234"); // no code was issued
        login.findViewById(R.id.bt_login).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(store.getString("AccessToken"));
        assertFalse(login.isFinishing());
    }

    @Test
    public void aFailedRequestIsReported() throws Exception {
        // With the cloud stopped, the request cannot connect. A new cloud is started afterwards so
        // that tearDown has one to stop.
        cloud.stop();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(PHONE);
        login.findViewById(R.id.bt_get_captcha).performClick();
        waitFor(() -> "请求网络失败".equals(ShadowToast.getTextOfLatestToast()));
        cloud = new StandInCloud().start();
    }

    @Subscribe
    public void onUpdate(TcpDataInfo info) {
        // Other TcpDataInfo events on the bus are ignored.
        if (info.code == TcpDataInfo.TCP.APP_UPDATE) update = info;
    }

    /**
     * The dashboard in remote mode (login type 2) for printer SN1, bound to PHONE's account; the
     * stored token is a live session on the stand-in only when live.
     */
    private Activity remoteDashboard(String token, boolean live) throws Exception {
        // Each call adds SN1 again. Every test calls this at most once, so each fresh cloud gets
        // SN1 only once.
        StandInCloud.Printer p = cloud.addPrinter("SN1", "Home");
        p.cartridge = 42;
        cloud.bind(p, PHONE, "me");
        if (token != null) {
            // A token that is not live exists only on the phone, which is how the expired session
            // is set up.
            if (live) cloud.tokens.put(token, PHONE);
            store.putString("AccessToken", token);
            store.putString("mobilelog", PHONE);
        }
        // Login type 2 together with the sn and name entries makes MainActivity open in remote
        // mode for SN1.
        store.putInt("logintype", 2);
        store.putString("sn", "SN1");
        store.putString("name", "Home");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With a live session the dashboard fetches SN1's state, and a percentage in tv_ml marks
        // it as loaded. Otherwise nothing is awaited, so the caller can watch the logged-out path.
        if (token != null && live) waitFor(() -> ((TextView) main.findViewById(R.id.tv_ml)).getText().toString().contains("%"));
        return main;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 250 rounds with a 20 ms sleep give about five seconds of wall time, plus idle time,
        // before the test fails.
        for (int i = 0; i < 250; i++) {
            // Runs every main-looper task due now, which delivers replies posted from network
            // threads.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
