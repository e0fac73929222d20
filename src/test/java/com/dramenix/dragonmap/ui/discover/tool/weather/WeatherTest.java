package com.dramenix.dragonmap.ui.discover.tool.weather;

import android.content.Intent;
import android.webkit.WebView;

import com.dramenix.dragonmap.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.DragonServer;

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
    public void weatherPageStartsFromItsIntent() {
        WeatherActivity page = Robolectric.buildActivity(WeatherActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WeatherActivity.class)).setup().get();
        WebView web = page.findViewById(R.id.webView);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("heweather"));
    }
}
