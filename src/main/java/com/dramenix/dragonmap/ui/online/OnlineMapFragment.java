/*
 * Hosts the online map screen: a map view with buttons for locating, markers, traffic, tilt and
 * layer choice, plus a search panel and a marker manager. onCreateView builds every view and
 * helper that the click handlers, event subscribers and lifecycle methods use later. The map view
 * receives resume, pause and destroy from the fragment. The location manager and orientation
 * sensor are driven as lifecycle observers. Bus events for search suggestions, new searches,
 * location requests, marker selection, marker changes and login are all handled on the main
 * thread. Location runs only after the fine-location permission is held, with a prompt on newer
 * platforms when it is missing.
 */
package com.dramenix.dragonmap.ui.online;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.common.widget.LoadingDialog;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.module.event.DoSearchEvent;
import com.dramenix.dragonmap.module.event.MarkerSelectedEvent;
import com.dramenix.dragonmap.module.event.MarkersChangedEvent;
import com.dramenix.dragonmap.module.event.RequestLocationEvent;
import com.dramenix.dragonmap.module.event.SuggestionSelectedEvent;
import com.dramenix.dragonmap.module.event.UserLoginEvent;
import com.dramenix.dragonmap.ui.online.location.OnlineLocationManager;
import com.dramenix.dragonmap.ui.online.location.OnlineOrientationSensorManager;
import com.dramenix.dragonmap.ui.online.marker.MapMarkManager;
import com.dramenix.dragonmap.ui.online.search.SearchPanel;
import com.dramenix.dragonmap.utils.DensityUtils;
import com.dramenix.dragonmap.utils.helper.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

public class OnlineMapFragment extends BaseFragment {
    private View rootView;

    MapView mapView;
    BaiduMap baiduMap;
    private OnlineLocationManager locationManager;
    private SearchPanel searchPanel;
    private MapMarkManager markManager;
    private ImageView avatarView;
    private CheckBox markerCheckBox;
    int mapLayerType;

    /**
     * Back closes the search panel when it is open and consumes the key. In every other case it
     * returns false so the host handles the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && searchPanel.isShowing()) {
            searchPanel.setShowing(false);
            return true;
        }
        return false;
    }

    /**
     * Position comes from the shared static location data, while direction and accuracy come from
     * the caller, so the marker keeps the last stored coordinates and only updates its heading and
     * accuracy.
     */
    public void updateLocation(float mCurrentDirection, int mCurrentAccracy) {
        MyLocationData locData = new MyLocationData.Builder().latitude(OnlineLocationManager.getLocationData().getLatitude()).longitude(OnlineLocationManager.getLocationData().getLongitude())
                .direction(mCurrentDirection).accuracy(mCurrentAccracy).build();
        baiduMap.setMyLocationData(locData);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code restarts location. Any failure is printed and not rethrown.
        if (requestCode == 16061) {
            try {
                locationManager.startLocation();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickSearchResultEvent(SuggestionSelectedEvent event) {
        try {
            searchPanel.showSearchResult(event.suggestion);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        EventBus.getDefault().k(this);

        rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_online_map, container, false);

        rootView.findViewById(R.id.dl_toggle).setOnClickListener(new DrawerToggleClickListener(this));

        rootView.findViewById(R.id.btn_locate).setOnClickListener(view -> {
            com.bytedance.applog.l.a.onClick(view);
            requestLocation();
        });

        markerCheckBox = rootView.findViewById(R.id.cb_markers);
        rootView.findViewById(R.id.btn_toggle_markers).setOnClickListener(view -> {
            com.bytedance.applog.l.a.onClick(view);
            // The button toggles the checkbox by hand, then passes the new state to refreshMarkers
            // with true. The marker-change event passes false instead.
            markerCheckBox.setChecked(!markerCheckBox.isChecked());
            markManager.refreshMarkers(markerCheckBox.isChecked(), true);
        });

        CheckBox trafficCheckBox = rootView.findViewById(R.id.cb_traffic);
        rootView.findViewById(R.id.btn_toggle_traffic).setOnClickListener(view -> {
            com.bytedance.applog.l.a.onClick(view);
            trafficCheckBox.setChecked(!trafficCheckBox.isChecked());
            baiduMap.setTrafficEnabled(trafficCheckBox.isChecked());
        });

        CheckBox perspectiveCheckBox = rootView.findViewById(R.id.cb_perspective);
        rootView.findViewById(R.id.btn_toggle_perspective).setOnClickListener(view -> {
            com.bytedance.applog.l.a.onClick(view);
            perspectiveCheckBox.setChecked(!perspectiveCheckBox.isChecked());
            // Checked tilts the camera to an overlook of -45 and unchecked returns it to 0. The
            // new status is built from the current one, so the center and zoom stay the same.
            float overlook = perspectiveCheckBox.isChecked() ? -45 : 0;
            MapStatus mapStatus = new MapStatus.Builder(baiduMap.getMapStatus()).overlook(overlook).build();
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
        });

        rootView.findViewById(R.id.btn_map_layer).setOnClickListener(view -> {
            com.bytedance.applog.l.a.onClick(view);
            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
            builder.G("选择图层");
            builder.items("标准地图", "卫星地图");
            // The current mapLayerType is preselected, with index 0 as the standard map and 1 as
            // the satellite map.
            builder.itemsCallbackSingleChoice(mapLayerType, new MapLayerSelectCallback(this));
            builder.b().show();
        });

        avatarView = rootView.findViewById(R.id.iv_avatar);

        mapView = rootView.findViewById(R.id.mapView);
        baiduMap = mapView.getMap();

        UiSettings uiSettings = baiduMap.getUiSettings();
        uiSettings.setRotateGesturesEnabled(false);

        //开启我的位置显示
        baiduMap.setMyLocationEnabled(true);
        //开启室内图
        baiduMap.setIndoorEnable(true);
        // NORMAL mode with direction enabled and no custom marker, so the map draws its default
        // location icon and rotates it using the direction given to updateLocation.
        MyLocationConfiguration configuration = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null);
        baiduMap.setMyLocationConfiguration(configuration);
        baiduMap.setOnMapLoadedCallback(new MapLoadedCallback(this));

        // As an observer, the location manager follows this fragment's lifecycle and needs no
        // explicit start or stop calls here.
        locationManager = new OnlineLocationManager(baiduMap);
        getLifecycle().addObserver(locationManager);

        getLifecycle().addObserver(new OnlineOrientationSensorManager(new OrientationTarget(this)));

        // The inflated root is cast to ViewGroup, so the layout's root element has to be a
        // ViewGroup for the search panel to be built.
        searchPanel = new SearchPanel(getActivity(), (ViewGroup) rootView, baiduMap);

        View shareLayout = rootView.findViewById(R.id.layout_share);
        // The marker listener receives the share layout, so marker callbacks can reach that view
        // without going through this fragment.
        markManager = new MapMarkManager(getActivity(), baiduMap, new MapMarkListener(this, shareLayout));

        return rootView;
    }

    /**
     * The map view is destroyed in onDestroy, while the search panel is torn down earlier in
     * onDestroyView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        searchPanel.destroy();
        EventBus.getDefault().m(this);
    }

    /**
     * A new search only clears the checkbox. It does not call refreshMarkers here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDoSearchEvent(DoSearchEvent event) {
        markerCheckBox.setChecked(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestLocationEvent(RequestLocationEvent event) {
        requestLocation();
    }

    /**
     * The request code is not checked, and only the first result is read. An empty results array
     * throws inside the try, so it is printed and location does not start.
     */
    @Override
    public void onRequestPermissionsResult(int REQ, String[] permissions, int[] results) {
        super.onRequestPermissionsResult(REQ, permissions, results);
        try {
            if (results[0] == PackageManager.PERMISSION_GRANTED) {
                locationManager.startLocation();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * The loading dialog is shown before the share request. The nickname is "@" plus the user's
     * name when logged in, or a fixed app name otherwise. If anything throws before the request is
     * handed off, the dialog is dismissed and a failure toast appears.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareLocationEvent(MarkerSelectedEvent event) {
        try {
            LoadingDialog.show(getActivity());
            String nick;
            if (UserProxy.getInstance().isLogin()) {
                nick = "@" + UserProxy.getInstance().getUser().getName();
            } else {
                nick = "@中国地图App";
            }
            locationManager.requestShareUrl(event.marker.getLatitude(), event.marker.getLongitude(), nick, event.marker.getTitle(), new LocationShareSender(this));
        } catch (Exception e) {
            e.printStackTrace();
            LoadingDialog.dismiss();
            ToastUtils.makeText(App.getAppContext(), R.string.tip_share_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A marker change always forces the marker layer on, both in the checkbox and in the manager.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateMapMarkerEvent(MarkersChangedEvent event) {
        try {
            markerCheckBox.setChecked(true);
            markManager.refreshMarkers(true, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLoginEvent(UserLoginEvent event) {
        // A null or empty image URL falls back to the bundled avatar. Otherwise the image loads
        // into the avatar view through Glide with a transformation.
        if (TextUtils.isEmpty(UserProxy.getInstance().getUser().getImg())) {
            avatarView.setImageResource(R.drawable.ic_avatar);
        } else {
            Glide.with(App.getAppContext()).load(UserProxy.getInstance().getUser().getImg()).apply(RequestOptions.bitmapTransform(new com.bumptech.glide.load.p.d.k())).into(avatarView);
        }
    }

    /**
     * Below Android M, isEnabled stays true and location starts straight away. From M on, a
     * missing fine-location permission shows a non-cancelable prompt whose callback holds the
     * permission array, and the method then returns without starting location.
     */
    private void requestLocation() {
        boolean isEnabled = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
            isEnabled = EasyPermissions.hasPermissions(App.getAppContext(), permissions);
            if (!isEnabled) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
                builder.theme(Theme.LIGHT);
                builder.e(R.string.request_permission);
                builder.g(Color.BLACK);
                builder.d(false);
                builder.c(false);
                builder.G("定位");
                builder.z(R.string.msg_ask_for_location_permission);
                builder.y(new LocationPermissionCallback(this, permissions));
                MaterialDialog dialog = builder.b();
                // The dialog window gets a white background with 6 dp rounded corners, applied
                // before show.
                GradientDrawable gd = new GradientDrawable();
                gd.setCornerRadius(DensityUtils.dp2px(getContext(), 6f));
                gd.setColor(Color.WHITE);
                dialog.getWindow().setBackgroundDrawable(gd);
                dialog.show();
            }
        }
        if (!isEnabled) {
            return;
        }
        OnlineLocationManager.getLocationData().update();
        locationManager.startLocation();
        // The camera animates to the stored map coordinates at zoom level 16.
        MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngZoom(new LatLng(OnlineLocationManager.getLocationData().getMapLatitude(), OnlineLocationManager.getLocationData().getMapLongitude()), 16);
        baiduMap.animateMapStatus(msu);
    }
}
