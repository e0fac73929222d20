package com.dramenix.dragonmap.ui.discover.tool.weather;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.dramenix.dragonmap.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.DragonServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Nothing in the app starts the discover weather page: it starts from its intent. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    @BeforeClass
    public static void startServer() throws Exception {
        DragonServer.startShared();
    }

    @Test
    public void aLoadedPageIsCentredAndBackStepsBackInIt() {
        WeatherActivity page = Robolectric.buildActivity(WeatherActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WeatherActivity.class)).setup().get();
        WebView web = page.findViewById(R.id.webView);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(page.getResources().getDisplayMetrics().widthPixels / 2, web.getScrollX());

        // A link followed inside the page (the shadow's history stands in for the engine's): Back
        // goes back to the weather page, not out.
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory("https://widget-page.heweather.net/h5/city.html");
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
    }
}
