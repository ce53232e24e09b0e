/*
 * Robolectric test that walks the printer maintenance screens over the Bluetooth link from
 * BlePrinterRule. The rule's gatt object records what the app wrote: the pattern, the offsets, the
 * work code and the raw frames. The test goes from SettingActivity into SettingMaintainActivity,
 * then runs calibration, print-head and cartridge replacement, and a print-head clean with its
 * countdown. It ends with a clean that is refused after a disconnect. Screens the app starts are
 * built from their intents with the rule's next helper, and delays are passed by idling the main
 * looper.
 */
package com.zalvobex.jolimark_invoice.activity.setting;

import static com.zalvobex.jolimark_invoice.server.ble.BlePrinterRule.click;
import static com.zalvobex.jolimark_invoice.server.ble.BlePrinterRule.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.activity.setting.maintain.SettingCorrectActivity;
import com.zalvobex.jolimark_invoice.activity.setting.maintain.SettingMaintainActivity;
import com.zalvobex.jolimark_invoice.activity.setting.maintain.SettingReplaceMHActivity;
import com.zalvobex.jolimark_invoice.activity.setting.maintain.SettingReplacePTActivity;
import com.zalvobex.jolimark_invoice.server.ble.BlePrinterRule;
import com.zalvobex.jolimark_invoice.server.ble.ServerManager;
import com.zalvobex.jolimark_invoice.util.PreferenceStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MaintenanceTest {
    @Rule
    public BlePrinterRule ble = new BlePrinterRule();

    private void step(Activity a, int id) {
        // After each click the main looper is idled for one second, so any delayed follow-up of
        // the replacement screens has run before the next step.
        click(a, id);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void settingsConnectsThenMaintenanceRunsItsJobsAndResumesTheCountdown() {
        // The serial is stored before the settings screen starts, so it is in place when the
        // maintenance entry is clicked.
        PreferenceStore.getInstance().putString("sn", "1234567");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings, R.id.setting_maintain);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Waits until a start request is pending; the maintenance screen is then built from that
        // same intent.
        BlePrinterRule.await(() -> shadowOf(settings).peekNextStartedActivity() != null);
        ActivityController<SettingMaintainActivity> first = Robolectric.buildActivity(SettingMaintainActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup();
        SettingMaintainActivity maintain = first.get();
        assertEquals(SettingMaintainActivity.class, maintain.getClass());

        // calibration: pattern of mode 2 from the dialog, then its offset on the correction screen
        click(maintain, R.id.bt4);
        // rb2 picks mode 2. The value typed on the correction screen is then expected at
        // offsets[2], and the pattern sent is 2.
        ShadowDialog.getLatestDialog().findViewById(R.id.rb2).performClick();
        click(maintain, R.id.bt_print);
        SettingCorrectActivity correct = next(maintain, SettingCorrectActivity.class);
        ((EditText) correct.findViewById(R.id.et_value)).setText("4");
        click(correct, R.id.bt_set);
        BlePrinterRule.await(() -> ble.gatt.offsets[2] == 4);
        assertEquals(2, ble.gatt.pattern);
        // opened again after its value step, the dialog starts from the mode choice
        click(maintain, R.id.bt4);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.bt_print_jz).performClick();
        // Pressing print in the dialog reveals the value row ln_jzz.
        BlePrinterRule.await(() -> dialog.findViewById(R.id.ln_jzz).getVisibility() == View.VISIBLE);
        ((EditText) dialog.findViewById(R.id.et_jzz)).setText("-"); // no value yet: refused
        dialog.findViewById(R.id.bt_print_jz).performClick();
        assertEquals("校准值不可为空", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.iv_dclose).performClick();
        click(maintain, R.id.bt4);
        // After close and reopen, the mode choice row ln_jz_rd is visible again.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ln_jz_rd).getVisibility());
        // The dialog is dismissed so later getLatestDialog calls cannot reach it.
        dialog.dismiss();

        // print head in five steps, cartridge in two
        click(maintain, R.id.bt5);
        SettingReplacePTActivity pt = next(maintain, SettingReplacePTActivity.class);
        // Print head: start sets work 7, three next presses follow, and ok sets work back to 0 and
        // finishes the screen; five steps in all.
        step(pt, R.id.bt_start);
        BlePrinterRule.await(() -> ble.gatt.work == 7);
        step(pt, R.id.bt_next);
        step(pt, R.id.bt_next);
        step(pt, R.id.bt_next);
        step(pt, R.id.bt_ok);
        BlePrinterRule.await(() -> ble.gatt.work == 0);
        assertTrue(pt.isFinishing());
        click(maintain, R.id.bt6);
        SettingReplaceMHActivity mh = next(maintain, SettingReplaceMHActivity.class);
        step(mh, R.id.bt_start);
        // Starting the cartridge job sets work 33; ok finishes the screen.
        BlePrinterRule.await(() -> ble.gatt.work == 33);
        step(mh, R.id.bt_ok);
        assertTrue(mh.isFinishing());
        // turned: the restored step stays the only one
        SettingReplaceMHActivity turned = Robolectric.buildActivity(SettingReplaceMHActivity.class).setup().recreate().get();
        assertEquals(1, ((ViewGroup) turned.findViewById(R.id.content)).getChildCount());

        // print-head clean; the countdown goes on when the screen is opened again
        int sent = ble.gatt.frames.size();
        click(maintain, R.id.bt1);
        ble.awaitFrames(sent + 1);
        // The clean's frame starts with byte 4.
        assertEquals(4, ble.gatt.frames.get(sent)[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The first screen is destroyed while its countdown runs; a new instance must pick the
        // countdown up.
        first.pause().stop().destroy();
        SettingMaintainActivity again = Robolectric.buildActivity(SettingMaintainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // bt1 shows the seconds left. About two seconds of looper time have passed, so a value
        // between 1 and 58 shows the count carried over.
        int left = Integer.parseInt(((Button) again.findViewById(R.id.bt1)).getText().toString().trim());
        assertTrue(left > 0 && left < 59);
        // bt0 stays disabled while the countdown runs.
        assertFalse(again.findViewById(R.id.bt0).isEnabled());
        // Once 60 s have passed, bt1 shows its label again and bt0 is enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("喷头清洗", ((Button) again.findViewById(R.id.bt1)).getText().toString());
        assertTrue(again.findViewById(R.id.bt0).isEnabled());

        // link lost: the clean is not sent, so no countdown
        new ServerManager(ble.app).disconnect();
        click(again, R.id.bt1);
        assertEquals("蓝牙连接已断开", ShadowToast.getTextOfLatestToast());
        // bt0 still enabled after the refused clean shows that no countdown started.
        assertTrue(again.findViewById(R.id.bt0).isEnabled());
    }
}
