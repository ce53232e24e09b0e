/*
 * Checks that the app starts as the manifest describes. The application object must be YMApp, and
 * the package's launcher intent must resolve to SplashActivity. That activity, built from the same
 * intent, must show its localView image.
 */
package com.zalvobex.jolimark_invoice.activity.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.base.YMApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherActivityFromTheManifestShowsItsLayout() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof YMApp);
        // The package manager builds this intent from the manifest's launcher entry, so null here
        // means no activity declares one.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        // asSubclass throws if the named class is not an Activity, so the test fails before the
        // equality check.
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        assertEquals(SplashActivity.class, cls);

        // Passing the launch intent gives the activity the same action and categories a
        // home-screen launch would.
        Activity splash = Robolectric.buildActivity(cls, launch).setup().get();
        View image = splash.findViewById(R.id.localView);
        assertNotNull(image);
        assertEquals(View.VISIBLE, image.getVisibility());
    }
}
