/*
 * Exercises the web street-view screen that CommonActivity.openQqjj opens. The screen keeps two
 * web layers in its map container, street view at index 0 and the map at index 1. The tests read
 * them through Robolectric's ShadowWebView: the URLs they load, the javascript calls that move the
 * map, and the jsObj interfaces the pages call back into. Each test starts from a fresh process
 * with the server's time synced, and the last test shows that the free-look count survives a fresh
 * process.
 */
package com.dramenix.dragonmap.ui.discover.jj;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.ui.discover.Background;
import com.dramenix.dragonmap.ui.home.search.SearchActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.event.SearchLocationResult;
import app.map.CoordinateConverter;
import app.text.TextConstants;
import server.DragonServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web street view: a signed page, search and my location, coordinates copied, three free looks then VIP. */
@RunWith(RobolectricTestRunner.class)
public class StreetViewTest {

    @BeforeClass
    public static void startServer() throws Exception {
        DragonServer.startShared();
    }

    @Before
    public void setUp() {
        Background.freshProcess();
        // The server time is synced after the fresh process, in that order, before any page is
        // opened.
        Background.syncServerTime();
    }

    /** Opens the street view as the Discover tab's button does. */
    private static CommonActivity open() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CommonActivity.openQqjj(from);
        return Background.follow(from, CommonActivity.class);
    }

    /** The map layer (index 1) or the street-view layer (index 0) of the page. */
    private static ShadowWebView layer(CommonActivity streetView, int index) {
        FrameLayout container = streetView.findViewById(R.id.map);
        // Each child of the container is a web.MapWebView wrapper; getView returns the WebView
        // whose loads the shadow records.
        web.MapWebView view = (web.MapWebView) container.getChildAt(index);
        return shadowOf((WebView) view.getView());
    }

    private static String expectedLocate(double lat, double lng) {
        // The converter takes longitude first, and the expected call puts element 1 before element
        // 0. The fragment's load must match this whole string, digits included, because the
        // comparison is on the full URL.
        double[] gcj = CoordinateConverter.wgs84ToGcj02(lng, lat);
        return "javascript:locate(" + gcj[1] + "," + gcj[0] + ");";
    }

    @Test
    public void opensTheSignedPageAndGoesToASearchedPlaceAndToMyLocation() throws Exception {
        CommonActivity streetView = open();
        String url = layer(streetView, 1).getLastLoadedUrl();
        assertTrue(url.startsWith(TextConstants.serverHost + "panorama?timestamp="));
        // The street-view layer loads the very same signed URL with &location=US appended, so both
        // layers carry one timestamp.
        assertEquals(url + "&location=US", layer(streetView, 0).getLastLoadedUrl());
        // Fetching the signed URL from the shared server shows that the page is really served with
        // status 200.
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = page.getInputStream()) {
            assertEquals(200, page.getResponseCode());
        }

        streetView.findViewById(R.id.search).performClick();
        Intent search = shadowOf(streetView).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // The from extra, 2 here, tells the search screen where its result goes; the result comes
        // back as a SearchLocationResult posted on the default EventBus.
        assertEquals(2, search.getIntExtra("from", 0));
        EventBus.getDefault().post(new SearchLocationResult(31.2304, 121.4737, null));
        assertEquals(expectedLocate(31.2304, 121.4737), layer(streetView, 1).getLastLoadedUrl());

        // The permission, an enabled GPS provider and a fix stamped with the current time are all
        // in place before the target button is pressed.
        shadowOf(streetView).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9087);
        here.setLongitude(116.3975);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        streetView.findViewById(R.id.target).performClick();
        // Idling the main looper lets the location reach the map before the map layer's last load
        // is read.
        shadowOf(getMainLooper()).idle();
        assertEquals(expectedLocate(39.9087, 116.3975), layer(streetView, 1).getLastLoadedUrl());
    }

    @Test
    public void theCoordinatesOfTheMapAreShownAndCopied() {
        CommonActivity streetView = open();
        // The map page calls into the app through jsObj; calling onMapMove directly plays the page
        // reporting a move to 39.9, 116.4.
        QqjjFragment.MapJsInterface page = (QqjjFragment.MapJsInterface) layer(streetView, 1).getJavascriptInterface("jsObj");
        page.onMapMove(39.9, 116.4);
        shadowOf(getMainLooper()).idle();
        TextView coordinates = streetView.findViewById(R.id.zb);
        // The coordinates are shown longitude first, each with eight decimals, so 116.4 becomes
        // 116.40000000.
        assertEquals("经：116.40000000 纬：39.90000000", coordinates.getText().toString());
        coordinates.performClick();
        assertEquals("已复制到剪切板", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) streetView.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("经：116.40000000 纬：39.90000000", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void threeFreeLooksThenOnlyVip() {
        CommonActivity streetView = open();
        QqjjFragment.PanoJsInterface pano = (QqjjFragment.PanoJsInterface) layer(streetView, 0).getJavascriptInterface("jsObj");
        // Each of the first three isPano(true) calls is allowed, and its toast counts 1, 2 and 3;
        // pressing exit between calls ends that look.
        for (int i = 1; i <= 3; i++) {
            assertTrue(pano.isPano(true));
            shadowOf(getMainLooper()).idle();
            assertEquals("您可以试看3次，当前第" + i + "次", ShadowToast.getTextOfLatestToast());
            assertEquals("返回", ((TextView) streetView.findViewById(R.id.exit_text)).getText().toString());
            streetView.findViewById(R.id.exit).performClick();
        }
        // The fourth look is refused and the toast points to VIP.
        assertFalse(pano.isPano(true));
        shadowOf(getMainLooper()).idle();
        assertEquals("您已经试看过3次了，开通VIP后免费观看", ShadowToast.getTextOfLatestToast());
        // the trial is kept: a new visit still refuses
        Background.freshProcess();
        streetView = open();
        // The new visit has new page layers, so its pano interface is fetched again before it
        // refuses.
        pano = (QqjjFragment.PanoJsInterface) layer(streetView, 0).getJavascriptInterface("jsObj");
        assertFalse(pano.isPano(true));

        // Logging in as VIP lifts the limit on the same interface without reopening the screen.
        Background.logIn(true, 0);
        assertTrue(pano.isPano(true));
    }
}
