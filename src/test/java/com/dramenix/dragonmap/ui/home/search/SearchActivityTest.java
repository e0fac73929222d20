/*
 * Drives the search screen from a freshly opened map tab with Robolectric and checks what it lists
 * and where it moves the map. Each test resets state and opens the map tab. openSearch then clicks
 * the search button and builds SearchActivity from the intent MainActivity recorded. The search
 * helper types a keyword, lets delayed main-looper work run, presses go, and only then reads the
 * titles of the laid-out rows. Map movement is checked on the camera center of the MapView taken
 * from the map container in setup.
 */
package com.dramenix.dragonmap.ui.home.search;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceStore;
import com.amap.api.services.core.PoiItemV2;
import com.dramenix.dragonmap.FreshProcess;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.online.MapMarker;
import com.dramenix.dragonmap.ui.main.MainActivity;
import com.mapbox.geojson.Point;
import com.mapbox.maps.MapView;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.collect.CollectManager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search, opened by the map tab's search button: keywords, history, latitude/longitude. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private MainActivity main;
    /**
     * Child 0 of map_container, read once per test; choosing a result or typing coordinates is
     * checked by its camera center.
     */
    private MapView mapView;

    /** The app's server replacement, before the app's classes read where their server is. */
    @org.junit.BeforeClass
    public static void startServer() throws Exception {
        server.DragonServer.startShared();
    }

    @Before
    public void openMapTab() {
        // Reset comes before the tab opens, so the tab starts from the state FreshProcess.reset
        // leaves rather than from places, markers or history an earlier test added.
        FreshProcess.reset();
        main = FreshProcess.openMapTab();
        mapView = (MapView) ((ViewGroup) main.findViewById(R.id.map_container)).getChildAt(0);
    }

    private SearchActivity openSearch() {
        // The click only records the intent on MainActivity's shadow, so the activity is built
        // from that recorded intent by hand.
        main.findViewById(R.id.action_search).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Work posted during setup, such as filling the history tags, runs before the activity is
        // handed back.
        shadowOf(getMainLooper()).idle();
        return search;
    }

    private static RecyclerView rows(SearchActivity search) {
        RecyclerView list = search.findViewById(R.id.recycler_view);
        // The list has no size until it is measured and laid out; an exact 720 by 4000 pixels is
        // tall enough that every expected row is created as a child, so getChildCount counts it.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        return list;
    }

    private static List<String> search(SearchActivity search, String keyword) {
        ((EditText) search.findViewById(R.id.search_text_input)).setText(keyword);
        // Moves the main looper's clock 400 ms ahead, so work posted with a delay after the text
        // change has run before go is pressed.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        search.findViewById(R.id.search_go).performClick();
        shadowOf(getMainLooper()).idle();
        List<String> titles = new ArrayList<>();
        RecyclerView list = rows(search);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.search_result_title);
            // Rows without a result title are skipped, so a list showing only a non-result row
            // yields an empty list.
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    @Test
    public void twoKeywordsFindPlacesAndTheChosenOneMovesTheMap() {
        // Both the added place and the collected marker contain the keyword 武汉, so one search
        // should find both kinds of entry.
        PlaceStore.add(new PoiItemV2("whu", new LatLonPoint(30.5405, 114.3678), "武汉大学", "武昌区八一路299号"));
        MapMarker home = new MapMarker();
        home.setId("1");
        home.setTitle("武汉的家");
        CollectManager.getInstance().addMarker(home);
        SearchActivity search = openSearch();

        List<String> wuhan = search(search, "武汉");
        // The collected marker is expected at index 0, ahead of the place, which only has to
        // appear somewhere in the list.
        assertEquals("武汉的家", wuhan.get(0));
        assertTrue(wuhan.contains("武汉大学"));
        List<String> lake = search(search, "西湖");
        // A second search replaces the rows, leaving exactly one title.
        assertEquals(java.util.Collections.singletonList("西湖"), lake);

        // Clicking that only row finishes search and centers the map on it; a tolerance of 1e-4
        // degrees is about 11 m of latitude.
        rows(search).getChildAt(0).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(search.isFinishing());
        Point center = mapView.getMapboxMap().getCameraState().getCenter();
        assertEquals(120.148732, center.longitude(), 1e-4);
        assertEquals(30.242816, center.latitude(), 1e-4);

        // The keyword is kept in the history the next search shows; clearing empties it.
        SearchActivity again = openSearch();
        TagFlowLayout tags = again.findViewById(R.id.tag_layout);
        // The last keyword searched is the first history tag on the next search screen.
        assertEquals("西湖", ((TextView) tags.getChildAt(0)).getText().toString());
        tags.getChildAt(0).performClick();
        assertEquals("西湖", ((EditText) again.findViewById(R.id.search_text_input)).getText().toString());
        again.findViewById(R.id.layout_clear).performClick();
        assertEquals(0, tags.getChildCount());
        // Clearing empties the stored list under key_search_history2 as well as the tags on
        // screen.
        assertEquals(0, app.settings.SettingsStore.getStringList("key_search_history2").size());
    }

    @Test
    public void emptyKeywordAndUnknownPlacesAreReported() {
        SearchActivity search = openSearch();
        // Go with nothing typed shows the prompt toast instead of searching.
        search.findViewById(R.id.search_go).performClick();
        assertEquals("请输入要搜索的内容", ShadowToast.getTextOfLatestToast());

        assertTrue(search(search, "没有这个地方").isEmpty());
        // A first row still exists, but it has no result title view, so it is not a result row.
        assertTrue(rows(search).getChildAt(0).findViewById(R.id.search_result_title) == null);
    }

    @Test
    public void typedCoordinatesAreCheckedAndMoveTheMap() {
        SearchActivity search = openSearch();
        ((ViewPager) search.findViewById(R.id.search_view_pager)).setCurrentItem(1);
        shadowOf(getMainLooper()).idle();
        EditText input = search.findViewById(R.id.jw_search_input_jw);
        View go = search.findViewById(R.id.search_by_jw_for_input_jw);

        input.setText("东经一百度");
        go.performClick();
        // Text that is not numbers fails the format check before any range check.
        assertEquals("请输入正确的经纬度", ShadowToast.getTextOfLatestToast());
        input.setText("190, 30");
        go.performClick();
        // 190 is outside the longitude range, so the range toast appears and the map does not
        // move.
        assertEquals("经度范围(-180,180)，纬度范围(-90,90)", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.lon_degree)).setText("121");
        ((EditText) search.findViewById(R.id.lon_min)).setText("28");
        ((EditText) search.findViewById(R.id.lon_sec)).setText("");
        // The degree/minute/second form, with only longitude filled and an empty seconds field, is
        // rejected with the format and latitude-range toast.
        search.findViewById(R.id.search_by_jw_for_input_jw_dms).performClick();
        assertEquals("格式错误，纬度范围(-90,90)", ShadowToast.getTextOfLatestToast());

        // 121°28'30" is 121 + 28/60 + 30/3600 = 121.475, and 31°13'48" is 31 + 13/60 + 48/3600 =
        // 31.23, which is why the center can be checked to 1e-9.
        input.setText("121度28分30秒, 31度13分48秒");
        go.performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(search.isFinishing());
        Point center = mapView.getMapboxMap().getCameraState().getCenter();
        assertEquals(121.475, center.longitude(), 1e-9);
        assertEquals(31.23, center.latitude(), 1e-9);
    }
}
