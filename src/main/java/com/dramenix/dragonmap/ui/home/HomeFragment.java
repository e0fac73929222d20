/*
 * Hosts the home map screen and switches between two map managers behind IViewManager, one
 * MapBox-based and one other. The fragment's view starts as an empty shell. onLazyLoad later adds
 * the real layout, both managers and the button listeners once, using the Bundle kept from view
 * creation. currentViewManager holds whichever manager the map source setting selects, and zoom,
 * terrain, marker, search and state-saving calls go to it. EventBus events posted elsewhere drive
 * full-screen toggling, marker display, search results and source changes, all on the main thread.
 */
package com.dramenix.dragonmap.ui.home;

import app.collect.MarkerDetailDialog;
import app.collect.MarkerEditor;
import app.collect.CollectManager;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import event.ReloadMapMarkerEvent;
import app.event.MapMarkerListHolder;
import event.HomeFullScreenEvent;
import app.event.MainFullScreenEvent;
import app.event.MapMarkerHolder;
import event.MapCollectVisibleEvent;
import event.MapSourceChangedEvent;
import app.event.SearchLocationItem;

import app.map.SafeAnalytics;
import app.map.ToastHelper;
import app.core.LocationHelper;
import app.support.AppUtils;

import ads.AdManager;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.common.widget.MapCodeTextView;
import com.dramenix.dragonmap.model.online.MapMarker;
import com.dramenix.dragonmap.ui.home.collcet.MapCollectActivity;
import com.dramenix.dragonmap.ui.home.d3.Map3DTerrainActivity;
import com.dramenix.dragonmap.ui.home.map.MapSettingsFragment;
import com.dramenix.dragonmap.ui.home.search.SearchActivity;
import com.dramenix.dragonmap.ui.home.source.IViewManager;
import com.dramenix.dragonmap.ui.home.source.MapBoxViewManager;
import com.dramenix.dragonmap.ui.home.source.OtherViewManager;
import com.dramenix.dragonmap.util.base.PrefsUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    private MapBoxViewManager mapBoxViewManager;
    private OtherViewManager otherViewManager;
    /**
     * Time of the last accepted location request, used to drop taps that come within 1500 ms of
     * it.
     */
    private long lastRefreshTime;
    private ViewGroup rootView;
    private RelativeLayout controlsLayout;
    private MapCodeTextView mapCodeView;
    /**
     * Bundle kept from onCreateView so that onLazyLoad, which runs later, can hand it to both
     * managers.
     */
    private Bundle savedState;
    private boolean initialized;
    /**
     * The active map manager; it is null until onLazyLoad runs, which is why most event handlers
     * check it first.
     */
    private IViewManager currentViewManager;
    /**
     * Static, so the full-screen state is shared across instances in the process;
     * onHomeFullScreenEvent reads it and then flips it.
     */
    public static boolean isFullScreen;
    /**
     * Time of the last handled permission result, used to ignore repeats that come within 1000 ms.
     */
    private long lastPermissionTime;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events go to the active manager's overlay; with no manager or no overlay, the method
        // returns false.
        if (currentViewManager != null && currentViewManager.getOverlay() != null) {
            return currentViewManager.getOverlay().onKey(keyCode, event);
        }
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so the subscription follows the
        // view's lifetime.
        EventBus.getDefault().register(this);
        // Inflated without a parent; onLazyLoad later adds the real content to this root.
        rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.fragment_home, null, false);
        savedState = savedInstanceState;
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdManager.preloadIfAllowed(AdManager.getRewardVideoPlacement());
    }

    @Override
    protected void onLazyLoad() {
        // The flag makes setup run once, however many times lazy loading fires.
        if (!initialized) {
            LayoutInflater.from(getContext()).inflate(R.layout.layout_home, rootView, true);
            controlsLayout = rootView.findViewById(R.id.controls_layout);
            mapCodeView = rootView.findViewById(R.id.home_map_code);
            mapBoxViewManager = new MapBoxViewManager();
            // Both managers observe the fragment lifecycle and are bound, even though only one is
            // active at a time.
            getLifecycle().addObserver(mapBoxViewManager);
            mapBoxViewManager.bindViews(getActivity(), rootView, savedState);
            otherViewManager = new OtherViewManager();
            getLifecycle().addObserver(otherViewManager);
            otherViewManager.initialize(getActivity(), rootView, savedState);
            rootView.findViewById(R.id.action_setting).setOnClickListener(this);
            rootView.findViewById(R.id.action_location).setOnClickListener(this);
            rootView.findViewById(R.id.action_search).setOnClickListener(this);
            rootView.findViewById(R.id.action_collect).setOnClickListener(this);
            rootView.findViewById(R.id.action_level_add).setOnClickListener(this);
            rootView.findViewById(R.id.action_level_sub).setOnClickListener(this);
            rootView.findViewById(R.id.action_terrain).setOnClickListener(this);
            // Seeds the current manager so the call below first deactivates MapBox and then
            // activates whichever manager the source setting picks; an unknown type keeps MapBox
            // and reactivates it. This must come after mapCodeView is bound, because that handler
            // uses it.
            currentViewManager = mapBoxViewManager;
            onMapSourceChangedEvent(null);
            // Restores the visible collection category from preferences, falling back to the given
            // default string when none is stored.
            CollectManager.getInstance().setCurrentCategory(PrefsUtils.getString3(App.getInstance(), "key_cur_visible_category", "都不显示"));
            SafeAnalytics.onEventWithParams("e_online_map", "map_type", String.valueOf(MapSettingsFragment.getSourceType()));
            initialized = true;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_setting:
                CommonActivity.openMapSettings(view.getContext());
                SafeAnalytics.onEventWithParams("e_online_map", "clk", "settings");
                break;
            case R.id.action_collect:
                SafeAnalytics.onEventWithParams("e_online_map", "clk", "collect");
                MapCollectActivity.start(getActivity(), null);
                break;
            case R.id.action_search:
                SafeAnalytics.onEventWithParams("e_online_map", "clk", "search");
                SearchActivity.start(getActivity(), 1);
                break;
            case R.id.action_location:
                SafeAnalytics.onEventWithParams("e_online_map", "clk", "loc");
                requestLocation();
                break;
            case R.id.action_level_add:
                // The zoom buttons move the active manager's zoom by one step up or down.
                currentViewManager.zoomBy(1);
                break;
            case R.id.action_level_sub:
                currentViewManager.zoomBy(-1);
                break;
            case R.id.action_terrain:
                // Opens the 3D terrain screen at the active map's current center.
                Map3DTerrainActivity.start4(getActivity(), currentViewManager.getCenter2());
                break;
        }
    }

    public void requestLocation() {
        // The wait toast appears only when location permission is already granted, and it shows
        // even when the request below is then throttled.
        if (LocationHelper.hasLocationPermission()) {
            ToastHelper.makeText(App.getInstance(), "请稍后", Toast.LENGTH_SHORT).show();
        }
        try {
            // Taps within 1500 ms of the last accepted one are dropped. lastRefreshTime changes
            // only when a request goes through, so rapid taps cannot keep extending the window.
            if (System.currentTimeMillis() - lastRefreshTime < 1500) { // 限制请求
                return;
            }
            lastRefreshTime = System.currentTimeMillis();
            // The permission result arrives in onRequestPermissionsResult, which starts the actual
            // location request.
            LocationHelper.getInstance().checkPermissionWithDialogForFragment(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHomeFullScreenEvent(HomeFullScreenEvent localMapMarkerEvent) {
        // Only value 1 toggles full screen; other values are ignored.
        if (localMapMarkerEvent.value == 1) {
            // isFullScreen holds the state before this toggle. When it is true the controls are
            // hidden, so they are made visible and faded in. When it is false they fade out and
            // are set to GONE once the fade ends.
            if (isFullScreen) {
                controlsLayout.setVisibility(View.VISIBLE);
                controlsLayout.animate().alpha(1f).setDuration(300).start();
            } else {
                controlsLayout.animate().alpha(0f).setDuration(300)
                        .withEndAction(this::hideControls).start();
            }
            // The posted event carries the pre-toggle value: leaving normal mode posts false and
            // then sets isFullScreen to true.
            EventBus.getDefault().post(new MainFullScreenEvent(isFullScreen));
            isFullScreen = !isFullScreen;
        }
    }

    private void hideControls() {
        controlsLayout.setVisibility(View.GONE);
    }

    /**
     * 收藏改变事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowCollectMarkerEvent(MapMarkerListHolder localMapMarkerEvent) {
        if (currentViewManager != null) {
            currentViewManager.setMarkers(localMapMarkerEvent.markers);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEarthGoLocationEvent(SearchLocationItem localMapMarkerEvent) {
        if (currentViewManager != null) {
            // moveTo takes latitude then longitude, while showPoint takes longitude then latitude;
            // a null searchResult is shown as an empty label.
            currentViewManager.moveTo(localMapMarkerEvent.latitude, localMapMarkerEvent.longitude);
            currentViewManager.showPoint(localMapMarkerEvent.longitude, localMapMarkerEvent.latitude,
                    localMapMarkerEvent.searchResult == null ? "" : localMapMarkerEvent.searchResult);
        }
        if (localMapMarkerEvent.searchResult != null) {
            getActivity();
        }
    }

    /**
     * 收藏改变事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMapCollectPreviewEvent(MapMarkerHolder localMapMarkerEvent) {
        // Events without a marker are ignored.
        if (localMapMarkerEvent.marker == null) {
            return;
        }
        MarkerDetailDialog.showMarkerDetail(getActivity(), localMapMarkerEvent.marker, HomeFragment::onCollectPreviewClick);
    }

    private static void onCollectPreviewClick(View view) {
        // The marker travels as the clicked view's tag. Edit opens the editor with
        // postRefreshEvent as its callback, share hands the marker to CollectManager, and any
        // other view does nothing.
        MapMarker marker = (MapMarker) view.getTag();
        if (view.getId() == R.id.dialog_menu_edit) {
            MarkerEditor.showEditMarkerDialog(view.getContext(), marker, HomeFragment::postRefreshEvent);
        } else if (view.getId() == R.id.dialog_menu_share) {
            CollectManager.getInstance().shareMarker(AppUtils.getActivityFromView(view), marker);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadMapMarkerEvent(ReloadMapMarkerEvent event) {
        // Re-applies the current category through setCurrentCategory, which is this handler's only
        // action; it is skipped when isCategoryVisible returns false.
        if (CollectManager.getInstance().isCategoryVisible()) {
            CollectManager.getInstance().setCurrentCategory(CollectManager.getInstance().getCurrentCategory());
        }
    }

    private static void postRefreshEvent() {
        // Announces the current category to subscribers after a marker edit.
        EventBus.getDefault().post(new MapCollectVisibleEvent(CollectManager.getInstance().getCurrentCategory()));
    }

    /**
     * 地图源改变
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMapSourceChangedEvent(MapSourceChangedEvent localMapMarkerEvent) {
        try {
            if (currentViewManager != null) {
                // The outgoing manager is deactivated before the new one is chosen, so after a
                // switch only the chosen one is active. Source 1001 also shows the map code text,
                // and 1003 clears it.
                currentViewManager.setActive(false);
            }
            int type = MapSettingsFragment.getSourceType();
            switch (type) {
                case 1001:
                    currentViewManager = mapBoxViewManager;
                    mapCodeView.setMapCodeText(true);
                    break;
                case 1003:
                    currentViewManager = otherViewManager;
                    mapCodeView.setText("");
                    break;
            }
            if (currentViewManager != null) {
                currentViewManager.setActive(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results that arrive within 1000 ms of the last handled one are ignored.
        if (System.currentTimeMillis() - lastPermissionTime < 1000) {
            return;
        }
        lastPermissionTime = System.currentTimeMillis();
        try {
            // Only the first result is inspected; an empty array throws inside the try, and the
            // exception is printed and swallowed.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                LocationHelper.getInstance().requestLocation();
            } else {
                ToastHelper.makeText(App.getInstance(), "您拒绝了授权，请前往系统设置里授权", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (currentViewManager != null) {
            // Only the active manager writes its state into the bundle that onLazyLoad later
            // passes to both managers.
            currentViewManager.onSaveState(outState);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (currentViewManager != null) {
            currentViewManager.onLowMemory();
        }
    }
}
