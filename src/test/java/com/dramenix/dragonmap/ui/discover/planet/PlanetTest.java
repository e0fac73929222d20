/*
 * Drives the planet screen through Robolectric the way a user reaches it. Each test opens
 * PlanetActivity from a plain host activity with open(), clicks its buttons, and checks what the
 * screen's web view was last told to load through page(). The first test covers the signed globe
 * URL, which it fetches from the shared DragonServer, then zoom, search and locate. The second
 * checks the layer dialog against VIP status and a reward video, reading the stored choice back
 * from SettingsStore. The third checks that the tool overlay hides the map tools until a
 * PanelClosedEvent is posted.
 */
package com.dramenix.dragonmap.ui.discover.planet;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.ui.discover.Background;
import com.dramenix.dragonmap.ui.home.search.SearchActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import ads.AdManager;
import app.event.PanelClosedEvent;
import app.map.CoordinateConverter;
import app.settings.SettingsStore;
import app.text.TextConstants;
import server.DragonServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The planet view: a signed web globe, its ordinary/VIP layer, zoom, locate, search and the dial overlay. */
@RunWith(RobolectricTestRunner.class)
public class PlanetTest {

    /**
     * Starts the shared DragonServer once for the whole class, before any test runs, because the
     * first test opens the globe URL over a real HTTP connection and expects a 200 from it.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        DragonServer.startShared();
    }

    @Before
    public void setUp() {
        // Runs before every test. theVipLayerIsForVipOrOneVideo also calls it between its two
        // phases.
        Background.freshProcess();
    }

    @After
    public void tearDown() {
        // Only the VIP test turns ad test fill on. Turning it off after every test keeps later
        // tests from getting ads, even when that test fails part way.
        TTAdSdk.setTestFill(false);
    }

    /** Opens the planet view as the Discover tab's button does. */
    private static PlanetActivity open() {
        // A bare Activity is the caller PlanetActivity.start launches from. Background.follow is
        // given that caller and the expected class, and hands back the PlanetActivity.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PlanetActivity.start(from);
        return Background.follow(from, PlanetActivity.class);
    }

    private static ShadowWebView page(PlanetActivity planet) {
        ViewGroup container = planet.findViewById(R.id.container_web_planet);
        // The globe is the first child of container_web_planet, a web.MapWebView whose getView()
        // is cast to WebView. Its shadow records the last URL or javascript: call loaded, which is
        // what every assertion here compares.
        return shadowOf((WebView) ((web.MapWebView) container.getChildAt(0)).getView());
    }

    private static void chooseLayer(PlanetActivity planet, int layer) {
        planet.findViewById(R.id.btn_layer_type_planet).performClick();
        // The layer dialog is a MaterialDialog with a custom view, so the radio button and the
        // confirm button are looked up inside that view.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.getCustomView().findViewById(layer)).setChecked(true);
        dialog.getCustomView().findViewById(R.id.btn_confirm_planet_source).performClick();
        // Idling lets work posted by the confirm run before the caller asserts. The latest dialog
        // afterwards may be a new one, such as the refusal the VIP test reads.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void opensTheSignedGlobeZoomsSearchesAndLocates() throws Exception {
        // Server time is synced before the screen opens, as in every test here. The loaded URL
        // carries a timestamp query.
        Background.syncServerTime();
        PlanetActivity planet = open();
        String url = page(planet).getLastLoadedUrl();
        assertTrue(url.startsWith(TextConstants.earthMapUrl + "?timestamp="));
        // With no layer chosen, the URL ends with &imgLevel=2. After the VIP layer opens it ends
        // with &imgLevel=1 instead.
        assertTrue(url.endsWith("&imgLevel=2"));
        // The whole signed URL is requested. Reading the stream inside try-with-resources closes
        // it, and the response code must be 200.
        HttpURLConnection globe = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = globe.getInputStream()) {
            assertEquals(200, globe.getResponseCode());
        }

        planet.findViewById(R.id.btn_zoom_in_planet).performClick();
        // Zoom does not reload the page. The button calls javascript:zoomIn(); in it, so that call
        // becomes the last loaded URL.
        assertEquals("javascript:zoomIn();", page(planet).getLastLoadedUrl());
        planet.findViewById(R.id.btn_search_planet).performClick();
        Intent search = shadowOf(planet).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // The search intent must carry from=4. A missing extra would read as the default 0 and
        // fail.
        assertEquals(4, search.getIntExtra("from", 0));

        // Permission, an enabled GPS provider and a fix at latitude 30.2741, longitude 120.1551,
        // stamped with the current time, are all in place before the locate button is tapped.
        shadowOf(planet).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.2741);
        here.setLongitude(120.1551);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        planet.findViewById(R.id.btn_share_planet).performClick();
        shadowOf(getMainLooper()).idle();
        // wgs84ToGcj02 takes longitude first. The expected page call is locate(gcj[1],gcj[0]),
        // with the converted values rather than the raw GPS ones.
        double[] gcj = CoordinateConverter.wgs84ToGcj02(120.1551, 30.2741);
        assertEquals("javascript:locate(" + gcj[1] + "," + gcj[0] + ");", page(planet).getLastLoadedUrl());
    }

    @Test
    public void theVipLayerIsForVipOrOneVideo() {
        Background.syncServerTime();
        PlanetActivity planet = open();
        chooseLayer(planet, R.id.rb_planet_vip);
        MaterialDialog refused = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(refused.getContentView().getText().toString().startsWith("此功能仅对VIP用户开放"));
        // Without VIP or ads, choosing rb_planet_vip brings a refusal dialog, and the stored
        // planet type stays at 2001.
        assertEquals(2001, SettingsStore.getPlanetType());

        // with ads allowed, a video opens the VIP layer once, without keeping it
        Background.freshProcess();
        // Ads allowed, test fill and initAds are all set before the screen is opened again for the
        // second phase.
        Background.adsAllowed();
        TTAdSdk.setTestFill(true);
        AdManager.initAds(App.getInstance());
        planet = open();
        chooseLayer(planet, R.id.rb_planet_vip);
        MaterialDialog trial = (MaterialDialog) ShadowDialog.getLatestDialog();
        trial.getActionButton(DialogAction.POSITIVE).performClick();
        // Two seconds of looper time let the video come up before it is closed. The following idle
        // lets the close be handled.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(TTAdSdk.closeShowingAd(true));
        shadowOf(getMainLooper()).idle();
        assertTrue(page(planet).getLastLoadedUrl().endsWith("&imgLevel=1"));
        // The globe now loads &imgLevel=1 but the stored type is still 2001, so one video opens
        // the layer without saving the choice.
        assertEquals(2001, SettingsStore.getPlanetType());

        Background.logIn(true, 0);
        chooseLayer(planet, R.id.rb_planet_vip);
        // Once signed in through logIn(true, 0), the same choice is stored as 2002 and the VIP
        // layer loads with no dialog.
        assertEquals(2002, SettingsStore.getPlanetType());
        assertTrue(page(planet).getLastLoadedUrl().endsWith("&imgLevel=1"));
    }

    @Test
    public void theDialOverlayHidesThePanelUntilClosed() {
        Background.syncServerTime();
        PlanetActivity planet = open();
        planet.findViewById(R.id.btn_toggle_tool_planet).performClick();
        MaterialDialog tools = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The tool dialog is a list, and the label of its first item is checked before that item
        // is tapped.
        assertEquals("实用罗盘", tools.getItems().get(0).toString());
        Background.item(tools.getRecyclerView(), 0).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        ViewGroup dial = planet.findViewById(R.id.container_float_tool_planet);
        // After 400 ms, exactly one view sits in container_float_tool_planet and
        // map_tool_container_planet is GONE.
        assertEquals(1, dial.getChildCount());
        assertEquals(android.view.View.GONE, planet.findViewById(R.id.map_tool_container_planet).getVisibility());
        // Posting PanelClosedEvent on the default EventBus brings the map tools back, which needs
        // the screen subscribed. Another 400 ms lets them show again.
        EventBus.getDefault().post(new PanelClosedEvent());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(android.view.View.VISIBLE, planet.findViewById(R.id.map_tool_container_planet).getVisibility());
    }
}
