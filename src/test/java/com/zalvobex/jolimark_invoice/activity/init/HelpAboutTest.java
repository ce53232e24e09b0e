package com.zalvobex.jolimark_invoice.activity.init;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.zalvobex.jolimark_invoice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class HelpAboutTest {

    @Test
    public void helpLoadsItsPageAndAboutShowsVersionAndYears() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // Robolectric's WebView shadow records the last URL it was asked to load without fetching
        // it, so this checks which page the screen requests.
        assertEquals("http://127.0.0.1/appweb/useHelp.html",
                shadowOf((WebView) help.findViewById(R.id.webview_syzn)).getLastLoadedUrl());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("软件版本  1.0", ((TextView) about.findViewById(R.id.about_tv3)).getText().toString());
        // The year is read from the calendar when the test runs, so the expected line follows the
        // machine's clock instead of a fixed year.
        assertEquals("©Copyright 2014-" + Calendar.getInstance().get(Calendar.YEAR) + " 示例科技",
                ((TextView) about.findViewById(R.id.about_copy)).getText().toString());
    }
}
