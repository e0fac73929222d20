/*
 * Plans public-transit routes between two places and lists them. The start defaults to the current
 * location fix, and the destination may come from a Poi passed in the launch intent. Tapping
 * either field opens SearchActivity, and the place chosen there comes back as a SearchLocationItem
 * event that fills whichever end pickingStart marks. Each change of an end calls searchBusRoute,
 * which converts both WGS-84 places to GCJ-02 and starts an asynchronous AMap bus query;
 * onBusRouteSearched then fills the path list or shows a status message. Tapping a path opens a
 * step-by-step dialog, and the locate menu action waits for a FinishLocationEvent to reset the
 * start.
 */
package com.dramenix.dragonmap.ui.discover.navigation;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.model.Poi;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteBusLineItem;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.api.services.route.WalkStep;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseActivity;
import com.dramenix.dragonmap.model.search.SearchResultItem;
import com.dramenix.dragonmap.ui.home.search.SearchActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.amap.api.services.core.LatLonPoint;

import app.core.LocationHelper;
import app.dialog2.LoadingDialog;
import app.event.FinishLocationEvent;
import app.event.SearchLocationItem;
import app.map.ToastHelper;
import app.support.AppUtils;

import geo.LocationInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NavigationBusActivity extends BaseActivity implements View.OnClickListener,
        RouteSearch.OnRouteSearchListener {

    /**
     * Created once in initRouteSearch with this activity as its listener, so the result of every
     * query arrives in onBusRouteSearched.
     */
    private RouteSearch routeSearch;
    private NavigationBusListAdapter busPathAdapter;
    private TextView statusText;
    private TextView startText;
    private TextView endText;
    /**
     * Set by the tap on the start or end field just before SearchActivity opens;
     * onClickSearchResult reads it to decide which end the returned place replaces.
     */
    private boolean pickingStart;
    /**
     * fromItem starts as the current-location item, while toItem stays null until a Poi or a
     * search result sets it; no query is made while either end is null.
     */
    private SearchResultItem fromItem;
    private SearchResultItem toItem;
    /**
     * True from the locate menu action until the next FinishLocationEvent or a denied permission;
     * while it is set, the next fix replaces the start and triggers a search.
     */
    private boolean waitingForLocation;
    /**
     * Time in milliseconds of the last handled permission result, used to drop callbacks that
     * arrive within one second of it.
     */
    private long lastPermissionTime;

    /**
     * Called by RouteSearch when the query started in searchBusRoute finishes, so the loading
     * dialog shown there is dismissed first. A success code with at least one path fills the list;
     * a success with no paths shows a no-route message; any other code shows the failure string.
     */
    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int rCode) {
        LoadingDialog.dismissLoading();
        // 1000 is the AMap success code
        if (rCode == 1000) {
            if (busRouteResult != null && busRouteResult.getPaths() != null
                    && busRouteResult.getPaths().size() > 0) {
                // showStatus also empties the adapter, so it has to run before setBusPaths; in the
                // other order the new paths would be cleared at once.
                showStatus("");
                busPathAdapter.setBusPaths(busRouteResult.getPaths());
            } else {
                showStatus("没有找到对应的路线");
            }
        } else {
            showStatus(getString(R.string.route_search_failed));
        }
    }

    /**
     * Only bus queries are issued here, so the drive, walk and ride callbacks do nothing.
     */
    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int rCode) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int rCode) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int rCode) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Swaps start and end, shows the new titles and searches again; if either end was
            // null, the swap still happens but no search is made.
            case R.id.move_done:
                SearchResultItem tempItem = fromItem;
                fromItem = toItem;
                toItem = tempItem;
                updateTitles();
                searchBusRoute();
                break;
            case R.id.start_input:
                // onClickSearchResult reads this flag later to decide which end the chosen place
                // fills, so it must be set before SearchActivity opens.
                pickingStart = true;
                SearchActivity.start(this, 5);
                break;
            case R.id.end_input:
                pickingStart = false;
                SearchActivity.start(this, 5);
                break;
        }
    }

    /**
     * Receives the place picked in SearchActivity on the main thread, because it updates views. It
     * replaces the end chosen by pickingStart and starts a new search, which runs only once both
     * ends are set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickSearchResult(SearchLocationItem event) {
        if (pickingStart) {
            fromItem = event.searchResult;
            startText.setText(fromItem.getTitle());
        } else {
            toItem = event.searchResult;
            endText.setText(toItem.getTitle());
        }
        searchBusRoute();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before anything else, so search-result and location events reach this
        // activity; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        setContentView(R.layout.view_routeplan);
        initToolbar();
        initViews();
        initRouteSearch();
        initRecyclerView();
        // The start is filled before the destination, so a search started from the Poi below
        // already has both ends.
        fromItem = createForMyLocation();
        if (getIntent() != null) {
            // When the params_poi extra is missing, poi is null and the exception thrown while
            // reading it is caught; the destination then stays empty and no search starts.
            try {
                Poi poi = getIntent().getParcelableExtra("params_poi");
                toItem = SearchResultItem.createFromAmap(poi.getName(), poi.getCoordinate().latitude,
                        poi.getCoordinate().longitude, null, null);
                endText.setText(toItem.getTitle());
                searchBusRoute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The permission check runs only after the first search is queued, so a Poi destination is
        // searched from whatever fix LocationHelper held at creation.
        LocationHelper.getInstance().checkPermissionWithDialog(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_navigation, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handles a finished location fix on the main thread and dismisses any loading dialog. Only
     * while waitingForLocation is set does it clear the flag, show a toast and search again; the
     * titles are refreshed in every case.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishLocationEvent(FinishLocationEvent event) {
        LoadingDialog.dismissLoading();
        try {
            // The start is rebuilt from a fix only when it is still the current location or the
            // locate action asked for it, so a start place the user picked is kept.
            if (waitingForLocation || (fromItem != null && "我的位置".equals(fromItem.getTitle()))) {
                fromItem = createForMyLocation();
            }
            if (waitingForLocation) {
                waitingForLocation = false;
                ToastHelper.makeText(App.getInstance(), "定位完成", Toast.LENGTH_SHORT).show();
                searchBusRoute();
            }
            updateTitles();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sets waitingForLocation and shows a loading dialog; the next FinishLocationEvent or a
        // denied permission clears both.
        if (item.getItemId() == R.id.request_location) {
            waitingForLocation = true;
            LoadingDialog.showLoading(this);
            LocationHelper.getInstance().checkPermissionWithDialog(this);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Ignore repeated callbacks arriving within one second
        if (System.currentTimeMillis() - lastPermissionTime < 1000) {
            return;
        }
        lastPermissionTime = System.currentTimeMillis();
        try {
            // Only the first result is checked; an empty grantResults array throws, the exception
            // is caught, and nothing changes.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                LocationHelper.getInstance().enableLocation();
            } else {
                // On denial the pending locate request is dropped and its loading dialog closed,
                // so the screen is not left waiting.
                waitingForLocation = false;
                LoadingDialog.dismissLoading();
                ToastHelper.makeText(App.getInstance(), "您拒绝了授权，请前往系统设置里授权", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initRecyclerView() {
        RecyclerView list = findViewById(R.id.route_list);
        busPathAdapter = new NavigationBusListAdapter();
        // The tapped row carries its BusPath as its view tag, which NavigationBusListAdapter sets
        // when it binds the row.
        busPathAdapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final BusPath path = (BusPath) view.getTag();
                List<CharSequence> details = new ArrayList();
                // Each BusStep adds up to four lines, in this order: a walk with a positive
                // distance, the first of its bus lines, a railway leg and a taxi leg.
                for (BusStep step : path.getSteps()) {
                    if (step.getWalk() != null && step.getWalk().getDistance() > 0) {
                        List<WalkStep> walkSteps = step.getWalk().getSteps();
                        // The assistant action of the walk's last step tells what to do on
                        // arrival; when it is empty, the text says the destination is reached.
                        String action = walkSteps.get(walkSteps.size() - 1).getAssistantAction();
                        details.add(Html.fromHtml("步行" + step.getWalk().getDistance() + "米，"
                                + "<font color='#fd9003'>" + (TextUtils.isEmpty(action) ? "到达终点" : action) + "</font>" + "。"));
                    }
                    if (step.getBusLines() != null && step.getBusLines().size() > 0) {
                        RouteBusLineItem lineItem = step.getBusLines().get(0);
                        // One is added to the pass-station count, so a line passing 3 stations is
                        // shown as 4 stops.
                        details.add(Html.fromHtml("乘坐" + lineItem.getBusLineName()
                                + "从<font color='#fd9003'>" + lineItem.getDepartureBusStation().getBusStationName() + "</font>上车，"
                                + "经过<font color='#5672ff'>" + (lineItem.getPassStationNum() + 1) + "站</font>，"
                                + "到<font color='#fd9003'>" + lineItem.getArrivalBusStation().getBusStationName() + "</font>下车。"));
                    }
                    if (step.getRailway() != null) {
                        details.add(Html.fromHtml("乘坐" + step.getRailway().getName()
                                + "从<font color='#fd9003'>" + step.getRailway().getDeparturestop().getName() + "</font>上车，"
                                + "到<font color='#fd9003'>" + step.getRailway().getArrivalstop().getName() + "</font>下车。"));
                    }
                    if (step.getTaxi() != null) {
                        details.add("打车到终点。");
                    }
                }
                // Inflated with no parent, because MaterialDialog hosts it as its custom view.
                ViewGroup contentView = (ViewGroup) LayoutInflater.from(view.getContext()).inflate(R.layout.dialog_busdetails, null);
                RecyclerView list = contentView.findViewById(R.id.route_list);
                list.setLayoutManager(new LinearLayoutManager(list.getContext(), RecyclerView.VERTICAL, false));
                list.setOverScrollMode(View.OVER_SCROLL_NEVER);
                list.setAdapter(new NavigationBusDetailsAdapter(details));
                MaterialDialog.Builder builder = new MaterialDialog.Builder(NavigationBusActivity.this);
                builder.theme(Theme.LIGHT);
                builder.title("详细步骤");
                // false tells the dialog not to wrap the view in a scroll view, which leaves
                // scrolling to the inner RecyclerView.
                builder.customView(contentView, false);
                builder.cancelable(true);
                builder.backgroundColor(Color.WHITE);
                final MaterialDialog dialog = builder.build();
                // A white drawable with 7 dp rounded corners replaces the window background; this
                // is done after build and before show.
                GradientDrawable background = new GradientDrawable();
                background.setCornerRadius(AppUtils.dp2px(App.getInstance(), 7));
                background.setColor(Color.WHITE);
                dialog.getWindow().setBackgroundDrawable(background);
                // The done button in the layout closes this same dialog.
                contentView.findViewById(R.id.done).setOnClickListener(v -> dialog.dismiss());
                dialog.show();
            }
        });
        list.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        list.setAdapter(busPathAdapter);
    }

    private void initRouteSearch() {
        try {
            // If the constructor throws AMapException, a failure toast is shown and routeSearch
            // stays null.
            routeSearch = new RouteSearch(this);
            routeSearch.setRouteSearchListener(this);
        } catch (AMapException e) {
            e.printStackTrace();
            ToastHelper.makeText(App.getInstance(), R.string.route_search_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private void initViews() {
        statusText = findViewById(R.id.status_text);
        startText = findViewById(R.id.start_input);
        startText.setOnClickListener(this);
        endText = findViewById(R.id.end_input);
        endText.setOnClickListener(this);
        // move_done is the control that swaps the two ends in onClick.
        findViewById(R.id.move_done).setOnClickListener(this);
    }

    private void initToolbar() {
        Toolbar toolBar = findViewById(R.id.toolbar);
        toolBar.setTitle("公交导航");
        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        AppUtils.setLightStatusBar(true, getWindow());
    }

    /**
     * Launches this screen. A null poi leaves the extra out, and onCreate then opens with no
     * destination.
     */
    public static void start(Context context, Poi poi) {
        Intent intent = new Intent(context, NavigationBusActivity.class);
        if (poi != null) {
            intent.putExtra("params_poi", poi);
        }
        context.startActivity(intent);
    }

    private void searchBusRoute() {
        // Does nothing until both ends are set. Otherwise it clears the list and the status, shows
        // the loading dialog that onBusRouteSearched dismisses, and starts an asynchronous query.
        if (fromItem != null && toItem != null) {
            showStatus("");
            LoadingDialog.showLoading(this);
            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(getLatLonPoint(fromItem),
                    getLatLonPoint(toItem));
            // The city code would come from the current location; LocationHelper keeps no city.
            RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(fromAndTo,
                    0, "", 1);
            routeSearch.calculateBusRouteAsyn(query);
        }
    }

    /**
     * "我的位置" at LocationHelper's current fix (WGS-84).
     */
    private static SearchResultItem createForMyLocation() {
        // Reads the fix at call time, so each call builds a fresh item; the title is the same text
        // onFinishLocationEvent compares to tell the current-location start from a picked place.
        LocationInfo location = LocationHelper.getInstance().getLocation();
        return SearchResultItem.createFromTianditu("我的位置", location.getLatitude(), location.getLongitude(), null);
    }

    /**
     * The place as AMap's search takes it (GCJ-02).
     */
    private static LatLonPoint getLatLonPoint(SearchResultItem item) {
        // The converter takes longitude first and returns longitude at index 0, so the indices are
        // swapped back for LatLonPoint, which takes latitude first.
        double[] gcj = app.map.CoordinateConverter.wgs84ToGcj02(item.getWgs84Longitude(), item.getWgs84Latitude());
        return new LatLonPoint(gcj[1], gcj[0]);
    }

    private void updateTitles() {
        // An end that is null keeps the text it already shows.
        if (fromItem != null) {
            startText.setText(fromItem.getTitle());
        }
        if (toItem != null) {
            endText.setText(toItem.getTitle());
        }
    }

    private void showStatus(String text) {
        // Each status change also empties the path list, so a message and results never show
        // together; passing an empty text clears the message but leaves the view visible.
        busPathAdapter.clear();
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(text);
    }

}
