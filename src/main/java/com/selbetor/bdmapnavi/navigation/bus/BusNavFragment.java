/*
 * Transit tab of the navigation screen: it searches bus routes between the start and end places
 * held statically in NavigationActivity and lists them through BusAdapter. The first time the tab
 * becomes visible, it creates the search object and sets hasStarted. Only after that do view
 * creation and NavigationPointChangedEvent start new searches. A search shows the loading panel,
 * and onGetTransitRouteResult either hides it and hands the routes to the adapter or leaves it
 * showing a no-result message.
 */
package com.selbetor.bdmapnavi.navigation.bus;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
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
import com.selbetor.bdmapnavi.navigation.NavigationActivity;
import com.selbetor.bdmapnavi.navigation.event.NavigationPointChangedEvent;
import app.support.AppUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BusNavFragment extends Fragment implements OnGetRoutePlanResultListener {
    private RecyclerView recyclerView;
    private BusAdapter busAdapter;
    /**
     * The last routes received. They are kept across view recreation so onCreateView can refill a
     * new adapter without searching again.
     */
    private List<TransitRouteLine> routeLines;

    private RoutePlanSearch routePlanSearch;
    private LinearLayout contentLayout;
    /**
     * Set once, on first visibility. It gates every search, and routePlanSearch exists only after
     * it is set.
     */
    private boolean hasStarted;
    /**
     * The panel's original text, kept so that a new search can restore it after a failure has
     * replaced it with the no-result message.
     */
    private CharSequence loadingText;

    public static BusNavFragment newInstance() {
        BusNavFragment fragment = new BusNavFragment();
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so events arrive only while there is
        // a view to update.
        EventBus.getDefault().register(this);
        View rootView = inflater.inflate(R.layout.f, container, false);

        contentLayout = rootView.findViewById(R.id.v);
        loadingText = ((TextView) contentLayout.findViewById(R.id.V)).getText();
        recyclerView = rootView.findViewById(R.id.E);
        busAdapter = new BusAdapter();
        // With cached routes the loading panel is hidden at once.
        if (routeLines != null && !routeLines.isEmpty()) {
            busAdapter.setRouteLines(routeLines);
            contentLayout.setVisibility(View.GONE);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Each card gets 16dp left, right and bottom, and only the first also gets 16dp on
                // top, so the gap between cards is 16dp rather than 32dp.
                int pos = parent.getChildAdapterPosition(view);
                int padding16 = AppUtils.dp2px(getContext(), 16);
                int padding10 = AppUtils.dp2px(getContext(), 10);
                outRect.left = padding16;
                outRect.right = padding16;
                outRect.bottom = padding16;
                if (pos == 0) {
                    outRect.top = outRect.bottom;
                }
            }
        });
        recyclerView.setAdapter(busAdapter);
        // If the tab was shown before this view existed, the search skipped in setUserVisibleHint
        // runs here; an adapter that already has routes means no new search.
        if (hasStarted && busAdapter.getItemCount() == 0)
            searchTransitRoute();
        return rootView;
    }

    private void searchTransitRoute() {
        // Clearing the held list also empties the adapter, which keeps the same list object.
        if (routeLines != null) {
            routeLines.clear();
            busAdapter.notifyDataSetChanged();
        }
        contentLayout.setVisibility(View.VISIBLE);
        ((TextView) contentLayout.findViewById(R.id.V)).setText(loadingText);
        contentLayout.findViewById(R.id.C).setVisibility(View.VISIBLE);
        // Falls back to "北京" when no city is known, because the transit search option needs a
        // city.
        String city = NavigationActivity.city;
        if (TextUtils.isEmpty(city)) {
            city = "北京";
        }
        // Needs startPlace and endPlace to be set. The result arrives later through
        // onGetTransitRouteResult, since this fragment is the search's listener.
        LatLng startPointLng = new LatLng(NavigationActivity.startPlace.getLatLng().latitude, NavigationActivity.startPlace.getLatLng().longitude);

        routePlanSearch.transitSearch(new TransitRoutePlanOption()
                .city(city)
                .from(PlanNode.withLocation(startPointLng))
                .to(PlanNode.withLocation(NavigationActivity.endPlace.getLatLng()))
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The search object is only created on first visibility, so it may still be null here.
        if (routePlanSearch != null) {
            routePlanSearch.destroy();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    // region 路线规划回调
    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
        // On a null result or any error code, the panel stays visible with the spinner hidden and
        // a no-result message. Otherwise the panel is hidden and the adapter gets the routes.
        if (transitRouteResult == null || transitRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
            TextView contentText = contentLayout.findViewById(R.id.V);
            contentText.setText("抱歉，未找到结果");
            View ic4Loading = contentLayout.findViewById(R.id.C);
            ic4Loading.setVisibility(View.GONE);
        } else {
            contentLayout.setVisibility(View.GONE);
            routeLines = transitRouteResult.getRouteLines();
            busAdapter.setRouteLines(routeLines);
            busAdapter.notifyDataSetChanged();
        }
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
    // endregion
    // region 路线点更新
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNavigationPointChangedEvent(NavigationPointChangedEvent event) {
        try {
            // Point changes before the tab is first shown are ignored, because the first
            // visibility runs its own search with the current points.
            if (!hasStarted) {
                return;
            }
            searchTransitRoute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // endregion

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Setup runs once; later visibility changes return early and do not search again.
        if (getUserVisibleHint()) {
            if (hasStarted) {
                return;
            } else {
                hasStarted = true;
            }
            // Create new instance
            routePlanSearch = RoutePlanSearch.newInstance();
            routePlanSearch.setOnGetRoutePlanResultListener(this);
            // When the hint comes before the view exists, the search is left to onCreateView.
            if (getView() != null)
                searchTransitRoute();
        }
    }
}
