/*
 * Exercises the navigation screens under Robolectric: the saved-car list kept by NavCarManager,
 * the chooser that routes a POI to Amap walking navigation or to the bus planner, and the bus
 * planner itself. Car tests read the store back through savedCars, which idles the main looper so
 * the loadCars callback has run. Bus results are injected through RouteSearch.setTestBusResult and
 * cleared after each test, so a planner started without one shows its empty state.
 */
package com.dramenix.dragonmap.ui.discover.navigation;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.BusStationItem;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;
import com.amap.api.services.route.RouteBusWalkItem;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkStep;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.nav.NavCarInfo;
import com.dramenix.dragonmap.model.search.SearchResultItem;
import com.dramenix.dragonmap.ui.discover.Background;

import org.greenrobot.eventbus.EventBus;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.core.LocationHelper;
import app.event.FinishLocationEvent;
import app.event.SearchLocationItem;
import server.DragonServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AmapNavigationTest {

    @BeforeClass
    public static void startServer() throws Exception {
        DragonServer.startShared();
    }
    /**
     * The destination shared by the chooser and planner tests; its name is what the Amap
     * parameters and the planner receive.
     */
    private static final Poi SUMMER_PALACE = new Poi("颐和园", new LatLng(39.99, 116.27), "B000A7BM4H");

    @After
    public void tearDown() {
        // Clears any injected bus result, so the next test's planner starts with no routes.
        RouteSearch.setTestBusResult(null);
    }

    private List<NavCarInfo> savedCars() {
        List<NavCarInfo> cars = new ArrayList<>();
        // loadCars reports through a callback; idling the main looper lets it run before the list
        // is returned.
        NavCarManager.getInstance().loadCars(cars::addAll);
        shadowOf(getMainLooper()).idle();
        return cars;
    }

    @Test
    public void addedCarIsSavedUpperCaseAndListedThenDeleted() {
        CarCreateActivity create = Robolectric.buildActivity(CarCreateActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.edtPlate)).setText("京a12345");
        create.findViewById(R.id.btnLoadAdd).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(create.isFinishing());
        assertEquals("京A12345", savedCars().get(0).getCarNumber());

        CarListActivity list = Robolectric.buildActivity(CarListActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.rcvCarList)).getAdapter().getItemCount());
        // With one car listed, button2 deletes it from both the store and the adapter.
        list.findViewById(R.id.button2).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, savedCars().size());
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.rcvCarList)).getAdapter().getItemCount());
    }

    @Test
    public void bigCarNeedsItsWeightAndNothingIsSavedWithout() {
        CarCreateActivity create = Robolectric.buildActivity(CarCreateActivity.class).setup().get();
        ((RadioGroup) create.findViewById(R.id.rgCarType)).check(R.id.rbBigCar);
        ((EditText) create.findViewById(R.id.edtPlate)).setText("京B1");
        create.findViewById(R.id.btnLoadAdd).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("总重量不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(0, savedCars().size());
    }

    @Test
    public void afterTheSelectedLastCarIsDeletedTheOtherOneCanBeDeleted() {
        // Starts from a reset so that only the two cars saved next are in the store.
        Background.freshProcess();
        NavCarManager.getInstance().saveCar(NavCarInfo.createForSmallCar("京A11111"), ok -> { });
        NavCarManager.getInstance().saveCar(NavCarInfo.createForSmallCar("京A22222"), ok -> { });
        CarListActivity list = Robolectric.buildActivity(CarListActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        // Selects the second car, 京A22222, and deletes it, leaving 京A11111.
        Background.item(list.findViewById(R.id.rcvCarList), 1).performClick();
        list.findViewById(R.id.button2).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("京A11111", savedCars().get(0).getCarNumber());

        // With no new tap, button2 still deletes the one car left, so after the selected last car
        // is removed another car can be deleted.
        list.findViewById(R.id.button2).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, savedCars().size());
    }

    @Test
    public void chooserSendsWalkingToAmapAndBusToThePlanner() {
        // The chooser needs the location and phone-state permissions, so they are granted before
        // the host activity starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        DramenixNavigationActivity host = Robolectric.buildActivity(DramenixNavigationActivity.class).setup().get();

        DramenixNavigationActivity.showNavigationChooser(host, SUMMER_PALACE);
        shadowOf(getMainLooper()).idle();
        Dialog chooser = ShadowDialog.getLatestDialog();
        // With no saved car, the car tip shows the error_loading_car string.
        assertEquals(host.getString(R.string.error_loading_car),
                ((TextView) chooser.findViewById(R.id.tvCarEmptyTip)).getText().toString());
        ((RadioGroup) chooser.findViewById(R.id.rgChoiceGroup)).check(R.id.button2);
        chooser.findViewById(R.id.btnGotIt).performClick();
        // Choosing button2 hands walking navigation to AmapNaviPage, with the POI's name as the
        // end point.
        assertEquals(AmapNaviType.WALK, AmapNaviPage.getInstance().getLastParams().getNaviType());
        assertEquals("颐和园", AmapNaviPage.getInstance().getLastParams().getEnd().getName());

        DramenixNavigationActivity.showNavigationChooser(host, SUMMER_PALACE);
        chooser = ShadowDialog.getLatestDialog();
        ((RadioGroup) chooser.findViewById(R.id.rgChoiceGroup)).check(R.id.button4);
        chooser.findViewById(R.id.btnGotIt).performClick();
        // Choosing button4 starts NavigationBusActivity instead of Amap navigation.
        Intent planner = shadowOf(host).getNextStartedActivity();
        assertEquals(NavigationBusActivity.class.getName(), planner.getComponent().getClassName());
    }

    @Test
    public void aChosenStartIsKeptWhenALocationFixArrives() {
        Intent intent = new Intent().putExtra("params_poi", SUMMER_PALACE);
        NavigationBusActivity page = Robolectric.buildActivity(NavigationBusActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        page.findViewById(R.id.start_input).performClick();
        // After the start field is tapped, a searched place arrives as the chosen start. A
        // location fix is then posted, and the assertion shows it does not replace 天安门.
        EventBus.getDefault().post(new SearchLocationItem(39.9087, 116.3975,
                SearchResultItem.createFromAmap("天安门", 39.9087, 116.3975, null, null)));
        EventBus.getDefault().post(new FinishLocationEvent(LocationHelper.getInstance().getLocation()));
        shadowOf(getMainLooper()).idle();
        assertEquals("天安门", ((TextView) page.findViewById(R.id.start_input)).getText().toString());
    }

    @Test
    public void busPlannerListsRoutesAndShowsTheirSteps() {
        Intent intent = new Intent().putExtra("params_poi", SUMMER_PALACE);
        NavigationBusActivity empty = Robolectric.buildActivity(NavigationBusActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        // Without an injected bus result the planner finds no route and says so in status_text.
        assertEquals("没有找到对应的路线", ((TextView) empty.findViewById(R.id.status_text)).getText().toString());

        // A walking step and a ride step make one path; the dialog later lists one row for each
        // step.
        BusStep walk = new BusStep(new RouteBusWalkItem(300, Collections.singletonList(new WalkStep("到达北宫门站"))), null, null, null);
        BusStep ride = new BusStep(null, Collections.singletonList(new RouteBusLineItem("332路(动物园--北宫门)",
                new BusStationItem("动物园"), new BusStationItem("北宫门"), 9)), null, null);
        BusRouteResult result = new BusRouteResult();
        result.setPaths(Collections.singletonList(new BusPath(12800, 3900, java.util.Arrays.asList(walk, ride))));
        RouteSearch.setTestBusResult(result);
        NavigationBusActivity page = Robolectric.buildActivity(NavigationBusActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();

        RecyclerView routes = page.findViewById(R.id.route_list);
        routes.measure(0, 0);
        // Measuring and laying out the list at a phone-sized frame binds its rows, so view holders
        // can be fetched by position.
        routes.layout(0, 0, 1080, 1920);
        TextView description = routes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.description);
        // The row shows the line name only up to its bracket: 332路(动物园--北宫门) is shown as 332路.
        assertEquals("332路", description.getText().toString());
        routes.findViewHolderForAdapterPosition(0).itemView.performClick();
        RecyclerView steps = ShadowDialog.getLatestDialog().findViewById(R.id.route_list);
        assertEquals(2, steps.getAdapter().getItemCount());
    }
}
