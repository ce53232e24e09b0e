/*
 * Drives the wired network settings screen in Robolectric against the Bluetooth printer that
 * BlePrinterRule sets up. The test connects, opens the screen, and waits until the settings read
 * from the printer appear in the fields. It then turns off automatic addressing, enters static
 * values and sends them twice: the first attempt must show 配置失败 and the second 配置成功. Finally it
 * checks the exact bytes the printer kept and that the screen is finishing before it tears the
 * screen down and closes the link.
 */
package com.zalvobex.jolimark_invoice.activity.setting.print;

import static com.zalvobex.jolimark_invoice.server.ble.BlePrinterRule.click;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.server.ble.BlePrinterRule;
import com.zalvobex.jolimark_invoice.server.ble.ServerManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingPrintEtherNetActivityTest {
    @Rule
    public BlePrinterRule ble = new BlePrinterRule();

    private static void type(SettingPrintEtherNetActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private void apply(SettingPrintEtherNetActivity a, String gateway, String result) {
        type(a, R.id.et_wg, gateway);
        // The frame count taken before the click lets awaitFrames wait for exactly the one frame
        // this send adds.
        int sent = ble.gatt.frames.size();
        click(a, R.id.bt_send);
        ble.awaitFrames(sent + 1);
        // Advances the main looper clock by five seconds, so main-thread tasks that the send
        // posted with a delay run before the toast is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        BlePrinterRule.await(() -> result.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void readsTheWiredSettingsAndSavesStaticOnesOverBluetooth() {
        ble.connect();
        Intent intent = new Intent(ble.app, SettingPrintEtherNetActivity.class).putExtra("ctype", 1);
        ActivityController<SettingPrintEtherNetActivity> screen = Robolectric.buildActivity(SettingPrintEtherNetActivity.class, intent).setup();
        SettingPrintEtherNetActivity net = screen.get();
        // Filling the fields depends on a reply over Bluetooth, so the test polls for the IP
        // instead of reading it right after setup.
        BlePrinterRule.await(() -> "192.168.1.50".equals(((EditText) net.findViewById(R.id.et_ip)).getText().toString()));
        CompoundButton automatic = net.findViewById(R.id.switchButton1);
        assertTrue(automatic.isChecked());
        assertEquals("192.168.1.1", ((EditText) net.findViewById(R.id.et_wg)).getText().toString());

        // Clicking the switch turns automatic addressing off, so the static values typed next are
        // the ones that get sent.
        automatic.performClick();
        type(net, R.id.et_ip, "192.168.1.60");
        type(net, R.id.et_zw, "255.255.255.0");
        type(net, R.id.et_dns, "8.8.8.8");
        apply(net, "10.0.0.1", "配置失败");
        apply(net, "192.168.1.1", "配置成功");
        // The frame has four leading bytes (2, 0, 0, 0), followed by IP, mask, gateway and DNS at
        // four bytes each: 4 + 4 × 4 = 20.
        assertArrayEquals(new byte[]{2, 0, 0, 0, (byte) 192, (byte) 168, 1, 60, (byte) 255, (byte) 255, (byte) 255, 0,
                (byte) 192, (byte) 168, 1, 1, 8, 8, 8, 8}, ble.gatt.wired);
        assertTrue(net.isFinishing());
        // the link drops after the screen has gone
        screen.pause().stop().destroy();
        new ServerManager(ble.app).disconnect();
        // Idling runs the main-thread callbacks queued by the disconnect before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
