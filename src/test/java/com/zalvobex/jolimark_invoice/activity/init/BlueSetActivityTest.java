/*
 * Walks BlueSetActivity, the printer panel, through one long scenario against BlePrinterRule's
 * emulated printer. The printer's Wi-Fi is first set to its own AP name and password, with mode 2.
 * The test then connects and waits for the IP row before checking the header rows. Each
 * maintenance action follows in turn, checked by the frame the printer received or the work value
 * it reaches, and the main looper's clock runs the countdowns in test time. Later steps depend on
 * the state earlier ones leave behind, such as the frame count.
 */
package com.zalvobex.jolimark_invoice.activity.init;

import static com.zalvobex.jolimark_invoice.server.ble.BlePrinterRule.click;
import static com.zalvobex.jolimark_invoice.server.ble.BlePrinterRule.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.activity.config.ConfigWifiActivity;
import com.zalvobex.jolimark_invoice.activity.setting.maintain.SettingDMActivity;
import com.zalvobex.jolimark_invoice.server.ble.BlePrinterRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandInBlePrinter;

@RunWith(RobolectricTestRunner.class)
public class BlueSetActivityTest {
    @Rule
    public BlePrinterRule ble = new BlePrinterRule();

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void panelShowsThePrinterAndRunsItsMaintenance() {
        StandInBlePrinter printer = ble.gatt;
        // The printer is set up before connecting, so the panel's first read sees these values.
        printer.ssid = printer.apSsid;
        printer.password = printer.apPassword;
        printer.mode = 2;
        ble.connect();
        BlueSetActivity panel = Robolectric.buildActivity(BlueSetActivity.class).setup().get();
        // The IP text is the sign that the panel has read the printer. The other header rows are
        // asserted only after it appears.
        BlePrinterRule.await(() -> "192.168.1.50".equals(text(panel, R.id.tv_ip)));
        assertEquals("P-1234567", text(panel, R.id.tv_title));
        assertEquals("已连接", text(panel, R.id.tv_connect_state));
        assertEquals("没有导墨", text(panel, R.id.tv_printer_state));
        assertEquals("已连接Office", text(panel, R.id.tv_wifi_state));

        // ink priming: the confirm screen sends 3, and the panel counts 9 minutes down
        click(panel, R.id.bt0);
        SettingDMActivity dm = next(panel, SettingDMActivity.class);
        click(dm, R.id.bt_ok);
        // Frame counts add up over the whole test: three by the end of priming, and a fourth from
        // the deep clean.
        ble.awaitFrames(3);
        assertEquals(0, printer.work);
        assertEquals(Activity.RESULT_OK, shadowOf(dm).getResultCode());
        // Robolectric does not deliver the confirm screen's result by itself, so it is handed to
        // the panel, which starts the countdown.
        shadowOf(panel).receiveResult(dm.getIntent(), Activity.RESULT_OK, null);
        // 540 seconds of looper time is the 9-minute countdown, so the completion toast is already
        // there.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(540));
        assertEquals("导墨完成", ShadowToast.getTextOfLatestToast());

        // deep clean: command 5, then a minute's countdown with every button off
        click(panel, R.id.bt2);
        ble.awaitFrames(4);
        // The first byte of the fourth frame is the command, 5 for deep clean.
        assertEquals(5, printer.frames.get(3)[0]);
        // After one second the button shows 59S and the other buttons, checked on bt7, are
        // disabled. Sixty more seconds end the count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59S", ((Button) panel.findViewById(R.id.bt2)).getText().toString());
        assertFalse(panel.findViewById(R.id.bt7).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("喷墨头深度清洗完成", ShadowToast.getTextOfLatestToast());

        // calibration: pattern of mode 1, then its offset
        click(panel, R.id.bt4);
        Dialog calibration = ShadowDialog.getLatestDialog();
        // The same print button is tapped twice, first before any value is typed and then after -3
        // is entered. The await then finds -3 in offsets[1].
        calibration.findViewById(R.id.bt_print_jz).performClick();
        ((EditText) calibration.findViewById(R.id.et_jzz)).setText("-3");
        calibration.findViewById(R.id.bt_print_jz).performClick();
        BlePrinterRule.await(() -> printer.offsets[1] == -3);
        assertEquals(1, printer.pattern);

        // cartridge and print-head replacement start on the printer
        click(panel, R.id.bt6);
        // Both replacement dialogs confirm through the same button id, and each is checked by the
        // work value the printer reaches.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ghpt).performClick();
        BlePrinterRule.await(() -> printer.work == 33);
        click(panel, R.id.bt5);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ghpt).performClick();
        BlePrinterRule.await(() -> printer.work == 7);

        click(panel, R.id.bt7);
        PrintDataActivity stats = next(panel, PrintDataActivity.class);
        assertEquals("http://127.0.0.1/dist/html/appEchart.html?device_id=1234567",
                shadowOf((WebView) stats.findViewById(R.id.webview_syzn)).getLastLoadedUrl());
        click(panel, R.id.ib_more);
        next(panel, AboutActivity.class);
        click(panel, R.id.re_ip);
        // Only the extra on the intent opened by re_ip is checked, not its target class.
        assertEquals(1, shadowOf(panel).getNextStartedActivity().getIntExtra("ctype", 0));
        click(panel, R.id.re_wifi);
        Intent wifi = shadowOf(panel).getNextStartedActivity();
        assertEquals(ConfigWifiActivity.class.getName(), wifi.getComponent().getClassName());
        assertEquals(1, wifi.getIntExtra("ctype", 0));
    }
}
