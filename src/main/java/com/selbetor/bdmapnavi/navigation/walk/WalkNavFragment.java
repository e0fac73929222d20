/*
 * Previews a walking route between NavigationActivity.startPlace and endPlace on a map and starts
 * turn-by-turn walk navigation on request. The route search is deferred: routeRequested is set the
 * first time the fragment becomes visible, and from then on a search runs whenever the view is
 * created or a NavigationPointChangedEvent arrives. Each search puts the page into a loading
 * state, and onGetWalkingRouteResult either shows a failure message or formats a time and distance
 * summary and draws the first route. The start control initializes the walk navigation engine,
 * plans the route and opens StartWalkNavActivity.
 */
package com.selbetor.bdmapnavi.navigation.walk;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.walknavi.WalkNavigateHelper;
import com.baidu.mapapi.walknavi.adapter.IWEngineInitListener;
import com.baidu.mapapi.walknavi.adapter.IWRoutePlanListener;
import com.baidu.mapapi.walknavi.model.WalkRoutePlanError;
import com.baidu.mapapi.walknavi.params.WalkNaviLaunchParam;
import com.baidu.mapapi.walknavi.params.WalkRouteNodeInfo;
import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;
import com.dramenix.dragonmap.R;
import com.selbetor.bdmapnavi.navigation.NavigationActivity;
import com.selbetor.bdmapnavi.navigation.event.NavigationPointChangedEvent;
import com.selbetor.bdmapnavi.navigation.overlay.WalkRouteOverlay;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WalkNavFragment extends Fragment implements OnGetRoutePlanResultListener {


    private CardView routeCard;
    private TextView summaryText;
    private MapView mapView;
    private BaiduMap baiduMap;
    private LinearLayout statusLayout;
    /**
     * Original text of the status TextView, kept so each new search can restore it after a failure
     * message replaced it.
     */
    private CharSequence statusText;


    private RoutePlanSearch routePlanSearch;

    /**
     * Stays false until the fragment is first visible, so no search runs for a page the user has
     * not opened; it is never reset.
     */
    private boolean routeRequested;

    public static WalkNavFragment newInstance() {
        WalkNavFragment fragment = new WalkNavFragment();
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Matched by unregister in onDestroyView, so each created view registers exactly once.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.h, container, false);
        this.routeCard = view.findViewById(R.id.f);
        this.summaryText = view.findViewById(R.id.o);
        this.statusLayout = view.findViewById(R.id.v);
        this.statusText = ((TextView) statusLayout.findViewById(R.id.V)).getText();
        // When the view is recreated, the previous MapView and route search are released before
        // being replaced.
        if (mapView != null)
            mapView.onDestroy();
        this.mapView = view.findViewById(R.id.x);
        this.baiduMap = mapView.getMap();
        this.baiduMap.getUiSettings().setRotateGesturesEnabled(false);
        if (routePlanSearch != null)
            routePlanSearch.destroy();
        this.routePlanSearch = RoutePlanSearch.newInstance();
        routePlanSearch.setOnGetRoutePlanResultListener(this);

        mapView.showZoomControls(false);
        mapView.showScaleControl(false);
        baiduMap.setViewPadding(20, 0, 0, 20);

        view.findViewById(R.id.r).setOnClickListener(this::onStartButtonClick);
        // A recreated view starts empty, so if the search was already requested it runs again for
        // the new views.
        if (routeRequested)
            requestWalkingRoute();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The search is triggered only by the first visible hint. If the view does not exist yet,
        // the flag alone makes onCreateView run it.
        if (getUserVisibleHint()) {
            if (routeRequested) {
                return;
            }
            routeRequested = true;
            if (getView() != null)
                requestWalkingRoute();
        }
    }

    /**
     * Requires the views and routePlanSearch from onCreateView. Resets the page to its loading
     * state: status layout with its original text and view C shown, map overlays cleared, map and
     * summary card hidden until the result arrives.
     */
    private void requestWalkingRoute() {
        statusLayout.setVisibility(View.VISIBLE);
        ((TextView) statusLayout.findViewById(R.id.V)).setText(statusText);
        statusLayout.findViewById(R.id.C).setVisibility(View.VISIBLE);
        baiduMap.clear();
        routeCard.setVisibility(View.GONE);
        mapView.setVisibility(View.GONE);
        // The start point is rebuilt from startPlace's coordinates while the end uses endPlace's
        // LatLng directly.
        LatLng start = new LatLng(NavigationActivity.startPlace.getLatLng().latitude, NavigationActivity.startPlace.getLatLng().longitude);
        routePlanSearch.walkingSearch(
                new WalkingRoutePlanOption().from(PlanNode.withLocation(start))
                        .to(PlanNode.withLocation(NavigationActivity.endPlace.getLatLng())));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNavigationPointChangedEvent(NavigationPointChangedEvent event) {
        try {
            // Events before the first visible hint are ignored; any exception, such as views not
            // being created yet, is logged and the event dropped.
            if (!routeRequested) {
                return;
            }
            requestWalkingRoute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the route search, the map overlays and the MapView.
        if (routePlanSearch != null) {
            routePlanSearch.destroy();
        }
        baiduMap.clear();
        mapView.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
        // Null or any error shows a message and hides view C.
        if (walkingRouteResult == null
                || walkingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
            ((TextView) statusLayout.findViewById(R.id.V)).setText("抱歉，未找到结果");
            statusLayout.findViewById(R.id.C).setVisibility(View.GONE);
            return;
        }

        if (walkingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
            // Success swaps the status layout for the map and the summary card.
            mapView.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.GONE);
            routeCard.setVisibility(View.VISIBLE);
            List<WalkingRouteLine> routeLines = walkingRouteResult.getRouteLines();
            // With no route lines the map and card are shown, but nothing is drawn and the summary
            // keeps its previous text.
            if (routeLines != null && routeLines.size() > 0) {
                RouteLine routeLine = routeLines.get(0);
                StringBuilder sb = new StringBuilder();
                // Seconds below a minute are dropped: 1500 s gives hour 0 and "25分钟", while 5400 s
                // gives hour 1, then 5400 % 3600 = 1800 and "1小时30分钟".
                int timeSec = routeLine.getDuration();
                int hour = timeSec / 3600;
                if (hour == 0) {
                    sb.append(timeSec / 60);
                    sb.append("分钟");
                } else {
                    sb.append(hour);
                    sb.append("小时");
                    timeSec = timeSec % 3600;
                    sb.append(timeSec / 60);
                    sb.append("分钟");
                }
                sb.append(" ");
                int distance = routeLine.getDistance();
                // Under 1000 m the whole metres are shown, e.g. 850 gives "850米"; otherwise
                // kilometres with one decimal, e.g. 2500 gives "2.5公里".
                if (distance / 1000 == 0) {
                    sb.append(distance);
                    sb.append("米");
                } else {
                    sb.append(String.format("%.1f", (float) distance / 1000));
                    sb.append("公里");
                }
                summaryText.setText(sb);
                // Only the first route line is drawn; the overlay also becomes the map's marker
                // click listener.
                WalkRouteOverlay walkingRouteOverlay = new WalkRouteOverlay(baiduMap);
                baiduMap.setOnMarkerClickListener(walkingRouteOverlay);
                walkingRouteOverlay.setData(routeLines.get(0));
                walkingRouteOverlay.addToMap();
                walkingRouteOverlay.zoomToSpanPaddingBounds(100, 500, 100, 500);
            }
        }

    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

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

    /**
     * The native navigation manager must already be initialized, otherwise a toast is shown and
     * nothing else happens. Engine start, route planning and their outcomes arrive through
     * callbacks, and any exception thrown while starting is logged.
     */
    private void startWalkNavi() {
        try {
            if (!BaiduNaviManagerFactory.getBaiduNaviManager().isInited()) {
                Toast.makeText(getContext(), "导航初始化失败，请稍后再试", Toast.LENGTH_SHORT).show();
                return;
            }
            WalkNavigateHelper.getInstance().initNaviEngine(getActivity(), new IWEngineInitListener() {
                @Override
                public void engineInitSuccess() {
                    WalkRouteNodeInfo startWalkNode = new WalkRouteNodeInfo();
                    // The start and end places are read when the engine reports success, so a
                    // point change after the preview also changes the navigated route.
                    LatLng start = new LatLng(NavigationActivity.startPlace.getLatLng().latitude, NavigationActivity.startPlace.getLatLng().longitude);
                    startWalkNode.setLocation(start);
                    WalkRouteNodeInfo endWalkNode = new WalkRouteNodeInfo();
                    endWalkNode.setLocation(NavigationActivity.endPlace.getLatLng());

                    WalkNaviLaunchParam param = new WalkNaviLaunchParam().startNodeInfo(startWalkNode)
                            .endNodeInfo(endWalkNode);
                    param.extraNaviMode(0);
                    WalkNavigateHelper.getInstance().routePlanWithRouteNode(param, new IWRoutePlanListener() {
                        @Override
                        public void onRoutePlanStart() {
                            //开始算路
                            Toast.makeText(getContext(), "开始计算路线", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onRoutePlanSuccess() {
                            //算路成功
                            //跳转至诱导页面
                            Toast.makeText(getContext(), "路线计算完毕", Toast.LENGTH_SHORT).show();
                            // The opened activity takes its guidance view from, and starts
                            // navigation on, the same WalkNavigateHelper singleton used here.
                            startActivity(new Intent(getActivity(), StartWalkNavActivity.class));
                        }

                        @Override
                        public void onRoutePlanFail(WalkRoutePlanError walkRoutePlanError) {
                            //算路失败
                            Toast.makeText(getContext(), "路线计算失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    });

                }

                @Override
                public void engineInitFail() {
                    //引擎初始化失败
                    Toast.makeText(getContext(), "未知错误，导航失败", Toast.LENGTH_SHORT).show();
                    WalkNavigateHelper.getInstance().unInitNaviEngine();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void onStartButtonClick(View view) {
        startWalkNavi();
    }
}
