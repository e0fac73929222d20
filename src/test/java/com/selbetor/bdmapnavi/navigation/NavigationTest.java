/*
 * Robolectric tests that open NavigationActivity with a destination in its intent, deny the
 * location permission, and then check the route tabs, the bus route list and details, a failed
 * bike search, and picking a new start point through the search screen. Canned search answers are
 * put on the static setTestResult hooks of RoutePlanSearch and SuggestionSearch before the
 * activity is built. tearDown clears them so they cannot reach the next test. The controller field
 * holds each opened activity so tearDown can shut it down.
 */
package com.selbetor.bdmapnavi.navigation;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.VehicleInfo;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.dramenix.dragonmap.R;
import com.google.android.material.tabs.TabLayout;
import com.selbetor.bdmapnavi.navigation.bike.StartBikeNavActivity;
import com.selbetor.bdmapnavi.navigation.bus.BusDetailsActivity;
import com.selbetor.bdmapnavi.navigation.car.StartCarNavActivity;
import com.selbetor.bdmapnavi.navigation.search.NavigationSearchActivity;
import com.selbetor.bdmapnavi.navigation.walk.StartWalkNavActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import server.DragonServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * Starts the shared DragonServer once for this class, before any activity is built.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        DragonServer.startShared();
    }
    /**
     * JUnit makes a new instance for each test, so this is null in any test that never calls
     * openTo, such as the guidance-screen test, and tearDown then skips the shutdown.
     */
    private ActivityController<NavigationActivity> controller;

    @After
    public void tearDown() {
        // These test results are static and outlive a test. Resetting them to null stops one
        // test's canned route or suggestion from answering the next test's search.
        RoutePlanSearch.setTestResult(null);
        SuggestionSearch.setTestResult(null);
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * setup() takes the activity through create, start and resume. The name goes under "to_add"
     * and the coordinate under "to", and either may be null, as in the history-place test.
     */
    private NavigationActivity openTo(String name, LatLng to) {
        Intent intent = new Intent().putExtra("to_add", name).putExtra("to", to);
        controller = Robolectric.buildActivity(NavigationActivity.class, intent).setup();
        return controller.get();
    }

    @Test
    public void refusedLocationStartsFromTiananmenWithFourRouteTabs() {
        NavigationActivity activity = openTo("颐和园", new LatLng(39.99, 116.27));
        // Request code 1 with a denied grant makes the activity fall back to a fixed start point,
        // which the toast names.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Idling the main looper runs the work the permission answer posted, such as the toast and
        // the tab setup, before anything is checked.
        shadowOf(getMainLooper()).idle();

        assertTrue(ShadowToast.getTextOfLatestToast().contains("北京-天安门"));
        assertEquals("我的位置", ((TextView) activity.findViewById(R.id.tv_start)).getText().toString());
        assertEquals("颐和园", ((TextView) activity.findViewById(R.id.tv_end)).getText().toString());
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // Tab order matters to the other tests: index 0 is car, the bus test selects index 1, and
        // the bike test selects index 3.
        assertEquals(4, tabs.getTabCount());
        assertEquals("驾车", tabs.getTabAt(0).getText().toString());

        // The navigation engine is a native SDK that isn't here: starting car guidance is refused.
        activity.findViewById(R.id.start_navi_button).performClick();
        assertEquals("导航初始化失败，请稍后再试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutDestinationThePagerWaitsForAHistoryPlace() {
        // With neither extra there is no destination, so no tabs are built until a
        // HistoryClickEvent posted on the default EventBus supplies a name and coordinates.
        NavigationActivity activity = openTo(null, null);
        activity.onRequestPermissionsResult(1, new String[0], new int[]{PackageManager.PERMISSION_DENIED});
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(0, tabs.getTabCount());

        org.greenrobot.eventbus.EventBus.getDefault().post(
                new com.selbetor.bdmapnavi.navigation.event.HistoryClickEvent("故宫", 39.92, 116.39));
        shadowOf(getMainLooper()).idle();
        assertEquals("故宫", ((TextView) activity.findViewById(R.id.tv_end)).getText().toString());
        assertEquals(4, tabs.getTabCount());
    }

    @Test
    public void busTabListsTransitRoutesAndOpensTheirSteps() {
        TransitRouteLine line = new TransitRouteLine();
        // Duration is in seconds and distance in metres. The details page shows them as 3900 s =
        // 65 min = "1小时5分钟" and 1500 m = "1.5公里".
        line.setDuration(3900);
        line.setDistance(1500);
        line.setSteps(Arrays.asList(
                new TransitRouteLine.TransitStep(TransitRouteLine.TransitStep.TransitRouteStepType.WAKLING, null, null, "步行200米"),
                new TransitRouteLine.TransitStep(TransitRouteLine.TransitStep.TransitRouteStepType.BUSLINE,
                        new VehicleInfo("332路", 6), new RouteNode("北京站", null), "乘坐332路,经过6站")));
        TransitRouteResult result = new TransitRouteResult();
        // The result is marked NO_ERROR so the bus tab lists its one route line instead of a
        // not-found message.
        result.error = SearchResult.ERRORNO.NO_ERROR;
        result.setRouteLines(Collections.singletonList(line));
        RoutePlanSearch.setTestResult(result);

        NavigationActivity activity = openTo("颐和园", new LatLng(39.99, 116.27));
        activity.onRequestPermissionsResult(1, new String[0], new int[]{PackageManager.PERMISSION_DENIED});
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        shadowOf(getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.E);
        // Measuring and laying out the list makes RecyclerView bind its rows. Without this step,
        // findViewHolderForAdapterPosition returns null and the click below cannot happen.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The started intent is reused to build BusDetailsActivity, so the details page gets
        // exactly what the list passed on.
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(BusDetailsActivity.class.getName(), details.getComponent().getClassName());

        BusDetailsActivity page = Robolectric.buildActivity(BusDetailsActivity.class, details).setup().get();
        assertEquals("1小时5分钟 (1.5公里)", ((TextView) page.findViewById(R.id.M)).getText().toString());
        assertEquals(4, ((RecyclerView) page.findViewById(R.id.E)).getAdapter().getItemCount());
    }

    @Test
    public void bikeTabSaysSoWhenTheRouteSearchFails() {
        BikingRouteResult failed = new BikingRouteResult();
        // A NETWORK_ERROR answer on the bike tab (index 3) must end in the not-found text with the
        // loading indicator hidden, not a spinner left running.
        failed.error = SearchResult.ERRORNO.NETWORK_ERROR;
        RoutePlanSearch.setTestResult(failed);
        NavigationActivity activity = openTo("颐和园", new LatLng(39.99, 116.27));
        activity.onRequestPermissionsResult(1, new String[0], new int[]{PackageManager.PERMISSION_DENIED});
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(3);
        shadowOf(getMainLooper()).idle();

        assertEquals("抱歉，未找到结果", ((TextView) activity.findViewById(R.id.tv_loading)).getText().toString());
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.loading_indicator).getVisibility());
    }

    @Test
    public void searchPicksANewStartPoint() {
        NavigationActivity activity = openTo("颐和园", new LatLng(39.99, 116.27));
        activity.onRequestPermissionsResult(1, new String[0], new int[]{PackageManager.PERMISSION_DENIED});
        // Clicking the start label opens the search screen with isFrom set to true, which marks
        // the pick as the start point rather than the destination.
        activity.findViewById(R.id.tv_start).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertTrue(search.getBooleanExtra("isFrom", false));

        // The suggestion answer must be set before the search page is built, because typing into
        // et_search below triggers the suggestion search.
        SuggestionSearch.setTestResult(new SuggestionResult(Collections.singletonList(
                new SuggestionResult.SuggestionInfo("北京西站", new LatLng(39.89, 116.32), "火车站", "莲花池东路"))));
        NavigationSearchActivity page = Robolectric.buildActivity(NavigationSearchActivity.class, search).setup().get();
        ((TextView) page.findViewById(R.id.et_search)).setText("北京西");
        shadowOf(getMainLooper()).idle();
        RecyclerView list = page.findViewById(R.id.rv_result);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(getMainLooper()).idle();

        // Choosing a suggestion must close the search page and write the chosen place's name into
        // the start label of the still-open NavigationActivity.
        assertTrue(page.isFinishing());
        assertEquals("北京西站", ((TextView) activity.findViewById(R.id.tv_start)).getText().toString());
    }

    @Test
    public void guidanceScreensStartFromTheirIntents() {
        // Each guidance screen is built with no extras. The check only proves it starts and has a
        // content view.
        assertNotNull(Robolectric.buildActivity(StartCarNavActivity.class).setup().get().findViewById(android.R.id.content));
        assertNotNull(Robolectric.buildActivity(StartBikeNavActivity.class).setup().get().findViewById(android.R.id.content));
        assertNotNull(Robolectric.buildActivity(StartWalkNavActivity.class).setup().get().findViewById(android.R.id.content));
    }
}
