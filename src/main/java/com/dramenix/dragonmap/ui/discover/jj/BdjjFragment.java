/*
 * Shows a Baidu street-view panorama together with a map, keeping the two in step: map taps,
 * location fixes and go-location events load a panorama, and each finished panorama load recenters
 * the map and shows its capture date. onCreateView builds everything in order (views, then map,
 * then panorama) and registers the fragment on the event bus, which drives location, full-screen
 * and image-quality changes. The loaded BdJJ is kept as the date label's tag, and tapping the
 * label offers that panorama's other capture dates. Full-screen and quality state live in static
 * fields of JjDisplaySettings, shared with the settings dialog.
 */
package com.dramenix.dragonmap.ui.discover.jj;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.lbsapi.panoramaview.PanoramaViewListener;
import com.baidu.lbsapi.tools.CoordinateConverter;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.core.event.FullScreenEvent;
import com.dramenix.dragonmap.core.event.GoLocationEvent;
import com.dramenix.dragonmap.core.event.GoLocationForBdjjEvent;
import com.dramenix.dragonmap.core.event.LocationEvent;
import com.dramenix.dragonmap.core.event.QualityEvent;
import com.dramenix.dragonmap.util.DisplayUtils;
import com.dramenix.dragonmap.util.json.JsonUtils;
import com.dramenix.dragonmap.util.common.ToastUtils;
import com.dramenix.dragonmap.util.common.AnalyticsTracker;
import com.dramenix.dragonmap.core.ad.AdManager;
import com.dramenix.dragonmap.core.location.LocationService;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.model.jj.BdJJ;
import com.dramenix.dragonmap.model.jj.BdJJTimeLine;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.ui.home.online.search.SearchActivity;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BdjjFragment extends BaseFragment implements View.OnClickListener {
    private MapView mapView;
    private BaiduMap baiduMap;
    private PanoramaView panoramaView;
    private TextView dateText;
    private ViewGroup rootView;
    private ViewGroup controlPanel;

    /**
     * Loads the panorama at the point and animates the map center there; the panorama call takes
     * longitude first while LatLng takes latitude first, so the arguments are swapped for the map.
     */
    private void moveToPosition(double lng, double lat) {
        panoramaView.setPanorama(lng, lat, 2);

        LatLng l = new LatLng(lat, lng);
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(l);
        baiduMap.animateMapStatus(u);
    }

    /**
     * Requires rootView to be inflated; fetches the panorama view, applies the current image
     * quality and installs the load listener.
     */
    private void initPanorama() {
        // The panorama view needs the map manager to be initialized first
        if (App.getInstance().mapManager == null) {
            App.getInstance().initMapManager();
        }
        panoramaView = rootView.findViewById(R.id.panorama_view);
        // The quality handler reads only the static selection, so a null event is enough to apply
        // the stored quality at startup.
        onBdJJQxdEvent(null);

        panoramaView.setPanoramaViewListener(new PanoramaViewListener() {
            @Override
            public void onLoadPanoramaBegin() {
            }

            @Override
            public void onLoadPanoramaEnd(String arg0) {
                // The load-end payload is JSON; its x and y are Mercator coordinates, converted to
                // a point whose x is longitude and y latitude.
                final BdJJ bdjj = JsonUtils.fromJson(arg0, BdJJ.class);
                final com.baidu.lbsapi.tools.Point currLl = CoordinateConverter.MCConverter2LL(bdjj.getX(), bdjj.getY());

                // Posted to rootView so the map and label updates run on the view's UI thread.
                rootView.post(() -> showPanoramaInfo(currLl, bdjj));
            }

            // Recenters the map on the loaded panorama and labels its date; for example "20190823"
            // becomes "拍摄于2019-08-23", while an unparsable date is appended unchanged.
            private void showPanoramaInfo(com.baidu.lbsapi.tools.Point currLl, BdJJ bdjj) {
                animateMapTo(currLl.x, currLl.y);

                StringBuilder date = new StringBuilder();
                date.append("拍摄于");
                try {
                    Date d = new SimpleDateFormat("yyyyMMdd").parse(bdjj.getDate());
                    date.append(new SimpleDateFormat("yyyy-MM-dd").format(d));
                } catch (Exception e) {
                    date.append(bdjj.getDate());
                }
                dateText.setText(date);
                // The tag is what the date-click dialog reads; it stays null until the first
                // panorama finishes loading.
                dateText.setTag(bdjj);
            }

            @Override
            public void onLoadPanoramaError(String arg0) {
                // Only error payloads containing code 102 produce a toast; every other error is
                // silently ignored.
                if (arg0 != null && arg0.contains("\"code\":102")) {
                    rootView.post(() -> ToastUtils.makeText(App.getInstance(), "此区域没有街景图", Toast.LENGTH_SHORT).show());
                }
            }

            @Override
            public void onDescriptionLoadEnd(String arg0) {
            }

            @Override
            public void onMoveStart() {
            }

            @Override
            public void onMoveEnd() {
            }

            @Override
            public void onCustomMarkerClick(String s) {

            }

            @Override
            public void onMessage(String s, int i) {

            }
        });
    }

    /**
     * Sets up the map with rotation off, its own zoom controls hidden (the zoom_in and zoom_out
     * buttons replace them), and the my-location layer on; any tap on the map or a POI moves the
     * panorama and map there.
     */
    private void initMap() {
        mapView = rootView.findViewById(R.id.am_map);
        baiduMap = mapView.getMap();

        UiSettings mUiSettings = baiduMap.getUiSettings();
        mUiSettings.setRotateGesturesEnabled(false);
        mUiSettings.setCompassEnabled(true);

        mapView.showZoomControls(false);
        baiduMap.setMyLocationEnabled(true);
        baiduMap.setMyLocationConfiguration(new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL, true, null));

        baiduMap.setTrafficEnabled(false);
        baiduMap.setIndoorEnable(true);

        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (latLng == null) {
                    ToastUtils.makeText(App.getInstance(), "未知异常，请退出重进", Toast.LENGTH_SHORT).show();
                } else {
                    moveToPosition(latLng.longitude, latLng.latitude);
                }
            }

            @Override
            public void onMapPoiClick(MapPoi mapPoi) {
                moveToPosition(mapPoi.getPosition().longitude, mapPoi.getPosition().latitude);
            }
        });
    }

    /**
     * Stores the bundle as fragment arguments; nothing in this class reads them back.
     */
    public static BdjjFragment newInstance(Bundle bundle) {
        BdjjFragment fragment = new BdjjFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Takes longitude first, matching the converted panorama point, and swaps into LatLng's
     * latitude-first order.
     */
    public void animateMapTo(double lng, double lat) {
        LatLng nextLocation = new LatLng(lat, lng);
        MapStatusUpdate msu2 = MapStatusUpdateFactory.newLatLng(nextLocation);
        baiduMap.animateMapStatus(msu2);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notchtools.geek.com.notchtools.a.d().b(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        EventBus.getDefault().m(this);

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_bdjj, container, false);

        controlPanel = rootView.findViewById(R.id.control_panel);

        dateText = rootView.findViewById(R.id.date);
        dateText.setOnClickListener(this);

        // initMap must run first: initPanorama's load callbacks call animateMapTo, which needs
        // baiduMap.
        initMap();
        initPanorama();

        rootView.findViewById(R.id.back).setOnClickListener(this);
        rootView.findViewById(R.id.relocation).setOnClickListener(this);
        rootView.findViewById(R.id.zoom_in).setOnClickListener(this);
        rootView.findViewById(R.id.zoom_out).setOnClickListener(this);

        rootView.findViewById(R.id.setting).setOnClickListener(this);
        rootView.findViewById(R.id.search).setOnClickListener(this);

        // Interstitial ad shown only to non-VIP users.
        if (!UserProxy.getInstance().isVip()) {
            AdManager.showAd(getActivity(), "inter");
        }
        AnalyticsTracker.onEvent("e_bdjj_show");

        // The fix comes back as a LocationEvent handled by onFinishLocationEvent.
        LocationService.getInstance().requestLocation(this);
        return rootView;
    }

    /**
     * Places the my-location dot, jumps without animation to the fix at zoom 18, and loads the
     * panorama there; the map is animated again once that panorama finishes loading.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishLocationEvent(LocationEvent event) {
        MyLocationData locData = new MyLocationData.Builder()
                .latitude(event.location.getLatitude())
                .longitude(event.location.getLongitude())
                .build();
        baiduMap.setMyLocationData(locData);
        LatLng currLocation = new LatLng(event.location.getLatitude(), event.location.getLongitude());
        MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngZoom(currLocation, 18);
        baiduMap.setMapStatus(msu);

        panoramaView.setPanorama(currLocation.longitude, currLocation.latitude, 2);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBdJJFullScreenEvent(FullScreenEvent fullScreenEvent) {
        // Reads the static flag rather than the event, so the panel follows whatever the settings
        // last stored.
        controlPanel.setVisibility(JjDisplaySettings.isFullScreen ? View.GONE : View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBdJJQxdEvent(QualityEvent qualityEvent) {
        // An unrecognised id leaves the image level unchanged.
        switch (JjDisplaySettings.selectedQualityId) {
            case R.id.qxd_high:
                panoramaView.setPanoramaImageLevel(PanoramaView.ImageDefinition.ImageDefinitionHigh);
                break;
            case R.id.qxd_middle:
                panoramaView.setPanoramaImageLevel(PanoramaView.ImageDefinition.ImageDefinitionMiddle);
                break;
            case R.id.qxd_low:
                panoramaView.setPanoramaImageLevel(PanoramaView.ImageDefinition.ImageDefinitionLow);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoLocationEvent(GoLocationEvent goLocationEvent) {
        // Generic go-location requests are not handled here and only produce a toast.
        ToastUtils.makeText(App.getInstance(), "暂不支持", Toast.LENGTH_SHORT).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoLocationForBdjjEvent(GoLocationForBdjjEvent goLocationForBdjjEvent) {
        // Only the panorama moves here; the map follows when onLoadPanoramaEnd fires for the new
        // panorama.
        panoramaView.setPanorama(goLocationForBdjjEvent.longitude, goLocationForBdjjEvent.latitude, 2);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both views need the fragment's resume and pause forwarded; the null checks cover
        // lifecycle calls that arrive before onCreateView.
        if (null != mapView) {
            mapView.onResume();
        }
        if (null != panoramaView) {
            panoramaView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != mapView) {
            mapView.onPause();
        }
        if (null != panoramaView) {
            panoramaView.onPause();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search: {
                SearchActivity.start(getActivity(), 2);
                break;
            }
            case R.id.setting: {
                JjDisplaySettings jjDisplaySettings = new JjDisplaySettings();
                jjDisplaySettings.show(getActivity());
                break;
            }
            case R.id.date: {
                // Null until a panorama has loaded, in which case the click does nothing.
                BdJJ tag = (BdJJ) v.getTag();
                if (tag == null || tag.getTimeLine() == null) return;
                // Sorts in place, newest first, by comparing the timeline strings in descending
                // order, e.g. "201908" before "201705"; this assumes equal-length digit strings.
                Collections.sort(tag.getTimeLine(), (o1, o2) -> o2.getTimeLine().compareTo(o1.getTimeLine()));
                String[] dates = new String[tag.getTimeLine().size()];
                String[] ids = new String[tag.getTimeLine().size()];

                int currIndex = 0;
                for (int i = 0; i < tag.getTimeLine().size(); i++) {
                    BdJJTimeLine item = tag.getTimeLine().get(i);
                    // Inserts a dash after the first four characters, so "201908" is shown as
                    // "2019-08"; timelines need at least four characters.
                    dates[i] = item.getTimeLine().substring(0, 4) + "-" + item.getTimeLine().substring(4);
                    ids[i] = item.getID();

                    // Marks the entry whose timeline occurs in the current panorama's date, e.g.
                    // date "20190823" contains "201908"; if several match the last one wins, and
                    // if none match the first entry (index 0) is preselected.
                    if (tag.getDate().contains(item.getTimeLine())) {
                        currIndex = i;
                    }
                }

                MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                builder.theme(Theme.LIGHT);
                builder.N("历史影像");
                builder.items(dates);
                // Effectively-final copy so the anonymous callback can read it.
                int finalCurrIndex = currIndex;
                builder.itemsCallbackSingleChoice(currIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // Selecting the currently shown date does not reload the panorama
                        if (which == finalCurrIndex) return true;
                        // Loads that capture by its panorama id; the load-end callback then
                        // updates the map, the label and its tag.
                        panoramaView.setPanorama(ids[which]);
                        return true;
                    }
                });
                builder.a(true);

                MaterialDialog dialog = builder.b();
                // Gives the dialog a white background with 7dp rounded corners.
                GradientDrawable gd = new GradientDrawable();
                gd.setCornerRadius(DisplayUtils.dp2px(getActivity(), 7));
                gd.setColor(0xffffffff);
                dialog.getWindow().setBackgroundDrawable(gd);

                dialog.show();
                break;
            }
            case R.id.zoom_in: {
                MapStatusUpdate msu1 = MapStatusUpdateFactory.zoomIn();
                baiduMap.animateMapStatus(msu1);
                break;
            }
            case R.id.zoom_out: {
                MapStatusUpdate msu1 = MapStatusUpdateFactory.zoomOut();
                baiduMap.animateMapStatus(msu1);
                break;
            }
            case R.id.relocation: {
                ToastUtils.makeText(App.getInstance(), "请稍后", Toast.LENGTH_SHORT).show();
                // Shows a wait toast and asks for a fresh fix, which arrives through
                // onFinishLocationEvent as at startup.
                LocationService.getInstance().requestLocation(this);
                break;
            }
            case R.id.back: {
                getActivity().finish();
                break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result on so the location service can continue a request that was waiting for
        // permission.
        LocationService.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroy() {
        // The flag is static, so it is reset here to make the next instance start with the control
        // panel visible.
        JjDisplaySettings.isFullScreen = false;

        EventBus.getDefault().o(this);
        super.onDestroy();

        // The views are destroyed after the fragment leaves the event bus, so no handler can run
        // on a destroyed view.
        if (mapView != null) {
            mapView.onDestroy();
        }
        if (panoramaView != null) {
            panoramaView.destroy();
        }
    }
}
