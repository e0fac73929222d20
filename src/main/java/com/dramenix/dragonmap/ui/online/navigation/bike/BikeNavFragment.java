/*
 * Shows a cycling route on an embedded map, from the device's current location to the navigation
 * screen's destination, and launches turn-by-turn cycling guidance. A route search runs the first
 * time the page loads and again on each LocationEvent; its result hides the loading panel, fills
 * the time-and-distance card and draws the route. Pressing start initialises the cycling engine,
 * plans the same trip with it and, on success, opens the guidance activity. The map view and
 * search object belong to the current view and are replaced whenever the view is rebuilt.
 */
package com.dramenix.dragonmap.ui.online.navigation.bike;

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

import com.baidu.mapapi.bikenavi.BikeNavigateHelper;
import com.baidu.mapapi.bikenavi.adapter.IBEngineInitListener;
import com.baidu.mapapi.bikenavi.adapter.IBRoutePlanListener;
import com.baidu.mapapi.bikenavi.model.BikeRoutePlanError;
import com.baidu.mapapi.bikenavi.params.BikeNaviLaunchParam;
import com.baidu.mapapi.bikenavi.params.BikeRouteNodeInfo;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteLine;
import com.baidu.mapapi.search.route.BikingRoutePlanOption;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.biz.event.LocationEvent;
import com.dramenix.dragonmap.biz.location.LocationManager;
import com.dramenix.dragonmap.util.common.ToastUtil;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.ui.online.navigation.NavigationActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 骑行导航
 */
public class BikeNavFragment extends BaseFragment implements OnGetRoutePlanResultListener {
    /**
     * Map of the current mapView; the two are always replaced together in onCreateView.
     */
    private BaiduMap baiduMap;
    private RoutePlanSearch routePlanSearch;
    private MapView mapView;
    private CardView routeCard;
    private TextView routeInfoText;
    private LinearLayout loadingLayout;
    /**
     * Guards loadOnce so only its first call starts a search; after that, searches come from
     * LocationEvent.
     */
    private boolean locationHandled;

    /**
     * 开始骑行
     */
    private void startBikeNavigation() {
        try {
            // Cycling guidance depends on the engine that NavigationActivity initialises; without
            // it the user only gets a toast.
            if (!BaiduNaviManagerFactory.getBaiduNaviManager().isInited()) {
                ToastUtil.makeText(App.getAppContext(), "导航初始化失败，请稍后再试", Toast.LENGTH_SHORT).show();
                return;
            }
            // Route planning happens only inside the success callback of this engine init.
            BikeNavigateHelper.getInstance().initNaviEngine(getActivity(), new IBEngineInitListener() {
                @Override
                public void engineInitSuccess() {
                    BikeRouteNodeInfo mStartNode = new BikeRouteNodeInfo();
                    // The start is the current location at the moment the engine is ready, which
                    // can differ from the point used for the preview route.
                    mStartNode.setLocation(new LatLng(LocationManager.getInstance().getLocation().getLatitude(), LocationManager.getInstance().getLocation().getLongitude()));
                    BikeRouteNodeInfo mEndNode = new BikeRouteNodeInfo();
                    mEndNode.setLocation(NavigationActivity.destination);
                    BikeNaviLaunchParam param = new BikeNaviLaunchParam().startNodeInfo(mStartNode).endNodeInfo(mEndNode);
                    BikeNavigateHelper.getInstance().routePlanWithRouteNode(param, new IBRoutePlanListener() {
                        @Override
                        public void onRoutePlanStart() {
                            ToastUtil.makeText(App.getAppContext(), "开始计算路线", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onRoutePlanSuccess() {
                            ToastUtil.makeText(App.getAppContext(), "路线计算完毕", Toast.LENGTH_SHORT).show();
                            // Guidance runs in its own activity, with this fragment left
                            // underneath.
                            startActivity(new Intent(getActivity(), StartBikeNavActivity.class));
                        }

                        @Override
                        public void onRoutePlanFail(BikeRoutePlanError bikeRoutePlanError) {
                            ToastUtil.makeText(App.getAppContext(), "路线计算失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void engineInitFail() {
                    ToastUtil.makeText(App.getAppContext(), "未知错误，导航失败", Toast.LENGTH_SHORT).show();
                    // After a failed init the engine is uninitialised, so a later tap runs
                    // initNaviEngine again.
                    BikeNavigateHelper.getInstance().unInitNaviEngine();
                }
            });
        } catch (Exception e) {
            // Exceptions thrown synchronously here are only logged; the user gets no toast.
            e.printStackTrace();
        }
    }

    /**
     * 点击开始
     */
    private void onStartClick(View view) {
        startBikeNavigation();
    }

    public static BikeNavFragment newInstance() {
        return new BikeNavFragment();
    }

    @Override
    protected void loadOnce() {
        // 只加载一次
        if (locationHandled) return;
        locationHandled = true;
        // Reuses the event handler with a null event, which it never reads, to run the first
        // search.
        onFinishLocationEvent(null);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered per view and unregistered in onDestroyView, so location events arrive only
        // while the map and loading views exist.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.fragment_online_navigation_bike, container, false);
        routeCard = view.findViewById(R.id.route_card);
        routeInfoText = view.findViewById(R.id.route_info);
        loadingLayout = view.findViewById(R.id.loading_layout);
        // Release the search object and map view left over from a previous view of this fragment.
        if (routePlanSearch != null) {
            routePlanSearch.destroy();
        }
        if (mapView != null) {
            baiduMap.clear();
            mapView.onDestroy();
        }
        mapView = view.findViewById(R.id.map_view);
        baiduMap = mapView.getMap();
        // 禁用旋转手势
        baiduMap.getUiSettings().setRotateGesturesEnabled(false);
        // One search object per view; earlier ones are released here and the last in onDestroy.
        routePlanSearch = RoutePlanSearch.newInstance();
        routePlanSearch.setOnGetRoutePlanResultListener(this);
        //隐藏百度的缩放按钮、比例尺
        mapView.showZoomControls(false);
        mapView.showScaleControl(false);
        baiduMap.setViewPadding(20, 0, 0, 20);
        view.findViewById(R.id.btn_start).setOnClickListener(view1 -> onStartClick(view1));
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (routePlanSearch != null) {
            routePlanSearch.destroy();
        }
        // Releases the map created by the latest onCreateView, after the search object.
        baiduMap.clear();
        mapView.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishLocationEvent(LocationEvent event) {
        // Each search resets the page: the loading panel is shown and old overlays are cleared
        // before the new result is drawn.
        loadingLayout.setVisibility(View.VISIBLE);
        baiduMap.clear();
        // The preview always runs from LocationManager's current location to the shared static
        // destination.
        LatLng from = new LatLng(LocationManager.getInstance().getLocation().getLatitude(), LocationManager.getInstance().getLocation().getLongitude());
        LatLng to = NavigationActivity.destination;
        // The result comes back through onGetBikingRouteResult, since this fragment was set as the
        // search listener in onCreateView.
        routePlanSearch.bikingSearch(new BikingRoutePlanOption().ridingType(1).from(PlanNode.withLocation(from)).to(PlanNode.withLocation(to)));
    }


    @Override
    public void onGetBikingRouteResult(BikingRouteResult result) {
        // On any error, the loading layout stays up with a message and the drive button is
        // hidden.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            TextView textView = loadingLayout.findViewById(R.id.text);
            textView.setText("抱歉，未找到结果");
            loadingLayout.findViewById(R.id.toDriveCarBtn).setVisibility(View.GONE);
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            // Success swaps the loading panel for the route card; with an empty route list the
            // card keeps its previous text and no route is drawn.
            loadingLayout.setVisibility(View.GONE);
            routeCard.setVisibility(View.VISIBLE);
            List<BikingRouteLine> routeLines = result.getRouteLines();
            if (routeLines != null && routeLines.size() > 0) {
                // Only the first route line is shown and drawn.
                BikingRouteLine routeLine = routeLines.get(0);
                StringBuilder routeInfo = new StringBuilder();
                int seconds = routeLine.getDuration();
                // Duration is in seconds: 540 gives hour 0 and "9分钟"; 4500 gives hour 1 and (4500
                // % 3600) / 60 = 15, so "1小时15分钟". Anything under 60 seconds shows "0分钟".
                int hour = seconds / 3600;
                if (hour == 0) {
                    routeInfo.append(seconds / 60).append("分钟");
                } else {
                    routeInfo.append(hour).append("小时").append((seconds % 3600) / 60).append("分钟");
                }
                routeInfo.append(" ");
                int distance = routeLine.getDistance();
                // Distances under 1000 are shown whole in metres, so 850 gives "850米"; 12345
                // becomes 12.345 formatted to one decimal, "12.3公里", using the default locale's
                // decimal separator.
                if (distance / 1000 == 0) {
                    routeInfo.append(distance).append("米");
                } else {
                    routeInfo.append(String.format("%.1f", distance / 1000f)).append("公里");
                }
                routeInfoText.setText(routeInfo);
                com.dramenix.dragonmap.ui.online.navigation.overlay.RouteOverlay routeOverlay = new com.dramenix.dragonmap.ui.online.navigation.overlay.RouteOverlay(baiduMap);
                // The overlay also handles marker taps on this map, replacing any listener set by
                // an earlier result.
                baiduMap.setOnMarkerClickListener(routeOverlay);
                routeOverlay.setRouteLine(routeLine);
                routeOverlay.addToMap();
                routeOverlay.zoomToSpan(100, 500, 100, 500);
            }
        }
    }

    /**
     * Only biking searches are issued from this fragment, so the other result callbacks are left
     * empty.
     */
    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {

    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

    }

    @Override
    public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

    }

    @Override
    public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // MapView needs the host's pause and resume forwarded to it to manage its own rendering.
        mapView.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }
}
