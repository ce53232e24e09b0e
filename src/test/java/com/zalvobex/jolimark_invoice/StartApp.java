/*
 * Sets up a phone that grants every requested permission and has Bluetooth LE switched on, starts
 * a StandInPrinter with its Bluetooth side and a StandInCloud, and then plays the system's part
 * for 15 seconds. A hand-kept back stack of ActivityControllers takes in each activity the app
 * starts and drops each one that finishes, resuming the one beneath. At the end, the top screen's
 * decor view is drawn into a bitmap and written out as PNG.
 */
package com.zalvobex.jolimark_invoice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInBlePrinter;
import standin.StandInCloud;
import standin.StandInPrinter;

/**
 * The start command (the app's host here): boots the app under Robolectric from the manifest's
 * launcher activity with the real YMApp, the stand-in printer and cloud on this machine, and
 * jolimark.host=127.0.0.1 (pom.xml); runs the main looper as a user waits, starts each activity the
 * app asks for, prints each screen it reaches and saves the last one to target/screen.png.
 * Run: mvn -B test -Dtest=StartApp (not part of the default test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The phone: the user allows what the app asks, Bluetooth LE is there and on.
        PackageManager pm = app.getPackageManager();
        // Grants exactly the permissions the manifest requests, so runtime permission checks pass
        // without a prompt.
        shadowOf(app).grantPermissions(pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);

        StandInPrinter printer = new StandInPrinter("JM10500001").password("1234").start();
        // Wires the BLE emulation to the same printer instance that serves the network side.
        new StandInBlePrinter().attach(printer.startBluetooth(app));
        StandInCloud cloud = new StandInCloud().start();

        // The back stack is kept by hand, bottom first, because Robolectric does not act on
        // startActivity by itself.
        List<ActivityController<? extends Activity>> stack = new ArrayList<>();
        stack.add(launch(pm.getLaunchIntentForPackage(app.getPackageName())));
        // Runs for a fixed 15 seconds of wall-clock time, whatever the app does.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Advances the looper clock by 100 ms so posted delays fire, while the real sleep
            // gives background threads time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            Intent next = shadowOf(app).getNextStartedActivity();
            ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
            if (next != null) {
                top.pause();
                stack.add(launch(next));
                // An activity that finished itself while starting the next one is destroyed and
                // removed. Otherwise it is only stopped and stays below.
                if (top.get().isFinishing()) stack.remove(top.stop().destroy());
                else top.stop();
            } else if (top.get().isFinishing() && stack.size() > 1) {
                stack.remove(top.pause().stop().destroy());
                // The uncovered activity goes through restart and resume as it would after Back,
                // and its texts are printed again.
                show(stack.get(stack.size() - 1).restart().resume().get());
            }
        }
        Activity last = stack.get(stack.size() - 1).get();
        show(last);
        View decor = last.getWindow().getDecorView();
        // The size comes from the @Config qualifiers, 360x640 dp at xhdpi (density 2), about 720
        // by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screen.png");
        printer.stop();
        cloud.stop();
    }

    private static ActivityController<? extends Activity> launch(Intent intent) throws Exception {
        // Only explicit intents can be launched, because the class name is read from the intent's
        // component.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and visible, so the screen is laid out
        // before its texts are read.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        show(c.get());
        return c;
    }

    private static void show(Activity activity) {
        List<String> texts = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), texts);
        System.out.println("screen: " + activity.getClass().getSimpleName() + " " + texts);
    }

    private static void texts(View v, List<String> out) {
        // Views that are invisible or gone are skipped together with their whole subtree, so only
        // visible text is listed, depth first.
        if (v.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out. Buttons and edit fields are included because they are
        // TextViews.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
