/*
 * Shows a preview of a walking route from the current location to NavigationActivity.destination,
 * and starts turn-by-turn walking navigation when the user asks for it. The first search is
 * started from loadData, and each later LocationEvent from EventBus runs the search again.
 * RoutePlanSearch sends the result back to onGetWalkingRouteResult. That method fills the summary
 * card and draws the first route line, or shows a not-found message. The start button checks that
 * the Baidu navi manager is initialized, then initializes the walking engine, plans a route with
 * the same endpoints and opens StartWalkNavActivity when planning succeeds. loadData and location
 * events both use views and the search object created in onCreateView, so that method must run
 * first.
 */
package com.dramenix.dragonmap.ui.online.navigation.walk;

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
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.data.event.LocationEvent;
import com.dramenix.dragonmap.data.location.LocationManager;
import com.dramenix.dragonmap.util.helper.ToastUtil;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.ui.online.navigation.NavigationActivity;
import com.dramenix.dragonmap.ui.online.navigation.overlay.WalkingRouteOverlay;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WalkNavFragment extends BaseFragment implements OnGetRoutePlanResultListener {
    private MapView mapView;
    private BaiduMap baiduMap;
    private RoutePlanSearch routePlanSearch;
    private CardView routeInfoCard;
    private TextView summaryText;
    private LinearLayout progressLayout;
    /**
     * Holds the layout's initial progress text, read before any search can overwrite it. Each new
     * search puts it back after an earlier error replaced it with the not-found message.
     */
    private CharSequence progressText;
    /**
     * Never reset, so loadData starts at most one search per fragment instance, even if the view
     * is recreated. Later searches come only from location events.
     */
    private boolean locationRequested;

    public static WalkNavFragment newInstance() {
        return new WalkNavFragment();
    }

    @Override
    protected void loadData() {
        // 只发起一次路线检索
        if (locationRequested) {
            return;
        }
        locationRequested = true;

        // Reuses the event handler with a null event; the handler never reads its argument.
        onFinishLocationEvent(null);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_online_map_nav_walk, container, false);
        // Registered here and unregistered in onDestroyView, so location events reach this
        // fragment only while its views and map exist.
        EventBus.getDefault().register(this);

        routeInfoCard = view.findViewById(R.id.route_info_card);
        summaryText = view.findViewById(R.id.tv_summary);
        progressLayout = view.findViewById(R.id.ll_progress);
        progressText = ((TextView) progressLayout.findViewById(R.id.tv_progress_text)).getText();

        mapView = view.findViewById(R.id.map_view);
        baiduMap = mapView.getMap();
        baiduMap.getUiSettings().setRotateGesturesEnabled(false);

        routePlanSearch = RoutePlanSearch.newInstance();
        routePlanSearch.setOnGetRoutePlanResultListener(this);

        mapView.showZoomControls(false);
        mapView.showScaleControl(false);
        // Sets left and bottom padding of 20 pixels so map content sits clear of those edges.
        baiduMap.setViewPadding(20, 0, 0, 20);

        view.findViewById(R.id.btn_start).setOnClickListener(v -> onStartButtonClick(v));

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Releases the search object before the map is cleared and destroyed. Pending results
        // should therefore not arrive against a destroyed map.
        if (routePlanSearch != null) {
            routePlanSearch.destroy();
        }
        baiduMap.clear();
        mapView.onDestroy();
    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
        // On any error, the progress area stays visible with a message and the spinner hidden.
        if (walkingRouteResult == null || walkingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
            TextView textView = progressLayout.findViewById(R.id.tv_progress_text);
            textView.setText("抱歉，未找到结果");
            progressLayout.findViewById(R.id.progress_bar).setVisibility(View.GONE);
            return;
        }

        // Always true at this point, because the error case returned above. The card is shown
        // before the line list is checked, so a null or empty list leaves the summary with its
        // earlier text.
        if (walkingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
            progressLayout.setVisibility(View.GONE);
            routeInfoCard.setVisibility(View.VISIBLE);
            List<WalkingRouteLine> lineList = walkingRouteResult.getRouteLines();
            // 检索到线路
            if (lineList != null && lineList.size() > 0) {
                // Only the first route line is summarized and drawn.
                RouteLine plan = (RouteLine) lineList.get(0);
                StringBuilder sb = new StringBuilder();
                // Duration is treated as seconds. For example, 3900 gives hour 1 and 3900 % 3600 /
                // 60 = 5, so the text is 1 hour 5 minutes. 540 gives hour 0, so the text is 9
                // minutes.
                int duration = plan.getDuration();
                int hour = duration / 3600;
                if (hour == 0) {
                    sb.append(duration / 60).append("分钟");
                } else {
                    sb.append(hour)
                            .append("小时").append(duration % 3600 / 60).append("分钟");
                }
                sb.append(" ");
                int distance = plan.getDistance();
                // Distances under 1000 are shown whole in metres, so 850 stays 850. Larger values
                // become kilometres with one decimal using the default locale, so 2345 gives 2.3.
                if (distance / 1000 == 0) {
                    sb.append(distance).append("米");
                } else {
                    sb.append(String.format("%.1f", distance / 1000f)).append("公里");
                }
                summaryText.setText(sb);

                WalkingRouteOverlay overlay = new WalkingRouteOverlay(baiduMap);
                // The new overlay handles marker clicks, replacing any listener set by an earlier
                // search.
                baiduMap.setOnMarkerClickListener(overlay);
                overlay.setData((WalkingRouteLine) lineList.get(0));
                overlay.addToMap();
                // Zooms the map to fit the route, with padding of 100 left and right and 500 top
                // and bottom, so the route stays clear of the card and controls.
                overlay.zoomToSpanPaddingBounds(100, 500, 100, 500);
            }
            return;
        }
    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) { }

    @Override
    public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) { }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) { }

    @Override
    public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) { }

    @Override
    public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) { }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishLocationEvent(LocationEvent event) {
        // Puts the progress area back into its searching state, restoring the original text and
        // the spinner that an earlier failed search hid.
        progressLayout.setVisibility(View.VISIBLE);
        ((TextView) progressLayout.findViewById(R.id.tv_progress_text)).setText(progressText);
        progressLayout.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        // Removes the previous route overlay before the new search.
        baiduMap.clear();

        // The start point is read from LocationManager at call time; the event's own contents are
        // ignored.
        LatLng start = new LatLng(LocationManager.getInstance().getLocation().getLatitude(),
                LocationManager.getInstance().getLocation().getLongitude());

        // The result is delivered to onGetWalkingRouteResult, because onCreateView registered this
        // fragment as the listener.
        routePlanSearch.walkingSearch((new WalkingRoutePlanOption())
                .from(PlanNode.withLocation(start))
                .to(PlanNode.withLocation(NavigationActivity.destination)));
    }

    private void onStartButtonClick(View view) {
        startWalkNavi();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    private void startWalkNavi() {
        try {
            // Walking navigation needs the global navi manager to be initialized; otherwise a
            // toast is shown and nothing else runs.
            if (!BaiduNaviManagerFactory.getBaiduNaviManager().isInited()) {
                ToastUtil.makeText(App.getInstance(), "导航初始化失败，请稍后再试", Toast.LENGTH_SHORT).show();
                return;
            }

            // Engine init finishes asynchronously, and route planning starts only from its success
            // callback.
            WalkNavigateHelper.getInstance().initNaviEngine(getActivity(), new IWEngineInitListener() {
                @Override
                public void engineInitSuccess() {
                    WalkRouteNodeInfo startNode = new WalkRouteNodeInfo();
                    // The start point is read again here, at engine-init time, so it can differ
                    // from the start of the previewed route if the location has changed since.
                    startNode.setLocation(new LatLng(LocationManager.getInstance().getLocation().getLatitude(),
                            LocationManager.getInstance().getLocation().getLongitude()));
                    WalkRouteNodeInfo endNode = new WalkRouteNodeInfo();
                    endNode.setLocation(NavigationActivity.destination);
                    WalkNaviLaunchParam walkParam = (new WalkNaviLaunchParam())
                            .startNodeInfo(startNode)
                            .endNodeInfo(endNode);
                    walkParam.extraNaviMode(0);

                    WalkNavigateHelper.getInstance().routePlanWithRouteNode(walkParam, new IWRoutePlanListener() {
                        @Override
                        public void onRoutePlanSuccess() {
                            ToastUtil.makeText(App.getInstance(), "路线计算完毕", Toast.LENGTH_SHORT).show();
                            // StartWalkNavActivity is opened only after planning succeeds, and it
                            // then drives guidance from the helper's planned route.
                            startActivity(new Intent(getActivity(), StartWalkNavActivity.class));
                        }

                        @Override
                        public void onRoutePlanStart() {
                            ToastUtil.makeText(App.getInstance(), "开始计算路线", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onRoutePlanFail(WalkRoutePlanError walkRoutePlanError) {
                            ToastUtil.makeText(App.getInstance(), "路线计算失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void engineInitFail() {
                    ToastUtil.makeText(App.getInstance(), "未知错误，导航失败", Toast.LENGTH_SHORT).show();
                    WalkNavigateHelper.getInstance().unInitNaviEngine();
                }
            });
        } catch (Exception e) {
            // Any exception thrown while starting up is only printed; the user sees no toast.
            e.printStackTrace();
        }
    }

}
