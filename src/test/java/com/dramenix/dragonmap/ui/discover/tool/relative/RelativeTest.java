/*
 * Robolectric test of the relative-name calculator, a WebView page. It checks that the page URL is
 * built from TextConstants.serverHost. It then fetches that page from the shared local server with
 * different chain query strings and inspects the returned HTML directly, without running it in the
 * WebView.
 */
package com.dramenix.dragonmap.ui.discover.tool.relative;

import android.webkit.WebView;

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.tool.Tool;
import com.dramenix.dragonmap.ui.discover.tool.ToolRun;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import app.text.TextConstants;
import server.DragonServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RelativeTest {

    @BeforeClass
    public static void startServer() throws Exception {
        DragonServer.startShared();
    }

    /**
     * Reads the whole response as UTF-8: the \A delimiter matches only at the start of input, so
     * next() returns the entire body, and an empty body would make next() throw.
     */
    private static String page(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
    }

    @Test
    public void calculatorPageComesFromTheServerAndNamesTheRelative() throws Exception {
        RelativeActivity screen = ToolRun.open(Tool.TOOL_QSCH, RelativeActivity.class);
        String url = shadowOf((WebView) screen.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The screen loads from the configured host, which the shared server answers.
        assertEquals(TextConstants.serverHost + "zt/calculator2016/dist.php", url);

        // The page's keys walk the chain: my father's mother, my mother's younger brother's son.
        String grandma = page(url + "?chain=f,m");
        assertTrue(grandma.contains("<div class=\"chain\">我的爸爸的妈妈</div><div class=\"result\">奶奶</div>"));
        // The chain mother, younger brother, son must produce the cousin term.
        assertTrue(page(url + "?chain=m,lb,s").contains(">表弟<"));
        // Too far for the table: the element the app's script rewrites.
        assertTrue(page(url + "?chain=w,os,h,lb").contains("class=\"cal__a\""));
    }
}
