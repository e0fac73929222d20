/*
 * Plans a cycling route between the activity's static start and end places and draws the first
 * route on a map, with a duration and distance summary. The button launches turn-by-turn cycling
 * navigation. Planning waits until the tab first becomes visible, which sets routeRequested, and
 * after that it repeats on every NavigationPointChangedEvent. Results arrive asynchronously
 * through the route-plan listener, where only the biking callback does any work. The map view and
 * search object follow the fragment lifecycle: they are created in onCreateView and destroyed in
 * onDestroy.
 */
package com.selbetor.bdmapnavi.navigation.bike;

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

import com.baidu.mapapi.bikenavi.BikeNavigateHelper;
import com.baidu.mapapi.bikenavi.adapter.IBEngineInitListener;
import com.baidu.mapapi.bikenavi.adapter.IBRoutePlanListener;
import com.baidu.mapapi.bikenavi.model.BikeRoutePlanError;
import com.baidu.mapapi.bikenavi.params.BikeNaviLaunchParam;
import com.baidu.mapapi.bikenavi.params.BikeRouteNodeInfo;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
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
import com.dramenix.dragonmap.R;
import com.selbetor.bdmapnavi.navigation.NavigationActivity;
import com.selbetor.bdmapnavi.navigation.event.NavigationPointChangedEvent;
import com.selbetor.bdmapnavi.navigation.overlay.RouteOverlay;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BikeNavFragment extends Fragment implements OnGetRoutePlanResultListener {
    private MapView mapView;
    private BaiduMap baiduMap;
    private RoutePlanSearch routePlanSearch;

    private LinearLayout loadingLayout;
    /**
     * The layout's original loading text. Each search restores it because a failed search
     * overwrites the same view.
     */
    private CharSequence loadingText;
    /**
     * Set on first visibility and never cleared. Event-driven and view-creation planning both
     * depend on it.
     */
    private boolean routeRequested;

    private CardView resultCard;
    private TextView summaryText;

//    在位置改变后 更新路线
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNavigationPointChangedEvent(NavigationPointChangedEvent event) {
        try {
            // A tab not shown yet ignores point changes and plans with the latest places when it
            // is first shown.
            if (!routeRequested)
                return;

            searchBikeRoute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

//    调用百度api bikingSearch 发起骑行路线规划
    private void searchBikeRoute() {
        loadingLayout.setVisibility(View.VISIBLE);
        ((TextView) loadingLayout.findViewById(R.id.tv_loading)).setText(loadingText);
        loadingLayout.findViewById(R.id.loading_indicator).setVisibility(View.VISIBLE);
        // The old route is cleared and the map and card are hidden, so no stale route shows while
        // the new search runs.
        baiduMap.clear();
        resultCard.setVisibility(View.GONE);
        mapView.setVisibility(View.GONE);

        // Reads the static places at call time, so a swap or a new search result is picked up.
        LatLng lng = new LatLng(NavigationActivity.startPlace.getLatLng().latitude, NavigationActivity.startPlace.getLatLng().longitude);
        routePlanSearch.bikingSearch(new BikingRoutePlanOption()
                .ridingType(1)
                .from(PlanNode.withLocation(lng))
                .to(PlanNode.withLocation(NavigationActivity.endPlace.getLatLng())));
    }

//    路线规划结果的回调
    @Override
    public void onGetBikingRouteResult(BikingRouteResult result) {
        // For any error, show a message and stop the spinner. The map
        // stays hidden.
        if (result == null ||
                result.error != SearchResult.ERRORNO.NO_ERROR) {
            ((TextView) loadingLayout.findViewById(R.id.tv_loading)).setText("抱歉，未找到结果");
            loadingLayout.findViewById(R.id.loading_indicator).setVisibility(View.GONE);
            return;
        }

        // After the early return above, this always holds.
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            mapView.setVisibility(View.VISIBLE);

            loadingLayout.setVisibility(View.GONE);
            resultCard.setVisibility(View.VISIBLE);

            List<BikingRouteLine> routeLines = result.getRouteLines();

            // Only the first route line is shown.
            if (routeLines != null && routeLines.size() > 0) {
                RouteLine line = routeLines.get(0);

                StringBuilder sb = new StringBuilder();

                // Duration is treated as seconds. For example, 4500 gives hour 1 and (4500 % 3600)
                // / 60 = 15, shown as 1小时15分钟; 900 gives hour 0 and 15分钟.
                int duration = line.getDuration();
                int hour = duration / 3600;
                if (hour == 0) {
                    sb.append(duration / 60);
                    sb.append("分钟");
                } else {
                    sb.append(hour);
                    sb.append("小时");
                    sb.append((duration % 3600) / 60);
                    sb.append("分钟");
                }

                sb.append(" ");

                // Distances under 1000 are printed whole in 米. From 1000 upward they are printed
                // in kilometres with one decimal, e.g. 2345 becomes 2.3公里; the format uses the
                // default locale.
                int dist = line.getDistance();
                if (dist / 1000 == 0) {
                    sb.append(dist);
                    sb.append("米");
                } else {
                    sb.append(String.format("%.1f", dist / 1000.0F));
                    sb.append("公里");
                }

                summaryText.setText(sb);

                RouteOverlay overlay = new RouteOverlay(baiduMap);
                // The overlay also handles marker clicks on the map.
                baiduMap.setOnMarkerClickListener(overlay);

                overlay.setData((BikingRouteLine) line);
                overlay.addToMap();

                overlay.zoomToSpan(100, 500, 100, 500);
            }
        }
    }

    private void startBikeNavigation() {
//        启动导航
        try {
            // Cycling navigation is refused if NavigationActivity's navigation SDK init has not
            // completed.
            if (!BaiduNaviManagerFactory.getBaiduNaviManager().isInited()) {
                Toast.makeText(getContext(), "导航初始化失败，请稍后再试", Toast.LENGTH_SHORT).show();
                return;
            }

            // Engine init is asynchronous. Route planning runs only from its success callback, and
            // the navigation screen opens only after planning succeeds.
            BikeNavigateHelper.getInstance().initNaviEngine(getActivity(), new IBEngineInitListener() {
                @Override
                public void engineInitSuccess() {
                    BikeRouteNodeInfo from = new BikeRouteNodeInfo();
                    from.setLocation(new LatLng(NavigationActivity.startPlace.getLatLng().latitude, NavigationActivity.startPlace.getLatLng().longitude));// 设置起点坐标
                    BikeRouteNodeInfo to = new BikeRouteNodeInfo();
                    to.setLocation(NavigationActivity.endPlace.getLatLng());

                    BikeNaviLaunchParam param = new BikeNaviLaunchParam().startNodeInfo(from).endNodeInfo(to);

                    BikeNavigateHelper.getInstance().routePlanWithRouteNode(param, new IBRoutePlanListener() {
                        @Override
                        public void onRoutePlanStart() {
                            Toast.makeText(getContext(), "开始计算路线", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onRoutePlanSuccess() {
                            Toast.makeText(getContext(), "路线计算完毕", Toast.LENGTH_SHORT).show();

                            startActivity(new Intent(getActivity(), StartBikeNavActivity.class));
                        }

                        @Override
                        public void onRoutePlanFail(BikeRoutePlanError i) {
                            Toast.makeText(getContext(), "路线计算失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void engineInitFail() {
                    Toast.makeText(getContext(), "未知错误，导航失败", Toast.LENGTH_SHORT).show();
                    // The failed engine is released so that a later button press initializes it
                    // again.
                    BikeNavigateHelper.getInstance().unInitNaviEngine();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static BikeNavFragment newInstance() {
        return new BikeNavFragment();
    }

    //    设置用户可见，只有当用户可见时加载路线规划（通过设置routeRequested）
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // After super stores the hint, only the first visible call plans. If the view does not
        // exist yet, onCreateView does the planning instead.
        if (getUserVisibleHint()) {
            if (routeRequested)
                return;

            routeRequested = true;

            if (getView() != null)
                searchBikeRoute();
        }
    }

//    活动view绑定 （卡片view 等视图）
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, matching the lifetime of the view.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.fragment_bike_nav, container, false);

        resultCard = view.findViewById(R.id.card_route);
        summaryText = view.findViewById(R.id.tv_route_info);
        loadingLayout = view.findViewById(R.id.layout_loading);
        loadingText = ((TextView) loadingLayout.findViewById(R.id.tv_loading)).getText();

        // onCreateView can run again on the same instance, so the previous MapView and search
        // object are destroyed before they are replaced.
        if (mapView != null)
            mapView.onDestroy();
        mapView = view.findViewById(R.id.map_view);

        baiduMap = mapView.getMap();
        baiduMap.getUiSettings().setRotateGesturesEnabled(false);

        //创建RoutePlanSearch对象
        if (routePlanSearch != null)
            routePlanSearch.destroy();
        routePlanSearch = RoutePlanSearch.newInstance();
//        注册 OnGetRoutePlanResultListener 监听器，用于接收骑行路线规划回调消息
        routePlanSearch.setOnGetRoutePlanResultListener(this);

//        隐藏地图的缩放与比例尺组件
        mapView.showZoomControls(false);
        mapView.showScaleControl(false);

        baiduMap.setViewPadding(20, 0, 0, 20);

        view.findViewById(R.id.btn_start_nav).setOnClickListener(v -> onNavButtonClick(v));

        // Covers a tab that became visible before its view existed.
        if (routeRequested)
            searchBikeRoute();

        return view;
    }

//    点击跳转导航界面
    private void onNavButtonClick(View v) {
        startBikeNavigation();
    }
//    未使用的路线规划回调
    @Override public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) { }

    @Override public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
    }

    @Override public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) { }

    @Override public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) { }

    @Override public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) { }

    @Override
    public void onDestroy() {
        // Releases the search object and map created in onCreateView.
        super.onDestroy();
//        销毁检索和地图服务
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
    public void onPause() {
        super.onPause();
        // MapView needs the host lifecycle passed on to pause and resume its rendering.
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }
}
