package com.hh85.liyiquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startOpensTheMainScreenAndFinishes() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
        // The main screen must set up from the exact intent the launch screen sent.
        Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    @Test
    public void webActivityLoadsTheGivenUrl() {
        Intent intent = new Intent().putExtra("url", "https://app.example/page");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView webView = web.findViewById(R.id.web_view);
        // The page shown must be the url extra, unchanged.
        assertEquals("https://app.example/page", shadowOf(webView).getLastLoadedUrl());
    }
}
