/*
 * Shows the navigation map and plans a car route between NavigationActivity.startPlace and
 * endPlace, then lets the user pick one of up to three returned routes and start guidance.
 * Planning runs once the navigation SDK reports it is initialised, either at once in onCreateView
 * or on a NavInitEvent, and again on each NavigationPointChangedEvent. The SDK answers through a
 * RouteHandler message on the main looper: success fills the tabs from the route info bundle and
 * selects route 0, and failure hides the loading view and shows a toast. hasRoute, set on the
 * first success, gates forwarding of pause, resume and destroy to the route result manager.
 */
package com.selbetor.bdmapnavi.navigation.car;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;
import com.baidu.navisdk.adapter.struct.BNRouteDetail;
import com.baidu.navisdk.adapter.struct.BNRoutePlanItem;
import com.dramenix.dragonmap.R;
import com.selbetor.bdmapnavi.navigation.NavigationActivity;
import com.selbetor.bdmapnavi.navigation.event.NavInitEvent;
import com.selbetor.bdmapnavi.navigation.event.NavigationPointChangedEvent;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CarNavFragment extends Fragment implements View.OnClickListener {
    private ViewGroup rootView;

    private ViewGroup mapContainer;

    private ViewGroup routeResultView;

    // 计算规划加载等待显示的View
    private RelativeLayout loadingView;

    private LinearLayout firstTab;

    private LinearLayout secondTab;

    private LinearLayout thirdTab;

    /**
     * Set true on the first successful plan and never cleared; until then the route result manager
     * gets no lifecycle calls from this fragment.
     */
    private boolean hasRoute;

    // 算路成功后返回的三条路线，包含的简要信息
    private ArrayList<BNRoutePlanItem> routeItems;

    // 当前选中的路线包含的详细信息
    private ArrayList<BNRouteDetail> routeDetails = new ArrayList<>();

    // 算路成功后返回的三条路线，包含的详细信息
    private Bundle routeDetailBundle = new Bundle();

    public static CarNavFragment newInstance() {
        return new CarNavFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so each created view holds one
        // registration and events stop once the view is gone.
        EventBus.getDefault().register(this);
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_car_nav, container, false);
        mapContainer = rootView.findViewById(R.id.map_container);
        routeResultView =  rootView.findViewById(R.id.route_result_layout);
        loadingView =  rootView.findViewById(R.id.loading_layout);
        firstTab =  rootView.findViewById(R.id.route_tab_1);
        secondTab =  rootView.findViewById(R.id.route_tab_2);
        thirdTab =  rootView.findViewById(R.id.route_tab_3);

        firstTab.setOnClickListener(this);
        secondTab.setOnClickListener(this);
        thirdTab.setOnClickListener(this);
        rootView.findViewById(R.id.start_navi_button).setOnClickListener(this);

        // Attaches the SDK map into mapContainer; onDestroy detaches it, and onResume attaches it
        // again if the container has emptied.
        BaiduNaviManagerFactory.getMapManager().attach(mapContainer);
        BaiduNaviManagerFactory.getRouteResultSettingManager().setRouteMargin(100, 100,
                100, 500);
        // A non-sticky NavInitEvent posted before this registration would not reach this fragment,
        // so planning starts directly when the SDK is already initialised; the handler ignores its
        // null argument.
        if(BaiduNaviManagerFactory.getBaiduNaviManager().isInited()) {
            onNavInitEvent(null);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Route result teardown runs only after a route was shown; an exception there is printed,
        // so the map is still detached.
        if(hasRoute) {
            try {
                BaiduNaviManagerFactory.getRouteResultManager().onDestroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        BaiduNaviManagerFactory.getMapManager().detach(mapContainer);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNavInitEvent(NavInitEvent event) {
        try {
            requestRoutePlan();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNavigationPointChangedEvent(NavigationPointChangedEvent event) {
        try {
            requestRoutePlan();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.start_navi_button) {
            // Guidance needs an initialised SDK; otherwise a toast is shown and nothing starts.
            // The loading view shown here stays visible until the next successful plan hides it.
            if(!BaiduNaviManagerFactory.getBaiduNaviManager().isInited()) {
                Toast.makeText(getContext(), "导航初始化失败，请稍后再试", Toast.LENGTH_SHORT).show();
                return;
            }
            loadingView.setVisibility(View.VISIBLE);
            StartCarNavActivity.start(getActivity());
            return;
        }
        // Tab taps are ignored until a route info bundle has supplied routeItems.
        if(this.routeItems == null) {
            return;
        }

        LinearLayout[] tabs = new LinearLayout[] {firstTab, secondTab, thirdTab};
        // Only tabs that have a matching route item are touched. The tapped one is selected, the
        // SDK switches to that route index, and routeDetails is refilled from the detail bundle
        // under the index as a string key, e.g. "1" for the second tab; the other tabs are
        // deselected.
        for (int i = 0; i < 3; i++) {
            if(i >= this.routeItems.size()) {
                break;
            }
            if(v == tabs[i]) {
                tabs[i].setSelected(true);
                BaiduNaviManagerFactory.getRouteGuideManager().selectRoute(i);
                routeDetails.clear();
                routeDetails.addAll(routeDetailBundle
                        .getParcelableArrayList(String.valueOf(i)));
            } else {
                tabs[i].setSelected(false);
            }
        }
        // The map zooms to the full route after any tab tap, even if the tapped view matched no
        // tab in range.
        BaiduNaviManagerFactory.getRouteResultManager().fullView();
    }

    @Override
    public void onPause() {
        super.onPause();
        BaiduNaviManagerFactory.getMapManager().onPause();
        if(hasRoute) {
            BaiduNaviManagerFactory.getRouteResultManager().onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attaches the map only when the container holds no child view.
        if(mapContainer.getChildCount() == 0) {
            BaiduNaviManagerFactory.getMapManager().attach(mapContainer);
        }
        // Map resume is forwarded only after SDK initialisation, while the pause in onPause is
        // forwarded in every case.
        if(BaiduNaviManagerFactory.getBaiduNaviManager().isInited()) {
            BaiduNaviManagerFactory.getMapManager().onResume();
        }
        if(hasRoute) {
            BaiduNaviManagerFactory.getRouteResultManager().onResume();
        }
    }

    private void requestRoutePlan() {
        try {
            // The loading view is shown first; if building the nodes or sending the request
            // throws, the exception is printed and nothing here hides the loading view.
            loadingView.setVisibility(View.VISIBLE);
            List<BNRoutePlanNode> mRoutePlanNodes = new ArrayList<>();

            // Only start and end nodes are sent, read from static fields on NavigationActivity; if
            // either place is null, the resulting exception is caught below.
            BNRoutePlanNode startNode = new BNRoutePlanNode
                    .Builder()
                    .latitude(NavigationActivity.startPlace.getLatLng().latitude)
                    .longitude(NavigationActivity.startPlace.getLatLng().longitude)
                    .build(); 
            mRoutePlanNodes.add(startNode);

            BNRoutePlanNode endNode = new BNRoutePlanNode
                    .Builder()
                    .latitude(NavigationActivity.endPlace.getLatLng().latitude)
                    .longitude(NavigationActivity.endPlace.getLatLng().longitude)
                    .build();
            mRoutePlanNodes.add(endNode);

            // The result comes back later as a message to a new RouteHandler that holds this
            // fragment only softly; the numeric argument and null are passed as given.
            BaiduNaviManagerFactory.getRoutePlanManager().routePlan(mRoutePlanNodes, 1,
                    null, new RouteHandler(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showRouteResult(){
        loadingView.setVisibility(View.GONE);
        routeResultView.setVisibility(View.VISIBLE);
        // Set before the SDK calls below, so later pause, resume and destroy reach the route
        // result manager.
        hasRoute = true;

        fillRouteTabs();
        // The first tab is marked selected to match route index 0 selected in the SDK below.
        firstTab.setSelected(true);
        secondTab.setSelected(false);
        thirdTab.setSelected(false);

        BaiduNaviManagerFactory.getRouteResultManager().onResume();
        BaiduNaviManagerFactory.getRouteGuideManager().selectRoute(0);
        BaiduNaviManagerFactory.getRouteResultManager().fullView();
    }

    private void fillRouteTabs(){
        try {
            Bundle routeInfo = BaiduNaviManagerFactory.getRouteResultManager().getRouteInfo();
            // A null route info keeps the previous tabs and items and only shows a toast.
            if (routeInfo == null) {
                Toast.makeText(getContext(), "算路失败，请先关闭本界面，稍后重试", Toast.LENGTH_SHORT).show();
                return;
            }
            // Both values are replaced on each successful plan; if routeItems comes back null, the
            // tabs keep their previous contents.
            routeItems = routeInfo.getParcelableArrayList("info_tab");
            routeDetailBundle = routeInfo.getBundle("info_route_detail");
            if (routeItems == null) {
                return;
            }
            LinearLayout[] tabs = new LinearLayout[] {firstTab, secondTab, thirdTab};
            for (int i = 0; i < 3; i++) {
                // Tabs beyond the returned count, or whose item is null, are hidden; e.g. two
                // routes hide the third tab.
                if(i >= routeItems.size() || routeItems.get(i) == null) {
                    tabs[i].setVisibility(View.GONE);
                    continue;
                }
                tabs[i].setVisibility(View.VISIBLE);
                LinearLayout tab = tabs[i];
                BNRoutePlanItem routeItem = routeItems.get(i);
                TextView typeView = tab.findViewById(R.id.route_label);
                TextView timeView = tab.findViewById(R.id.route_time);
                TextView distanceView = tab.findViewById(R.id.route_distance);
                TextView lightsNumber = tab.findViewById(R.id.route_lights);

                typeView.setText(routeItem.getPusLabelName());
                timeView.setText(routeItem.getPassTimeStr());
                // The int cast truncates the length divided by 1000, e.g. 12345 becomes 12公里 and
                // 999 becomes 0公里.
                distanceView.setText((int)(routeItem.getLength()/1000.0) + "公里");
                // 红绿灯数量
                lightsNumber.setText(String.valueOf(routeItem.getLights()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so it holds no implicit reference to the fragment; the SoftReference lets the
     * fragment be reclaimed under memory pressure, and messages arriving after that are dropped.
     */
    private static class RouteHandler extends Handler {
        private SoftReference<CarNavFragment> fragmentRef;

        public RouteHandler(CarNavFragment fragment) {
            super(Looper.getMainLooper());
            fragmentRef = new SoftReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            CarNavFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            // Any other message code is ignored.
            switch (msg.what) {
                // 算路成功
                case 1002:
                    fragment.showRouteResult();
                    break;
                // 算路失败
                case 1003:
                    fragment.loadingView.setVisibility(View.GONE);
                    // A toast needs a context; the activity is tried as a fallback, and if both
                    // are null only the loading view is hidden.
                    Context context = fragment.getContext();
                    if(context == null) {
                        context = fragment.getActivity();
                    }
                    if(context != null) {
                        Toast.makeText(context, "算路失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }
}
