/*
 * Manages a Baidu map shown inside a container of the host layout and wires it to app events. init
 * must run first: it keeps the activity, finds the container and button views and creates the
 * district search. setMapVisible(true) then builds the MapView on first use, rereads the saved map
 * type and attaches the view, while setMapVisible(false) detaches and pauses it. EventBus handlers
 * react to location fixes, district searches, traffic and style changes. District results come
 * back through the search listener, which draws the outline and fits the camera, and the
 * orientation sensor manager feeds heading and accuracy into the my-location marker.
 */
package com.dramenix.dragonmap.ui.home.online;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.district.DistrictResult;
import com.baidu.mapapi.search.district.DistrictSearch;
import com.baidu.mapapi.search.district.DistrictSearchOption;
import com.baidu.mapapi.search.district.OnGetDistricSearchResultListener;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.core.event.BdTrafficChangedEvent;
import com.dramenix.dragonmap.core.event.BdStyleChangedEvent;
import com.dramenix.dragonmap.core.event.DistrictSearchEvent;
import app.event.FinishLocationEvent;
import event.HomeFullScreenEvent;
import app.core.LocationHelper;
import com.dramenix.dragonmap.util.base.PrefsUtils;
import app.map.ToastHelper;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.model.common.SimpleObserver;
import geo.LocationInfo;
import com.dramenix.dragonmap.ui.home.online.map.MapSettingsFragment;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BDViewManager implements IViewManager, View.OnClickListener, OnGetDistricSearchResultListener {

    private Activity activity;
    private BaiduMap baiduMap;
    /**
     * Created in init with this object as listener, so search results arrive in
     * onGetDistrictResult; released in onDestroy.
     */
    private DistrictSearch districtSearch;
    /**
     * Null until the first setMapVisible(true) builds it; the null checks in the lifecycle methods
     * cover that window.
     */
    private MapView mapView;
    private ViewGroup mapContainer;
    private LinearLayout locateView;
    private LinearLayout settingsView;
    private LinearLayout zoomInView;
    private LinearLayout zoomOutView;
    /**
     * Set by setMapVisible; while false, moveTo and district searches return without touching the
     * map.
     */
    private boolean mapVisible;
    private OnlineOrientationSensorManager orientationSensorManager;
    /**
     * Reread from preferences on each setMapVisible(true), with 2 used when nothing is saved;
     * before that call it holds the int default. updateLocationData and onDoSearchEvent compare it
     * with MAP_TYPE_NONE.
     */
    private int mapType;


    @Override
    public void moveTo(double lat, double lng, boolean isMap, boolean force) {
        try {
            if (!mapVisible) {
                return;
            }
            baiduMap.clear();
            MapStatusUpdate status = MapStatusUpdateFactory.newLatLngZoom(
                    new LatLng(lat, lng), 18);
            baiduMap.setMapStatus(status);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback from the orientation sensor manager. Position always comes from LocationHelper;
     * only direction and accuracy come from the sensor. Skipped when the type is NONE or the map
     * has not been created yet.
     */
    private void updateLocationData(float direction, int accuracy) {
        if (mapType != BaiduMap.MAP_TYPE_NONE) {
            if (baiduMap != null) {
                MyLocationData locData = new MyLocationData.Builder()
                        .latitude(LocationHelper.getInstance().getLocation().getLatitude())
                        .longitude(LocationHelper.getInstance().getLocation().getLongitude())
                        .direction(direction)
                        .accuracy(accuracy)
                        .build();
                baiduMap.setMyLocationData(locData);
            }
        }
    }

    /**
     * Creates the sensor manager on the first call and returns that same instance afterwards. Its
     * callback is updateLocationData, so readings reach the map only once baiduMap exists.
     */
    public OnlineOrientationSensorManager getOrientationSensorManager() {
        if (orientationSensorManager == null) {
            orientationSensorManager = new OnlineOrientationSensorManager(this::updateLocationData);
        }
        return orientationSensorManager;
    }

    /**
     * Must be called before setMapVisible, which uses the activity and the views found here. The
     * EventBus registration here is paired with the unregister in onDestroy.
     */
    public void init(Activity activity, ViewGroup parent, Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        this.activity = activity;
        mapContainer = (ViewGroup) parent.findViewById(R.id.map_container);
        zoomInView = (LinearLayout) parent.findViewById(R.id.bd_zoom_in);
        zoomOutView = (LinearLayout) parent.findViewById(R.id.bd_zoom_out);
        locateView = (LinearLayout) parent.findViewById(R.id.im_btn_location);
        settingsView = (LinearLayout) parent.findViewById(R.id.im_btn_settings);

        districtSearch = DistrictSearch.newInstance();
        districtSearch.setOnDistrictSearchListener(this);
    }

    @Override
    public void setMapVisible(boolean isMap) {
        mapVisible = isMap;
        if (mapVisible) {
            mapType = (int) PrefsUtils.getLong2(App.getInstance(), "key_bd_map_style_v2", 2L);
            // The MapView and its gesture, marker, traffic and listener setup are built once;
            // later calls reuse them.
            if (mapView == null) {
                mapView = new MapView(activity);
                baiduMap = mapView.getMap();
                UiSettings uiSettings = baiduMap.getUiSettings();
                uiSettings.setRotateGesturesEnabled(false);
                uiSettings.setCompassEnabled(true);
                mapView.showZoomControls(false);
                //允许显示自己的位置
                baiduMap.setMyLocationEnabled(true);
                // NORMAL mode keeps the camera where it is, the true argument turns on the
                // direction arrow, and a null marker keeps the default icon.
                baiduMap.setMyLocationConfiguration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL,
                        true, null));

                // The initial traffic state comes from the settings screen; later changes arrive
                // through onBdMapTrafficChangedEvent.
                baiduMap.setTrafficEnabled(MapSettingsFragment.isBdTrafficEnabled());
                //支持室内图
                baiduMap.setIndoorEnable(true);
                // A plain tap and a POI tap both build the same HomeFullScreenEvent(1).
                baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        EventBus.getDefault().post(new HomeFullScreenEvent(1));
                    }

                    @Override
                    public void onMapPoiClick(MapPoi poi) {
                        EventBus.getDefault().post(new HomeFullScreenEvent(1));
                    }
                });

                baiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {

                    // Set on the first move of a gesture and cleared on up or cancel; down and
                    // secondary-pointer events leave it as it is.
                    private boolean mapTouching;

                    @Override
                    public void onTouch(MotionEvent motionEvent) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                            case MotionEvent.ACTION_POINTER_DOWN:
                                break;
                            case MotionEvent.ACTION_MOVE://移动事件
                                if (!mapTouching) {
                                    mapTouching = true;
                                }
                                break;
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_UP://抬起事件
                                mapTouching = false;
                                break;
                            case MotionEvent.ACTION_POINTER_UP://副点抬起
                                break;
                        }
                    }
                });
            }
            if (mapView != null) {
                mapView.onResume();
            }
            // Clearing the container first matters because the same mapView may still be its child
            // from an earlier call, and adding a view that already has a parent throws.
            mapContainer.removeAllViews();
            mapContainer.addView(mapView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            baiduMap.setMapType(mapType);
            mapContainer.setVisibility(View.VISIBLE);
            settingsView.setVisibility(View.VISIBLE);
            locateView.setVisibility(View.GONE);

            // Each call replaces the previous listener, so repeated shows do not stack handlers.
            locateView.setOnClickListener(this);
            zoomInView.setOnClickListener(this);
            zoomOutView.setOnClickListener(this);
            settingsView.setOnClickListener(this);
        } else {
            // Hiding detaches the view and pauses it but keeps mapView and baiduMap, so the next
            // show reuses them.
            mapContainer.removeAllViews();
            if (mapView != null) {
                mapView.onPause();
            }
            mapContainer.setVisibility(View.GONE);
            locateView.setVisibility(View.GONE);
            settingsView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Runs on the destroy event once this object is added as a lifecycle observer. Releases the
     * map view and district search, then stops receiving events.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        if (mapView != null) {
            mapView.onDestroy();
        }
        if (districtSearch != null) {
            districtSearch.destroy();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onLowMemory() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDoSearchEvent(DistrictSearchEvent event) {
        try {
            if (mapVisible && mapType != BaiduMap.MAP_TYPE_NONE) {
                districtSearch.searchDistrict(new DistrictSearchOption().cityName(event.keyword).districtName(event.keyword));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBdMapTrafficChangedEvent(BdTrafficChangedEvent event) {
        if (baiduMap != null) {
            baiduMap.setTrafficEnabled(event.enabled);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBdStyleChangedEvent(BdStyleChangedEvent event) {
        setMapVisible(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishLocationEvent(FinishLocationEvent event) {
        try {
            LocationInfo info = LocationHelper.getInstance().getLocation();
            moveTo(info.getLatitude(), info.getLongitude(), false, true);
            // This local reads the preference directly and shadows the field, so the check follows
            // the saved value even before setMapVisible has cached it.
            int mapType = (int) PrefsUtils.getLong2(App.getInstance(), "key_bd_map_style_v2",
                    2L);
            if (mapType != BaiduMap.MAP_TYPE_NONE) {
                MyLocationData locData = new MyLocationData.Builder()
                        .latitude(info.getLatitude())
                        .longitude(info.getLongitude())
                        .build();
                baiduMap.setMyLocationData(locData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bd_zoom_in:
                baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomIn());
                break;
            case R.id.bd_zoom_out:
                baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomOut());
                break;
            case R.id.im_btn_settings:
                CommonActivity.openMapSettings(activity);
                break;
        }
    }

    @Override
    public void onDetach() {

    }

    @Override
    public void onGetDistrictResult(DistrictResult districtResult) {
        try {
            baiduMap.clear();
            if (districtResult == null || districtResult.error != SearchResult.ERRORNO.NO_ERROR) {
                return;
            }
            List<List<LatLng>> polyLines = districtResult.getPolylines();
            if (polyLines == null) {
                return;
            }
            // Totals the points over all rings to warn about slow drawing. For example, rings of
            // 6,000 and 5,000 points give 11,000, which is above 10,000, so a long toast appears
            // before drawing starts.
            int count = 0;
            for (List<LatLng> latLngs : polyLines) {
                count += latLngs.size();
            }
            if (count > 10000) {
                ToastHelper.makeText(App.getInstance(), "面积有点大，绘制时间要久一些，请稍后",
                        Toast.LENGTH_LONG).show();
            }
            // Draws the district outline off the main thread, then fits the camera to it
            Observable.just("")
                    .subscribeOn(Schedulers.io())
                    .map(s -> {
                        // Each ring becomes a dotted width-5 outline plus a filled polygon, and
                        // every point widens the bounds, so the camera ends up framing the whole
                        // district.
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        for (List<LatLng> polyline : polyLines) {
                            PolylineOptions ooPolyline = new PolylineOptions().width(5)
                                    .points(polyline).dottedLine(true).color(0xFF14AAED);
                            baiduMap.addOverlay(ooPolyline);
                            PolygonOptions polygonOptions = new PolygonOptions().points(polyline)
                                    .fillColor(0x1114AAED);
                            baiduMap.addOverlay(polygonOptions);
                            for (LatLng p : polyline) {
                                builder.include(p);
                            }
                        }
                        baiduMap.setMapStatus(
                                MapStatusUpdateFactory.newLatLngBounds(builder.build()));
                        return "";
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SimpleObserver<String>() {
                        @Override
                        public void onNext(String target) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
