/*
 * Robolectric tests of the settings screens, each checking both the screen and the state left on
 * the printer and cloud servers started in up(). up() resets singletons by reflection, starts both
 * servers, binds ADMIN as the printer's administrator, and writes the preferences and device cache
 * a login leaves behind; down() tears this down again. The helpers start screens and wait for
 * their loading dialog to close (start, loaded), pick up screens the app asked to open (opened),
 * and hand results back (back). Tests that send commands over TCP first call session(), which
 * waits until the printer has received command 1101.
 */
package com.zalvobex.jolimark_invoice.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.activity.init.MainActivity;
import com.zalvobex.jolimark_invoice.activity.setting.firmware.SettingFirmwareActivity;
import com.zalvobex.jolimark_invoice.activity.setting.print.SettingPrintActivity;
import com.zalvobex.jolimark_invoice.activity.setting.print.SettingPrintEmailActivity;
import com.zalvobex.jolimark_invoice.activity.setting.print.SettingPrintEtherNetActivity;
import com.zalvobex.jolimark_invoice.activity.setting.print.SettingPrintNameActivity;
import com.zalvobex.jolimark_invoice.activity.setting.print.SettingPrintPhoneActivity;
import com.zalvobex.jolimark_invoice.activity.setting.print.SettingPrintPwdActivity;
import com.zalvobex.jolimark_invoice.activity.setting.print.SettingPrintUserActivity;
import com.zalvobex.jolimark_invoice.activity.setting.print.SettingPrintUserAddActivity;
import com.zalvobex.jolimark_invoice.base2.BaseMvpActivity;
import com.zalvobex.jolimark_invoice.base2.BaseModel;
import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.bean.DevInfo;
import com.zalvobex.jolimark_invoice.server.ble.BluetoothController;
import com.zalvobex.jolimark_invoice.util.PreferenceStore;
import com.zalvobex.jolimark_invoice.util.PrintCommandBuilder;
import com.zalvobex.jolimark_invoice.util.UserDatabase;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import standin.StandInCloud;
import standin.StandInPrinter;

/** Settings: each job from its screen against the stand-in printer and cloud on loopback. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * ADMIN is bound as administrator in up(); OTHER serves both as a non-admin login and as an
     * extra bound user.
     */
    static final String SN = "JM10500009", ADMIN = "13800000001", OTHER = "13800000002";
    Application app;
    StandInPrinter printer;
    StandInCloud cloud;
    /**
     * The cloud's record of the printer. Tests change its fields (adminMobile, remote, users)
     * directly to set up conditions and read them to check results.
     */
    StandInCloud.Printer cp;
    PreferenceStore prefs;

    @Before
    public void up() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Singletons from earlier tests in this JVM hold an old application's files and sockets, and
        // EventBus's main-thread poster waits forever for a message the last looper reset dropped.
        closeTcp();
        // Nulling these static fields lets each getInstance build afresh for this test's
        // application. The field names must match the classes' fields, or getDeclaredField throws
        // and the test fails.
        for (Field f : new Field[]{UserDatabase.class.getDeclaredField("instance"), BaseModel.class.getDeclaredField("cache"),
                EventBus.class.getDeclaredField("defaultInstance"), BluetoothController.class.getDeclaredField("instance")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
        // The printer is given password 1234. Its code depends on the password, as the password
        // test shows by rebuilding a printer with the new password.
        printer = new StandInPrinter(SN).password("1234").start();
        cloud = new StandInCloud().start();
        // ADMIN is bound under alias "me" and made administrator, and token "tok" is mapped to
        // ADMIN, the same token saved in the preferences below.
        cp = cloud.addPrinter(SN, printer.name);
        cloud.bind(cp, ADMIN, "me");
        cp.adminMobile = ADMIN;
        cloud.tokens.put("tok", ADMIN);
        // What logging in and binding the printer on the LAN leave behind.
        prefs = new PreferenceStore(app);
        prefs.putString("sn", SN);
        prefs.putString("ip", "127.0.0.1");
        prefs.putString("name", printer.name);
        prefs.putString("AccessToken", "tok");
        prefs.putString("mobilelog", ADMIN);
        prefs.putInt("logintype", 1);
        // Caches the device under SN with the printer's code; the password test later reads this
        // entry back through findByMac(SN).
        BaseModel.getCache(app).saveOrUpdate(new DevInfo(printer.name, SN, "127.0.0.1", printer.code));
    }

    @After
    public void down() {
        closeTcp();
        BluetoothController.getInstance(app).release();
        printer.stop();
        // remoteSwitchRevertedOnFailure stops the cloud itself, so a second stop may throw, and
        // that exception is ignored here.
        try {
            cloud.stop();
        } catch (RuntimeException stoppedAlready) {
        }
    }

    void closeTcp() {
        new BasePresenter(app).closeTcpConnection();
    }

    /** The printer session the main screen opens (as VerifyPresenter / SearchPresenter.initSocket do). */
    void session() throws Exception {
        // The same connect command is used for the heartbeat and for the direct send.
        final String connect = PrintCommandBuilder.buildConnectCommand(printer.code);
        // The instance initializer runs connect, heartbeat and direct send in that order while the
        // object is constructed.
        new BasePresenter(app) {
            {
                connectTcpWith("127.0.0.1");
                setTcpHeartbeat(connect);
                connectTcpDirect(connect);
            }
        };
        waitFor(() -> printer.receivedCmds().contains(1101));
    }

    static void waitFor(BooleanSupplier done) throws Exception {
        // Gives up after 600 rounds. Each round idles the main looper 40 ms and sleeps 25 ms, so a
        // timeout means 24 s of looper time and at least 15 s of wall time.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 600);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            Thread.sleep(25);
        }
    }

    static void loaded(Activity a) throws Exception {
        // Loaded means the activity's progress dialog is null or no longer showing.
        waitFor(() -> ((BaseMvpActivity) a).dialog == null || !((BaseMvpActivity) a).dialog.isShowing());
    }

    <T extends Activity> T start(Class<T> c) throws Exception {
        T a = Robolectric.buildActivity(c).setup().get();
        loaded(a);
        return a;
    }

    /** The activity the app asked for last, started as the system would. */
    <T extends Activity> T opened(Class<T> c) throws Exception {
        Intent i = shadowOf(app).getNextStartedActivity();
        // Fails with a clear message if the app started a different screen; if nothing was
        // started, i is null and getComponent throws.
        assertEquals(c.getName(), i.getComponent().getClassName());
        T a = Robolectric.buildActivity(c, i).setup().get();
        loaded(a);
        return a;
    }

    static void back(Activity parent, Activity child) {
        // Delivers the child's result code and data to the parent's onActivityResult; the child's
        // start intent is passed so the shadow can match the original request.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void dialogButton(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void hubShowsPrintSettingsToTheAdminAndOpensFirmware() throws Exception {
        SettingActivity hub = start(SettingActivity.class);
        // As administrator, the print settings entry is visible.
        assertEquals(View.VISIBLE, hub.findViewById(R.id.setting_print).getVisibility());
        click(hub, R.id.setting_firmware);
        assertEquals(SettingFirmwareActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        click(hub, R.id.setting_print);
        assertEquals(SettingPrintActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void printSettingsAndFirmwareOnlyForTheAdminInLanMode() throws Exception {
        // Logged in as OTHER, so the hub hides print settings and the firmware entry answers with
        // a toast only.
        prefs.putString("mobilelog", OTHER);
        cloud.tokens.put("tok", OTHER);
        SettingActivity hub = start(SettingActivity.class);
        assertEquals(View.GONE, hub.findViewById(R.id.setting_print).getVisibility());
        click(hub, R.id.setting_firmware);
        assertEquals("您不是该设备管理员，无法操作", toast());
        prefs.putString("mobilelog", ADMIN);
        cloud.tokens.put("tok", ADMIN);
        // Login type 2: the admin sees print settings, but firmware shows a toast and starts no
        // activity.
        prefs.putInt("logintype", 2);
        hub = start(SettingActivity.class);
        assertEquals(View.VISIBLE, hub.findViewById(R.id.setting_print).getVisibility());
        click(hub, R.id.setting_firmware);
        assertEquals("请连接本地打印机", toast());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Bound users: an administrator's row is never deleted.
        SettingPrintUserActivity users = start(SettingPrintUserActivity.class);
        // Row 0 is the administrator; deleting it is refused and the cloud keeps its single user.
        swipeAndDelete(users, 0);
        assertEquals("管理员不允许删除", toast());
        assertEquals(1, cp.users.size());
    }

    @Test
    public void pagesExpandHelpAndAbout() throws Exception {
        SettingActivity hub = start(SettingActivity.class);
        click(hub, R.id.setting_expand);
        Activity shop = opened(SettingExpandActivity.class);
        assertEquals("http://127.0.0.1/index.php?m=book&a=cate&cid=3", shadowOf((WebView) shop.findViewById(R.id.red_webview)).getLastLoadedUrl());
        click(hub, R.id.setting_usinghelp);
        assertEquals(View.VISIBLE, opened(SettingUsingHelpActivity.class).findViewById(R.id.re1).getVisibility());
        click(hub, R.id.setting_about);
        Activity about = opened(SettingAboutActivity.class);
        assertEquals("软件版本  1.0", text(about, R.id.about_tv1));
        assertTrue(text(about, R.id.about_copy).contains("2014-" + Calendar.getInstance().get(Calendar.YEAR)));
    }

    @Test
    public void homeworkUsersListedAndOneUnbound() throws Exception {
        // Two homework users; unbinding the first one through the confirm dialog leaves only Ann,
        // both in the cloud and in the list.
        cp.hwkUsers.add(new StandInCloud.HwkUser("o1", "Tom"));
        cp.hwkUsers.add(new StandInCloud.HwkUser("o2", "Ann"));
        SettingHomeWorkActivity a = start(SettingHomeWorkActivity.class);
        RecyclerView list = a.findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Tom", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        list.getChildAt(0).findViewById(R.id.bt_relieve).performClick();
        dialogButton(R.id.bt_confirm);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals(1, cp.hwkUsers.size());
        assertEquals("Ann", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void firmwareCheckedAndUpdatedWithProgress() throws Exception {
        // The cloud offers version 1.1.0 with a file whose bytes are the version string.
        cloud.firmwareVersion = "1.1.0";
        cloud.firmwareFile = "fw.bin";
        cloud.files.put("fw.bin", "1.1.0".getBytes());
        session();
        SettingFirmwareActivity a = start(SettingFirmwareActivity.class);
        // The printer's current version is read over the TCP session opened above.
        waitFor(() -> text(a, R.id.tv_about_ver).equals("当前打印机版本:V1.0.0"));
        click(a, R.id.setting_firmware);
        waitFor(() -> text(a, R.id.tv_cur_ver).equals("新版本:V1.1.0"));
        dialogButton(R.id.bt_confirm);
        assertEquals(View.VISIBLE, a.findViewById(R.id.lin_progress).getVisibility());
        waitFor(() -> text(a, R.id.tv_update_state).equals("升级完成，即将重启..."));
        // After the update the printer reports the new version, and the screen then finishes and
        // opens the main screen with fhtype 5.
        assertEquals("1.1.0", printer.softwareVersion);
        waitFor(a::isFinishing);
        assertEquals(5, shadowOf(app).getNextStartedActivity().getIntExtra("fhtype", 0));
    }

    @Test
    public void firmwareProgressStates() throws Exception {
        session();
        SettingFirmwareActivity a = start(SettingFirmwareActivity.class);
        com.zalvobex.jolimark_invoice.view.seek.NumberProgressBar bar = a.findViewById(R.id.numberbar1);
        a.showUpdateStep(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(4, bar.getProgress()); // one a second while downloading
        a.showUpdateStep(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(80, bar.getProgress()); // verifying: the ticks stop
        a.showUpdateStep(3);
        // Step 3 jumps the bar to 99 and finishes the screen only after a delay: not at once, but
        // within 2 s.
        assertEquals(99, bar.getProgress());
        assertFalse(a.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(a.isFinishing());
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(5, main.getIntExtra("fhtype", 0));
    }

    @Test
    public void printerRenamedOnPrinterAndCloud() throws Exception {
        session();
        SettingPrintActivity p = start(SettingPrintActivity.class);
        click(p, R.id.set_name);
        SettingPrintNameActivity n = opened(SettingPrintNameActivity.class);
        type(n, R.id.et_name, "New-Name 2!");
        // The name field drops everything but letters and digits: "New-Name 2!" becomes
        // "NewName2".
        assertEquals("NewName2", text(n, R.id.et_name));
        click(n, R.id.ib_gou);
        waitFor(n::isFinishing);
        // The new name reaches both the printer and the cloud; back() then lets the settings page
        // show it.
        assertEquals("NewName2", printer.name);
        assertEquals("NewName2", cp.name);
        back(p, n);
        assertEquals("NewName2", text(p, R.id.tv_name));
    }

    @Test
    public void adminMobileSetWithSmsCode() throws Exception {
        // No administrator is set yet, so the phone screen sets one.
        cp.adminMobile = "";
        SettingPrintActivity p = start(SettingPrintActivity.class);
        click(p, R.id.set_phone);
        SettingPrintPhoneActivity m = opened(SettingPrintPhoneActivity.class);
        type(m, R.id.et_phone, ADMIN);
        click(m, R.id.bt_get_captcha);
        // The screen sends a type 2 SMS request; the code is taken from the cloud once it exists
        // and typed in as a user would.
        waitFor(() -> cloud.code(ADMIN, 2) != null);
        type(m, R.id.et_code, cloud.code(ADMIN, 2));
        click(m, R.id.ib_gou);
        waitFor(m::isFinishing);
        assertEquals(ADMIN, cp.adminMobile);
        back(p, m);
        assertEquals(ADMIN, text(p, R.id.tv_phone));
    }

    @Test
    public void emailBound() throws Exception {
        SettingPrintActivity p = start(SettingPrintActivity.class);
        click(p, R.id.set_mail);
        SettingPrintEmailActivity e = opened(SettingPrintEmailActivity.class);
        type(e, R.id.et_address, "boss");
        click(e, R.id.ib_gou);
        waitFor(e::isFinishing);
        // The cloud stores the typed text as is, while the settings page shows it with a domain
        // added.
        assertEquals("boss", cp.email);
        back(p, e);
        assertEquals("boss@mail.example", text(p, R.id.tv_email_address));
    }

    @Test
    public void remotePrintingSwitched() throws Exception {
        SettingPrintActivity p = start(SettingPrintActivity.class);
        CompoundButton sw = p.findViewById(R.id.switchButton1);
        // The switch starts on. Turning it off sets the cloud's remote flag to 0 and shows the
        // success toast.
        assertTrue(sw.isChecked());
        sw.performClick();
        waitFor(() -> cp.remote == 0);
        loaded(p);
        assertFalse(sw.isChecked());
        assertEquals("打印机远程状态设置成功", toast());
    }

    @Test
    public void remoteSwitchRevertedOnFailure() throws Exception {
        cp.adminMobile = ""; // no administrator yet: set back at once, nothing sent
        CompoundButton sw = start(SettingPrintActivity.class).findViewById(R.id.switchButton1);
        // The request count before the click proves that nothing is sent while no administrator
        // exists.
        int sent = cloud.requests.size();
        sw.performClick();
        assertTrue(sw.isChecked());
        assertEquals(sent, cloud.requests.size());
        cp.adminMobile = ADMIN;
        CompoundButton sw2 = start(SettingPrintActivity.class).findViewById(R.id.switchButton1);
        cp.adminMobile = OTHER; // another admin took over: the cloud refuses
        sw2.performClick();
        // The switch flips off at once and turns back on when the cloud refuses, leaving remote at
        // 1.
        assertFalse(sw2.isChecked());
        waitFor(sw2::isChecked);
        assertEquals(1, cp.remote);
        cloud.stop(); // no network
        sw2.performClick();
        waitFor(sw2::isChecked);
    }

    @Test
    public void passwordChangedAndRemembered() throws Exception {
        session();
        SettingPrintPwdActivity a = start(SettingPrintPwdActivity.class);
        type(a, R.id.payPwdEditText, "5678");
        click(a, R.id.ib_gou);
        waitFor(a::isFinishing);
        // The expected code comes from a fresh printer built with the same SN and the new
        // password, so the test needs no copy of how codes are derived.
        String code = new StandInPrinter(SN).password("5678").code;
        assertEquals(code, printer.code);
        // The cached device entry must carry the new code as well.
        assertEquals(code, BaseModel.getCache(app).findByMac(SN).code);
        // Command 1107 must also go out carrying the new code as its token.
        waitFor(() -> {
            synchronized (printer) {
                for (JSONObject o : printer.received) if (o.optInt("cmd") == 1107 && code.equals(o.optString("token"))) return true;
            }
            return false;
        });
    }

    @Test
    public void boundUsersListedAddedAndDeletedBySwipe() throws Exception {
        // OTHER is bound as Bob, so the list shows two rows; row 1 is the one that can be deleted.
        cloud.bind(cp, OTHER, "Bob");
        SettingPrintUserActivity a = start(SettingPrintUserActivity.class);
        ListView list = a.findViewById(R.id.list);
        waitFor(() -> list.getChildCount() == 2);
        swipeAndDelete(a, 1);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, cp.users.size());
        click(a, R.id.ib_add);
        SettingPrintUserAddActivity add = opened(SettingPrintUserAddActivity.class);
        type(add, R.id.et_phone, "13800000003");
        type(add, R.id.et_note, "Ann");
        click(add, R.id.ib_gou);
        waitFor(add::isFinishing);
        // The new user lands at index 1 of the cloud's list, after ADMIN.
        assertEquals("Ann", cp.users.get(1).alias);
        back(a, add);
        waitFor(() -> list.getAdapter().getCount() == 2);
    }

    /**
     * Swipes 200 px left from 10 px inside the list's right edge at the row's middle height, with
     * down and up 100 ms apart and no move events in between. The row's last child must then be a
     * visible delete button.
     */
    void swipeAndDelete(Activity a, int row) throws Exception {
        ListView list = a.findViewById(R.id.list);
        waitFor(() -> list.getChildCount() > row);
        View v = list.getChildAt(row);
        float y = v.getTop() + v.getHeight() / 2f, x = list.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x - 200, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ViewGroup r = (ViewGroup) list.getChildAt(row);
        Button delete = (Button) r.getChildAt(r.getChildCount() - 1);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
    }

    @Test
    public void networkReadAndSavedStatic() throws Exception {
        printer.mask = "255.255.0.0";
        session();
        SettingPrintEtherNetActivity a = start(SettingPrintEtherNetActivity.class);
        // The mask field shows the value the printer reports, proving the settings were read over
        // the session.
        waitFor(() -> text(a, R.id.et_zw).equals("255.255.0.0"));
        CompoundButton sw = a.findViewById(R.id.switchButton1);
        assertTrue(sw.isChecked());
        sw.performClick();
        // Turning the switch off shows the fields for a static address.
        assertEquals(View.VISIBLE, a.findViewById(R.id.lin_other).getVisibility());
        type(a, R.id.et_ip, "127.0.0.9");
        type(a, R.id.et_zw, "255.0.0.0");
        click(a, R.id.bt_send);
        waitFor(a::isFinishing);
        // The printer takes ip mode 1 and the typed address and mask; the screen then opens the
        // main screen with fhtype 3.
        assertEquals(1, printer.ipmode);
        assertEquals("127.0.0.9", printer.ip);
        assertEquals("255.0.0.0", printer.mask);
        assertEquals(3, shadowOf(app).getNextStartedActivity().getIntExtra("fhtype", 0));
    }

    @Test
    public void badInputRefusedAndNothingSent() throws Exception {
        session();
        SettingPrintNameActivity n = start(SettingPrintNameActivity.class);
        // The name field still holds the current name, so confirming is refused.
        click(n, R.id.ib_gou); // the old name again
        assertEquals("输入的打印机名称不能与之前的相同", toast());
        SettingPrintPwdActivity pwd = start(SettingPrintPwdActivity.class);
        // Three digits are refused, while the four-digit "5678" is accepted in the password test.
        type(pwd, R.id.payPwdEditText, "567");
        click(pwd, R.id.ib_gou);
        assertEquals("请输入正确格式的口令", toast());
        SettingPrintEtherNetActivity net = start(SettingPrintEtherNetActivity.class);
        waitFor(() -> text(net, R.id.et_ip).length() > 0);
        net.findViewById(R.id.switchButton1).performClick();
        // 300 is out of range for an address byte.
        type(net, R.id.et_ip, "127.0.0.300");
        click(net, R.id.bt_send);
        assertEquals("IP地址不正确", toast());
        type(net, R.id.et_ip, "127.0.0.9");
        type(net, R.id.et_dns, "dns");
        click(net, R.id.bt_send);
        assertEquals("DNS服务器不正确", toast());
        SettingPrintPhoneActivity phone = start(SettingPrintPhoneActivity.class);
        // Seven digits is too short; ADMIN, which has eleven, is accepted elsewhere.
        type(phone, R.id.et_phone, "1380000");
        click(phone, R.id.bt_get_captcha);
        assertEquals("请输入正确的手机号码", toast());
        SettingPrintUserAddActivity add = start(SettingPrintUserAddActivity.class);
        type(add, R.id.et_phone, "bob");
        type(add, R.id.et_note, "Bob");
        click(add, R.id.ib_gou);
        assertEquals("手机号或者邮箱不正确", toast());
        // The looper is idled for a second so anything queued would already have reached the
        // printer. Then no settings command arrived, and the cloud received no requests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int cmd : new int[]{1106, 1104, 1103}) assertFalse(printer.receivedCmds().contains(cmd));
        assertTrue(cloud.requests.isEmpty());
    }
}
