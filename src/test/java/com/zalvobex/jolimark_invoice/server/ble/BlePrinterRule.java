package com.zalvobex.jolimark_invoice.server.ble;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.zalvobex.jolimark_invoice.util.PreferenceStore;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import standin.StandInBlePrinter;
import standin.StandInPrinter;

/** The stand-in printer "1234567" running, its Bluetooth side "P-1234567" answering under the shadows. */
public class BlePrinterRule extends ExternalResource {
    public final StandInPrinter printer = new StandInPrinter("1234567");
    public final StandInBlePrinter gatt = new StandInBlePrinter();
    public BluetoothDevice device;
    public Context app;

    @Override
    protected void before() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // a controller left by an earlier test belongs to that test's application
        ReflectionHelpers.setStaticField(BluetoothController.class, "instance", null);
        new PreferenceStore(app);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        device = printer.start().startBluetooth(app);
        gatt.attach(device);
    }

    @Override
    protected void after() {
        printer.stop();
        gatt.close();
        BluetoothController.getInstance(app).release();
    }

    /** Connects as picking the printer does, and waits for the link. */
    public void connect() {
        ServerManager link = new ServerManager(app);
        link.connect(device.getAddress());
        await(link::isReady);
    }

    /** Runs the main looper until the condition holds; the write thread and sockets run on their own. */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /** Waits until n command frames have reached the printer. */
    public void awaitFrames(int n) {
        await(() -> gatt.frames.size() >= n);
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertTrue(v.isEnabled());
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the screen the activity asked for, with its intent. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue(intent != null && cls.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
