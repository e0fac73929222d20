/*
 * Finds public-transit routes from the device's current location to
 * `NavigationActivity.destination` and lists them through `BusAdapter`. `lazyLoad` creates the
 * route search once and starts the first query. Each `LocationEvent` posted on the EventBus then
 * runs the search again on the main thread. `onGetTransitRouteResult` either shows a not-found
 * message in the loading area or passes the routes to the adapter. The results are kept on the
 * fragment, so a recreated view can show them again without a new search.
 */
package com.dramenix.dragonmap.ui.online.navigation.bus;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.core.event.LocationEvent;
import com.dramenix.dragonmap.core.location.LocationManager;
import com.dramenix.dragonmap.ui.online.navigation.NavigationActivity;
import com.dramenix.dragonmap.util.DimensionUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BusNavFragment extends BaseFragment implements OnGetRoutePlanResultListener {

    /**
     * 是否已经加载过，只加载一次，防止重复加载
     */
    private boolean loaded;

    /**
     * Created in `lazyLoad` and null before that, which is why `onDestroy` checks it before
     * releasing it.
     */
    private RoutePlanSearch routePlanSearch;

    /**
     * 公交路线列表
     */
    private List<TransitRouteLine> routeLines;

    private LinearLayout loadingLayout;
    /**
     * Holds the layout's original loading message, so each new search can restore it after a
     * failure has replaced it with the not-found text.
     */
    private CharSequence loadingText;

    private RecyclerView recyclerView;
    private BusAdapter adapter;

    public static BusNavFragment newInstance() {
        return new BusNavFragment();
    }

    @Override
    protected void lazyLoad() {
        if (loaded) {
            return;
        }

        loaded = true;

        routePlanSearch = RoutePlanSearch.newInstance();
        // This fragment receives every route callback from the search, but only the transit result
        // is acted on.
        routePlanSearch.setOnGetRoutePlanResultListener(this);
        // The handler never reads the event, so passing null simply starts the first search. It
        // uses `loadingLayout`, which means `onCreateView` must already have run.
        onFinishLocationEvent(null);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here and unregistered in `onDestroyView`, so location events arrive only
        // while the view and its `loadingLayout` exist.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.fragment_online_navigation_bus, container, false);
        loadingLayout = view.findViewById(R.id.layout_loading);
        loadingText = ((TextView) loadingLayout.findViewById(R.id.txt_loading_message)).getText();
        recyclerView = view.findViewById(R.id.recyclerview_routes);

        adapter = new BusAdapter();
        // When the view is recreated after routes have arrived, the saved routes are reused and
        // the loading panel is hidden.
        if (routeLines != null) {
            adapter.setRouteLines(routeLines);
            loadingLayout.setVisibility(View.GONE);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Every card gets a 16dp margin on the left, right and bottom. Only the first card also
        // gets 16dp on top, so the gap above the list matches the gaps between cards.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                       @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int pos = parent.getChildAdapterPosition(view);
                int margin = DimensionUtils.dpToPx(getContext(), 16);
                outRect.left = margin;
                outRect.right = margin;
                outRect.bottom = margin;
                DimensionUtils.dpToPx(getContext(), 10);
                if (pos == 0) {
                    outRect.top = outRect.bottom;
                }
            }
        });
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (routePlanSearch != null) {
            routePlanSearch.destroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishLocationEvent(LocationEvent event) {
        // The loading state is reset on each search, because an earlier failure hid the progress
        // bar and changed the message.
        loadingLayout.setVisibility(View.VISIBLE);
        ((TextView) loadingLayout.findViewById(R.id.txt_loading_message)).setText(loadingText);
        loadingLayout.findViewById(R.id.progressbar_loading).setVisibility(View.VISIBLE);
        // The transit query needs a city name, so "北京" is used when the location has none.
        String currentCity = LocationManager.getInstance().getLocation().getCity();
        if (TextUtils.isEmpty(currentCity)) {
            currentCity = "北京";
        }
        PlanNode startingNode = PlanNode.withLocation(new LatLng(LocationManager.getInstance().getLocation().getLatitude(), LocationManager.getInstance().getLocation().getLongitude()));
        PlanNode endNode = PlanNode.withLocation(NavigationActivity.destination);
        routePlanSearch.transitSearch(new TransitRoutePlanOption().city(currentCity).from(startingNode).to(endNode));
    }

    /**
     * Walking, mass-transit, driving, indoor and biking results are required by the listener
     * interface but ignored here.
     */
    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult result) {
        // For a null result or any error code, the not-found message is shown, the spinner is
        // hidden and the route list is left unchanged.
        if ((result == null || result.error != SearchResult.ERRORNO.NO_ERROR)) {
            TextView textView = loadingLayout.findViewById(R.id.txt_loading_message);
            textView.setText("抱歉，未找到结果");
            View progressBar = loadingLayout.findViewById(R.id.progressbar_loading);
            progressBar.setVisibility(View.GONE);
            return;
        }

        // `setRouteLines` does not refresh the list, so `notifyDataSetChanged` has to follow it.
        // The routes are also stored for a later `onCreateView`.
        loadingLayout.setVisibility(View.GONE);
        routeLines = result.getRouteLines();
        adapter.setRouteLines(routeLines);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {

    }

    @Override
    public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

    }

    @Override
    public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

    }
}
