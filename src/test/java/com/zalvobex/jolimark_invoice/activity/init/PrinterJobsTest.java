/*
 * Tests the path from start-up to a bound printer, plus the dashboard, by driving the real
 * activities under Robolectric against a StandInPrinter on loopback and, in some tests, a
 * StandInCloud. The app holds its connections and stores in singletons, so setUp and tearDown both
 * clear them through reset; every test therefore begins with empty preferences, no database and no
 * open socket. The app's network work runs on its own threads and reports back through the main
 * looper, so the tests never assert right after a click. Instead they poll with waitFor or
 * started, which advance the looper between checks. The tests and the app share state through
 * PreferenceStore keys and UserDatabase rows.
 */
package com.zalvobex.jolimark_invoice.activity.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.activity.init.printer.BindPrinterPresenter;
import com.zalvobex.jolimark_invoice.base2.BaseMvpActivity;
import com.zalvobex.jolimark_invoice.bean.DevInfo;
import com.zalvobex.jolimark_invoice.bean.SBInfo;
import com.zalvobex.jolimark_invoice.server.ble.BluetoothController;
import com.zalvobex.jolimark_invoice.server.tcp.ReadThread;
import com.zalvobex.jolimark_invoice.server.tcp.TcpManager;
import com.zalvobex.jolimark_invoice.server.udp.UdpController;
import com.zalvobex.jolimark_invoice.util.AppUtils;
import com.zalvobex.jolimark_invoice.util.PreferenceStore;
import com.zalvobex.jolimark_invoice.util.UserDatabase;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInCloud;
import standin.StandInPrinter;

/** Start, finding, picking and binding a printer, and the dashboard, against the stand-in printer. */
@RunWith(RobolectricTestRunner.class)
public class PrinterJobsTest {
    /**
     * The printer's serial. It is also the key for UserDatabase lookups and the value expected
     * under sn and msn.
     */
    static final String SN = "JM10500001";
    /**
     * The hashed form of 1234, the password the printer is given in setUp. Saving CODE therefore
     * stores the code the printer accepts, and the tests compare stored codes and sent tokens
     * against this hash, not against the digits.
     */
    static final String CODE = AppUtils.hash("1234");
    static final String MOBILE = "13800000000";

    Application app;
    StandInPrinter printer;
    StandInCloud cloud;
    PreferenceStore prefs;
    /**
     * Every controller opened through open, kept so tearDown can take each one through pause, stop
     * and destroy.
     */
    final List<ActivityController<?>> built = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Clearing before as well as after means a test never sees singletons left behind by
        // another test class in the same run.
        reset();
        app = RuntimeEnvironment.getApplication();
        // Granted up front so that checks for these permissions succeed under Robolectric.
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE");
        prefs = PreferenceStore.getInstance();
        // Individual tests later change this printer's password, stop it, or restart it.
        printer = new StandInPrinter(SN).password("1234").start();
    }

    @After
    public void tearDown() throws Exception {
        BluetoothController.getInstance(app).release();
        for (ActivityController<?> c : built) {
            try {
                // A RuntimeException from driving one controller is swallowed so the remaining
                // controllers are still torn down.
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
        printer.stop();
        // The cloud exists only in tests that called login.
        if (cloud != null) cloud.stop();
        reset();
    }

    /** The app keeps its connections and stores in singletons: each test starts from none. */
    private void reset() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // TCP and UDP are closed through their own destroy and release calls. The objects listed
        // below are only dropped by clearing their static fields.
        TcpManager.getInstance(ctx).destroy();
        UdpController.getInstance().release();
        // Each entry is a class path below the app package followed by a static field name, split
        // at the last dot. For example, "util.PreferenceStore.instance" gives the class
        // com.zalvobex.jolimark_invoice.util.PreferenceStore and the field instance.
        for (String f : new String[] {"server.ble.BluetoothController.instance", "util.PreferenceStore.instance", "util.UserDatabase.instance",
                "base2.BaseModel.cache", "base2.BasePresenter.tcpConnection", "base2.BasePresenter.ftpServiceIntent"}) {
            int dot = f.lastIndexOf('.');
            Field field = Class.forName("com.zalvobex.jolimark_invoice." + f.substring(0, dot)).getDeclaredField(f.substring(dot + 1));
            field.setAccessible(true);
            // A null target is how reflection writes a static field.
            field.set(null, null);
        }
        // A main-thread event left pending by the last test would hold up EventBus for good.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // With defaultInstance null, EventBus.getDefault builds a new bus that has no subscribers
        // and no pending posts.
        bus.set(null, null);
    }

    /** The cloud stand-in, logged in as MOBILE, with the printer SN bound to the account. */
    private StandInCloud.Printer login() throws Exception {
        cloud = new StandInCloud().start();
        // Token t1 maps to MOBILE in the cloud, and the same token is stored as AccessToken on the
        // phone side.
        cloud.tokens.put("t1", MOBILE);
        prefs.putString("AccessToken", "t1");
        StandInCloud.Printer p = cloud.addPrinter(SN, "Office");
        cloud.bind(p, MOBILE, "me");
        // Returned so a test can change the bound record, for example its adminMobile or
        // cartridge.
        return p;
    }

    /**
     * Polls the condition and fails with "timed out" once ms of real time has passed. Each round
     * runs 100 ms of main-looper time, so posted and delayed work comes due, then sleeps 50 ms so
     * the background socket threads can progress. With ms 5000, at most about 100 rounds fit.
     */
    private void waitFor(BooleanSupplier condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            // The condition is checked before any idling, so a condition that already holds
            // returns at once.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** Waits for the app to start an activity of this class, skipping others; returns its intent. */
    private Intent started(Class<?> cls, long ms) throws Exception {
        // A one-element array, because the lambda can only capture effectively final locals.
        Intent[] got = new Intent[1];
        waitFor(() -> {
            // getNextStartedActivity removes each intent as it reads it, so intents for other
            // classes are dropped for good and later calls cannot see them.
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null && i.getComponent().getClassName().equals(cls.getName())) got[0] = i;
            return got[0] != null;
        }, ms);
        return got[0];
    }

    private <T extends Activity> T open(Class<T> cls, Bundle extras) {
        Intent intent = new Intent(app, cls);
        if (extras != null) intent.putExtras(extras);
        // setup runs create, start, post-create, resume and visible, so the screen is fully shown
        // when this returns.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        built.add(c);
        return c.get();
    }

    /**
     * Extras that carry the fhtype int; the tests pass 1 or 2 to CodeActivity.
     */
    private static Bundle fhtype(int type) {
        Bundle b = new Bundle();
        b.putInt("fhtype", type);
        return b;
    }

    /**
     * le sets whether the phone reports the Bluetooth LE feature, and on sets whether the adapter
     * is enabled. For example, (true, false) means LE is present but switched off.
     */
    private void phoneBluetooth(boolean le, boolean on) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, le);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(on);
    }

    private static List<SBInfo> list(SearchDevActivity a) {
        // Reads the presenter's own list instead of the ListView, so a row is visible to the test
        // as soon as the presenter adds it.
        return ((BindPrinterPresenter) a.getPresenter()).getSbInfoList();
    }

    private SearchDevActivity searchUntilFound(boolean bluetooth) throws Exception {
        SearchDevActivity search = open(SearchDevActivity.class, null);
        // Waits up to 8 s for exactly one row that was found on the LAN and, when bluetooth is
        // true, also seen over Bluetooth. Requiring a single row is what shows that the two finds
        // share one row.
        waitFor(() -> list(search).size() == 1 && list(search).get(0).getIsLocal() == 1
                && (!bluetooth || list(search).get(0).getIsBlue() == 1), 8000);
        return search;
    }

    private static int row(SearchDevActivity a, String sn) {
        // Returns the index of the row with this serial, or -1; tests wait on >= 0 or < 0.
        for (int i = 0; i < list(a).size(); i++) if (list(a).get(i).getSn().equals(sn)) return i;
        return -1;
    }

    private static void longPress(SearchDevActivity a, int position) {
        ListView lv = a.findViewById(R.id.listView);
        // The listener is called directly with a null view, so the screen's handler receives only
        // the position.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, position, position);
    }

    private static void tapRow(SearchDevActivity a, int position) {
        ListView lv = a.findViewById(R.id.listView);
        // performItemClick needs a row view, so one is built from the adapter for that position.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
    }

    private void savePrinter(String code) {
        // Stores the printer record under SN with its model name, loopback address and the given
        // code.
        UserDatabase.getInstance(app).insert(new DevInfo("JP-1050", SN, "127.0.0.1", code));
    }

    private void saveDefault(int auth) {
        // Each value goes under both its plain key and its m-prefixed key; mauth has no plain
        // twin.
        for (String k : new String[] {"sn", "msn"}) prefs.putString(k, SN);
        for (String k : new String[] {"ip", "mip"}) prefs.putString(k, "127.0.0.1");
        for (String k : new String[] {"name", "mname"}) prefs.putString(k, "JP-1050");
        prefs.putInt("mauth", auth);
    }

    @Test
    public void startRoutesByTheSavedDefaultPrinter() throws Exception {
        // Start-up is launched three times, with more saved each time. With nothing saved it goes
        // to search, with a default printer it goes to the code screen, and with the code saved as
        // well it goes to the dashboard.
        open(SplashActivity.class, null);
        started(SearchDevActivity.class, 3000);

        saveDefault(1);
        open(SplashActivity.class, null);
        // With getIntExtra's default of 0, a missing fhtype fails this check.
        assertEquals(1, started(CodeActivity.class, 3000).getIntExtra("fhtype", 0));

        savePrinter(CODE);
        open(SplashActivity.class, null);
        started(MainActivity.class, 3000);
    }

    @Test
    public void findsThePrinterOnTheLanAndOverBluetoothAsOneRow() throws Exception {
        // Bluetooth is present and on and the printer advertises over it, so the printer can be
        // found both ways.
        phoneBluetooth(true, true);
        printer.startBluetooth(app);
        SearchDevActivity search = searchUntilFound(true);
        SBInfo row = list(search).get(0);
        assertEquals(SN, row.getSn());
        assertEquals("127.0.0.1", row.getIp());
        // The one row carries the LAN address and the Bluetooth MAC together.
        assertEquals(printer.btMac, row.getMac());
        assertEquals("为您找到1台打印机", ((TextView) search.findViewById(R.id.tv_hint)).getText().toString());
        assertEquals(1, ((ListView) search.findViewById(R.id.listView)).getAdapter().getCount());

        // On both: the Wi-Fi/Bluetooth chooser; Wi-Fi goes on with the password.
        tapRow(search, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_wifi).performClick();
        // From here fhtype is 2, whereas start-up routing with a default printer gave 1.
        assertEquals(2, started(CodeActivity.class, 2000).getIntExtra("fhtype", 0));
    }

    @Test
    public void searchRunsWithBluetoothOffAndAgainWithoutBluetoothOrLogin() throws Exception {
        // LE is present but switched off. The search still finds the LAN printer and asks the
        // system to enable Bluetooth through startActivityForResult.
        phoneBluetooth(true, false);
        SearchDevActivity search = searchUntilFound(false);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(search).getNextStartedActivityForResult().intent.getAction());

        // This time the phone has no Bluetooth LE feature at all.
        phoneBluetooth(false, false);
        SearchDevActivity again = searchUntilFound(false);
        // Once the second search has ended, tapping search again must not bring back the toast
        // shown while a search is still running.
        again.findViewById(R.id.lin_search).performClick();
        assertNotEquals("正在搜索中，请稍候...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickingAPrinterWithItsSavedCodeChecksTheTokenAndOpensTheDashboard() throws Exception {
        // With CODE saved, the tap skips the password screen.
        savePrinter(CODE);
        SearchDevActivity search = searchUntilFound(false);
        tapRow(search, 0);
        started(MainActivity.class, 5000);
        // 1107 is the check sent to the printer, and the token it carries is the saved code.
        assertTrue(printer.receivedCmds().contains(1107));
        assertEquals(CODE, printer.received.get(printer.received.size() - 1).getString("token"));
        // When the printer accepts, msn and logintype 1 are stored and the search screen finishes.
        assertEquals(SN, prefs.getString("msn"));
        assertEquals(1, prefs.getInt("logintype", 0));
        assertTrue(search.isFinishing());
    }

    @Test
    public void aPrinterWithoutPasswordIsTakenAtOnceAndRememberedBySn() throws Exception {
        // A null password means the printer asks for none, so the tap goes straight to the
        // dashboard.
        printer.password(null);
        tapRow(searchUntilFound(false), 0);
        started(MainActivity.class, 3000);
        // The lookup is by serial, and with no password the stored code is empty.
        assertEquals("", UserDatabase.getInstance(app).findByMac(SN).code);
        assertEquals(SN, prefs.getString("msn"));
    }

    @Test
    public void aPrinterThatNeedsItsPasswordOpensTheCodeScreen() throws Exception {
        SearchDevActivity search = searchUntilFound(false);
        tapRow(search, 0);
        // With nothing saved, the code screen opens at once and nothing is sent to the printer.
        assertEquals(2, started(CodeActivity.class, 2000).getIntExtra("fhtype", 0));
        assertTrue(printer.receivedCmds().isEmpty());

        // A saved code the printer no longer takes: the token check is refused, the password asked.
        savePrinter(AppUtils.hash("9999"));
        tapRow(search, 0);
        // This wait is longer than the first because a round trip to the printer comes first; over
        // the whole test, 1107 is the only command sent.
        assertEquals(2, started(CodeActivity.class, 5000).getIntExtra("fhtype", 0));
        assertEquals(List.of(1107), printer.receivedCmds());
    }

    @Test
    public void passwordWrongClearsTheInputRightIsRememberedAndGoesOn() throws Exception {
        // A default printer is saved but msn is removed, so any msn present afterwards was written
        // by this screen.
        saveDefault(1);
        prefs.remove("msn");
        CodeActivity code = open(CodeActivity.class, fhtype(1));
        TextView input = code.findViewById(R.id.et_code);

        input.setText("9999");
        code.findViewById(R.id.bt_ok).performClick();
        // A refused password shows up as the input being emptied, and nothing is saved for SN.
        waitFor(() -> input.getText().length() == 0, 5000);
        assertNull(UserDatabase.getInstance(app).findByMac(SN));

        input.setText("1234");
        code.findViewById(R.id.bt_ok).performClick();
        // The correct password returns to the search screen with the fhtype it was given and saves
        // CODE for SN.
        assertEquals(1, started(SearchDevActivity.class, 5000).getIntExtra("fhtype", 0));
        assertEquals(CODE, UserDatabase.getInstance(app).findByMac(SN).code);
        // The last message sent to the printer carries CODE as data.mac.
        assertEquals(CODE, printer.received.get(printer.received.size() - 1).getJSONObject("data").getString("mac"));
        assertEquals(SN, prefs.getString("msn"));
    }

    @Test
    public void aPrinterNotAnsweringEndsTheCheckWithAMessage() throws Exception {
        // The printer is stopped before the screen opens, so connecting to the saved ip fails.
        printer.stop();
        prefs.putString("ip", "127.0.0.1");
        CodeActivity code = open(CodeActivity.class, fhtype(2));
        ((TextView) code.findViewById(R.id.et_code)).setText("1234");
        code.findViewById(R.id.bt_ok).performClick();
        // Up to 30 s is allowed for the failed connect to be reported, and the screen stays open
        // afterwards.
        waitFor(() -> "连接失败".equals(ShadowToast.getTextOfLatestToast()), 30000);
        assertFalse(((BaseMvpActivity) code).isFinishing());
    }

    @Test
    public void longPressSetsTheDefaultPrinter() throws Exception {
        SearchDevActivity search = searchUntilFound(false);
        longPress(search, 0);
        // A long press opens a menu dialog; sz3_rl2 is the entry that stores the row as msn.
        ShadowDialog.getLatestDialog().findViewById(R.id.sz3_rl2).performClick();
        assertEquals("默认打印机设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals(SN, prefs.getString("msn"));
    }

    @Test
    public void theAccountsPrintersJoinTheListAndOneOffTheLanIsTakenRemotely() throws Exception {
        // SN and JM2 are both bound to the logged-in account.
        login();
        cloud.bind(cloud.addPrinter("JM2", "Home"), MOBILE, "me");
        phoneBluetooth(true, true);
        StandInPrinter home = new StandInPrinter("JM2", 9100, 6100, 6101).start(); // Bluetooth only
        home.startBluetooth(app);
        final SearchDevActivity search;
        try {
            synchronized (cloud) { // the cloud answers after the LAN and Bluetooth finds
                search = open(SearchDevActivity.class, null);
                // Both rows must exist from the LAN and Bluetooth finds while the cloud is held;
                // only after release can the remote flag arrive, which the next wait checks.
                waitFor(() -> list(search).size() == 2 && row(search, "JM2") >= 0, 8000);
            }
            waitFor(() -> list(search).get(row(search, "JM2")).getIsRemote() == 1, 5000);
        } finally {
            // Stopped in finally so that a timeout does not leave JM2 running into later tests.
            home.stop();
        }
        assertEquals(2, list(search).size());
        // SN is both remote and local: the cloud find marks the existing LAN row instead of adding
        // a second one.
        assertEquals(1, list(search).get(row(search, SN)).getIsRemote());
        assertEquals(1, list(search).get(row(search, SN)).getIsLocal()); // still found on the LAN

        // Bluetooth and the cloud: the chooser; Wi-Fi takes it in remote mode.
        tapRow(search, row(search, "JM2"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_wifi).performClick();
        started(MainActivity.class, 3000);
        // Taken in remote mode, logintype is 2 and msn is JM2.
        assertEquals(2, prefs.getInt("logintype", 0));
        assertEquals("JM2", prefs.getString("msn"));
    }

    @Test
    public void deleteUnbindsAPrinterFromTheAccountButNotForItsAdmin() throws Exception {
        // This account is SN's admin, while JM2 is only bound.
        login().adminMobile = MOBILE;
        StandInCloud.Printer home = cloud.addPrinter("JM2", "Home");
        cloud.bind(home, MOBILE, "me");
        SearchDevActivity search = open(SearchDevActivity.class, null);
        // The wait includes the admin flag, so the delete below acts on data that came from the
        // cloud.
        waitFor(() -> list(search).size() == 2 && list(search).get(row(search, SN)).getIsAdmin() == 1, 8000);

        longPress(search, row(search, SN));
        // Deleting a printer the account administers shows a message dialog instead of unbinding
        // it; SN's one user is still there below.
        ShadowDialog.getLatestDialog().findViewById(R.id.sz3_rl3).performClick();
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_text)).getText().toString().contains("管理员"));

        longPress(search, row(search, "JM2"));
        ShadowDialog.getLatestDialog().findViewById(R.id.sz3_rl3).performClick();
        // Deleting JM2 removes its row and its only cloud user, and SN keeps its one user.
        waitFor(() -> row(search, "JM2") < 0, 5000);
        assertTrue(home.users.isEmpty());
        assertEquals(1, cloud.printers.get(SN).users.size());
        assertEquals("打印机删除成功", ShadowToast.getTextOfLatestToast());
    }

    private void networkBack() {
        // Builds a connected Wi-Fi NetworkInfo and broadcasts it the way the system reports a
        // returning network.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
        // mTypeName is set by reflection so that getTypeName returns WIFI.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkInfo", wifi));
    }

    private static long readers() {
        // Counts live ReadThread threads in the JVM, since getAllStackTraces lists only live
        // threads.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof ReadThread).count();
    }

    @Test
    public void aCancelledRequestKeepsOneReaderAndADisconnectWhileConnectingHolds() throws Exception {
        TcpManager tcp = TcpManager.getInstance(app);
        tcp.setHost("127.0.0.1");
        tcp.connect(false, null);
        waitFor(tcp::isConnected, 5000);
        // The reader count once connected is the baseline; restartThreads must replace the reader,
        // not add a second one.
        long before = readers();
        tcp.restartThreads(); // BACK on a request's loading dialog
        assertEquals(before, readers());

        tcp.disconnect();
        tcp.connect(false, null);
        // Spins up to 500 times 10 ms until the connect has posted work to the main looper,
        // without running that work. The second disconnect then arrives while the post is pending.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(10); // CONNECTED is queued
        tcp.disconnect();
        // Running the queued post after the disconnect must not bring the manager back to
        // connected.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tcp.isConnected());
    }

    @Test
    public void dashboardShowsNameStatusAndInkAndReconnects() throws Exception {
        saveDefault(1);
        savePrinter(CODE);
        prefs.putInt("logintype", 1);
        // The dashboard must show ink 57, and status 1 must give the status message checked below.
        printer.ink = 57;
        printer.status = 1;
        MainActivity main = open(MainActivity.class, null);
        TextView ink = main.findViewById(R.id.tv_ml), state = main.findViewById(R.id.tv_state);
        waitFor(() -> ink.getText().toString().equals("墨盒剩余57%"), 5000);
        assertEquals("JP-1050", ((TextView) main.findViewById(R.id.tv_print_name)).getText().toString());
        main.findViewById(R.id.ib_yh).performClick();
        // ib_yh opens LoginActivity with login_zt 1.
        assertEquals(1, started(LoginActivity.class, 1000).getIntExtra("login_zt", 0));

        networkBack();
        // After the network event, the app sends 1252 to the printer and the state line changes.
        waitFor(() -> printer.receivedCmds().contains(1252), 5000);
        waitFor(() -> state.getText().toString().equals("打印机中缺纸，请将纸张放入打印机"), 5000);

        // The printer restarts: the app sees the connection end and connects again when the
        // network is back.
        printer.stop();
        printer.received.clear();
        printer.start();
        // Gives the app time to see the old connection close before the network event arrives.
        Thread.sleep(500);
        networkBack();
        // The list was cleared before the restart, so any command here came over a new connection.
        waitFor(() -> !printer.receivedCmds().isEmpty(), 8000);
    }

    @Test
    public void aCloudPrinterShowsItsCloudStatusAndIsTakenLocallyWhenOnTheLan() throws Exception {
        saveDefault(1);
        savePrinter(CODE);
        // Login type 2 with the cloud reporting cartridge 64, so the ink line shows the cloud's
        // value.
        prefs.putInt("logintype", 2);
        StandInCloud.Printer p = login();
        p.cartridge = 64;
        MainActivity main = open(MainActivity.class, null);
        waitFor(() -> ((TextView) main.findViewById(R.id.tv_ml)).getText().toString().equals("墨盒剩余64%"), 5000);
        networkBack();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 8000);
        // Confirming the dialog shown once the printer is on the LAN sends 1101 and stores
        // logintype 4, and the dashboard stays open.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirm).performClick();
        waitFor(() -> printer.receivedCmds().contains(1101), 5000);
        assertEquals(4, prefs.getInt("logintype", 0));
        assertFalse(main.isFinishing());
    }
}
