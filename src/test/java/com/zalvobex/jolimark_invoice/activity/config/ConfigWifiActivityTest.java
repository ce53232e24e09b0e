/*
 * Tests ConfigWifiActivity's two ways of passing the phone's Wi-Fi to a printer, against
 * BlePrinterRule's emulated printer. With ctype 1 the credentials go over a Bluetooth connection;
 * without it the printer listens for AirKiss. Each test types a password, taps send, waits for the
 * screen to finish, then checks what the printer recorded and the last toast.
 */
package com.zalvobex.jolimark_invoice.activity.config;

import static com.zalvobex.jolimark_invoice.server.ble.BlePrinterRule.click;
import static com.zalvobex.jolimark_invoice.server.ble.BlePrinterRule.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.activity.init.HelpActivity;
import com.zalvobex.jolimark_invoice.server.ble.BlePrinterRule;
import com.zalvobex.jolimark_invoice.util.WifiHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ConfigWifiActivityTest {
    @Rule
    public BlePrinterRule ble = new BlePrinterRule();

    /** The phone is on the Wi-Fi "Office". */
    @Before
    public void onOfficeWifi() {
        // Clears WifiHelper's cached singleton, so it is built again from this test's shadowed
        // Wi-Fi state rather than one left by an earlier test.
        ReflectionHelpers.setStaticField(WifiHelper.class, "instance", null);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Office");
        shadowOf((WifiManager) ble.app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // Marks the active network as connected Wi-Fi, so connectivity checks agree with the SSID
        // set above.
        shadowOf((ConnectivityManager) ble.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Builds and resumes the screen with the given intent, types the password and taps send. The
     * returned controller lets a test drive the rest of the lifecycle.
     */
    private ActivityController<ConfigWifiActivity> send(Intent intent, String password) {
        ActivityController<ConfigWifiActivity> c = Robolectric.buildActivity(ConfigWifiActivity.class, intent).setup();
        ((EditText) c.get().findViewById(R.id.et_pwd)).setText(password);
        click(c.get(), R.id.bt_send);
        return c;
    }

    @Test
    public void bluetoothSendsTheWifiAndReportsThePrintersAnswer() {
        // The Bluetooth link is brought up before the screen is built.
        ble.connect();
        ActivityController<ConfigWifiActivity> c = send(new Intent(ble.app, ConfigWifiActivity.class).putExtra("ctype", 1), "12345678");
        BlePrinterRule.await(() -> c.get().isFinishing());
        // These values are read from the emulated printer, so they show what it was actually sent,
        // not what the screen displays.
        assertEquals("Office", ble.gatt.ssid);
        assertEquals("12345678", ble.gatt.password);
        assertEquals(2, ble.gatt.mode);
        assertEquals("配置成功", ShadowToast.getTextOfLatestToast());
        // the delayed cancel after the send finds the screen gone
        c.pause().stop().destroy();
        // Ten seconds of looper time make the delayed cancel run inside this test, against the
        // destroyed activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    @Test
    public void airKissHandsTheWifiToThePrinterAndTheHelpLinkOpens() throws Exception {
        // Nothing connects over Bluetooth here. The printer listens for AirKiss instead, and the
        // intent carries no ctype.
        ble.gatt.listenAirKiss();
        ConfigWifiActivity wifi = send(new Intent(ble.app, ConfigWifiActivity.class), "12345678").get();
        BlePrinterRule.await(wifi::isFinishing);
        assertEquals("12345678", ble.gatt.password);
        assertEquals(4, ble.gatt.network());
        assertEquals(wifi.getString(R.string.drive_connect), ShadowToast.getTextOfLatestToast());

        // The help button on the same, already finishing activity still opens HelpActivity, and
        // the URL is matched exactly, index included.
        click(wifi, R.id.ib_more);
        HelpActivity help = next(wifi, HelpActivity.class);
        assertEquals("http://127.0.0.1/appweb/useHelpDetail.html?index=13",
                shadowOf((WebView) help.findViewById(R.id.webview_syzn)).getLastLoadedUrl());
    }
}
