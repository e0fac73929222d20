/*
 * Pairs a street-level PanoramaView with a map. Tapping the map or a POI moves both to that point,
 * and a location fix or search result loads the panorama there. Each loaded panorama moves the map
 * to its position and shows its capture date on a label whose tag then holds that panorama's BdJJ,
 * which the history dialog reads. onCreateView registers with EventBus, builds the map, then the
 * panorama, then wires the buttons. onPause, onResume and onDestroy are forwarded to both views.
 * Full-screen and image-quality choices live in static fields of BdjjSettingsDialog and are
 * applied when their events arrive.
 */
package com.dramenix.dragonmap.ui.home.jj;

import android.graphics.Color;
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
import com.baidu.lbsapi.tools.Point;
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
import ads.AdManager;
import app.core.LocationHelper;
import app.event.FinishLocationEvent;
import app.event.SearchLocationItem;
import app.event.SearchLocationResult;
import app.map.SafeAnalytics;
import app.map.ToastHelper;
import app.support.AppUtils;
import com.dramenix.dragonmap.core.event.FullScreenEvent;
import com.dramenix.dragonmap.core.event.ImageQualityEvent;
import com.dramenix.dragonmap.util.base.JsonUtil;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.model.jj.BdJJ;
import com.dramenix.dragonmap.model.jj.BdJJTimeLine;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.ui.home.online.search.SearchActivity;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import notchtools.geek.com.notchtools.NotchTools;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BdjjFragment extends BaseFragment implements View.OnClickListener {

    /**
     * LatLng takes latitude first, so the order is swapped relative to this method's parameters.
     */
    private void moveToLocation(double longitude, double latitude) {
        panoramaView.setPanorama(longitude, latitude, 2);

        LatLng latLng = new LatLng(latitude, longitude);
        MapStatusUpdate status = MapStatusUpdateFactory.newLatLng(latLng);
        baiduMap.animateMapStatus(status);
    }

    private void initPanorama() {
        // The panorama manager held by App is created on first need, before the PanoramaView is
        // used.
        if (App.getInstance().panoramaManager == null) {
            App.getInstance().initPanoramaManager();
        }

        panoramaView = rootView.findViewById(R.id.bdp_jj);

        // Applies the current quality choice to the new view; the null event is never read.
        onBdJJQxdEvent(null);

        panoramaView.setPanoramaViewListener(new PanoramaViewListener() {
            @Override
            public void onLoadPanoramaBegin() {
            }

            @Override
            public void onLoadPanoramaEnd(String json) {
                // The load result arrives as JSON, and its x/y are converted with MCConverter2LL.
                // The resulting point.x and point.y are then used as longitude and latitude.
                BdJJ jj = JsonUtil.fromJson(json, BdJJ.class);
                final Point point = CoordinateConverter.MCConverter2LL(jj.getX(), jj.getY());
                // Posting through rootView runs showPanoramaInfo on the UI thread, whichever
                // thread delivered this callback.
                rootView.post(() -> showPanoramaInfo(point, jj));
            }

            @Override
            public void onLoadPanoramaError(String error) {
                // Only an error whose text contains "code":102 shows the no-street-view toast; all
                // other errors are ignored.
                if (error != null && error.contains("\"code\":102")) {
                    rootView.post(() -> ToastHelper.makeText(App.getInstance(), "此区域没有街景图", Toast.LENGTH_SHORT).show());
                }
            }

            @Override
            public void onDescriptionLoadEnd(String description) {
            }

            @Override
            public void onMessage(String message, int type) {
            }

            @Override
            public void onCustomMarkerClick(String key) {
            }

            @Override
            public void onMoveStart() {
            }

            @Override
            public void onMoveEnd() {
            }

            private void showPanoramaInfo(Point point, BdJJ jj) {
                animateMapTo(point.x, point.y);

                StringBuilder builder = new StringBuilder();
                builder.append("拍摄于");
                try {
                    // Text in yyyyMMdd form is rewritten as yyyy-MM-dd; text that fails to parse
                    // is appended as received.
                    Date date = new SimpleDateFormat("yyyyMMdd").parse(jj.getDate());
                    builder.append(new SimpleDateFormat("yyyy-MM-dd").format(date));
                } catch (Exception e) {
                    builder.append(jj.getDate());
                }
                dateText.setText(builder);
                // The date click handler reads this tag to build the history list.
                dateText.setTag(jj);
            }
        });
    }

    private void initMap() {
        mapView = rootView.findViewById(R.id.bdm_jj);

        baiduMap = mapView.getMap();

        UiSettings uiSettings = baiduMap.getUiSettings();

        // Rotation is off and the compass on. The built-in zoom buttons are hidden because the
        // zoom_in and zoom_out views drive zoom.
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setCompassEnabled(true);

        mapView.showZoomControls(false);

        baiduMap.setMyLocationEnabled(true);
        MyLocationConfiguration config = new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL, true, null);

        baiduMap.setMyLocationConfiguration(config);
        baiduMap.setTrafficEnabled(false);
        baiduMap.setIndoorEnable(true);

        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A null point shows a generic error toast instead of moving.
                if (latLng == null) {
                    ToastHelper.makeText(App.getInstance(), "未知异常，请退出重进", Toast.LENGTH_SHORT).show();
                } else {
                    moveToLocation(latLng.longitude, latLng.latitude);
                }
            }

            @Override
            public void onMapPoiClick(MapPoi mapPoi) {
                moveToLocation(mapPoi.getPosition().longitude, mapPoi.getPosition().latitude);
            }
        });
    }

    private TextView dateText;

    private ViewGroup rootView;

    private BaiduMap baiduMap;

    private MapView mapView;

    private PanoramaView panoramaView;

    private ViewGroup controlsContainer;

    public static BdjjFragment newInstance(Bundle args) {
        BdjjFragment fragment = new BdjjFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Moves only the map, keeping its zoom, so the map follows each loaded panorama.
     */
    public void animateMapTo(double longitude, double latitude) {
        final LatLng latLng = new LatLng(latitude, longitude);

        MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(latLng);
        baiduMap.animateMapStatus(update);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBdJJFullScreenEvent(FullScreenEvent event) {
        // Reads the static flag rather than the event; in full-screen the controls are removed
        // from layout with GONE.
        controlsContainer.setVisibility(BdjjSettingsDialog.isFullScreen ? View.GONE : View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBdJJQxdEvent(ImageQualityEvent event) {
        // The quality id is the static value kept by BdjjSettingsDialog. An id matching none of
        // the three cases leaves the level unchanged.
        switch (BdjjSettingsDialog.imageQualityId) {
            case R.id.img_quality_high:
                panoramaView.setPanoramaImageLevel(PanoramaView.ImageDefinition.ImageDefinitionHigh);
                break;
            case R.id.img_quality_middle:
                panoramaView.setPanoramaImageLevel(PanoramaView.ImageDefinition.ImageDefinitionMiddle);
                break;
            case R.id.img_quality_low:
                panoramaView.setPanoramaImageLevel(PanoramaView.ImageDefinition.ImageDefinitionLow);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                getActivity().finish();
                break;
            case R.id.locate:
                ToastHelper.makeText(App.getInstance(), "请稍后", Toast.LENGTH_SHORT).show();
                // The position arrives later as a FinishLocationEvent in onFinishLocationEvent.
                LocationHelper.getInstance().checkPermissionWithDialogForFragment(this);
                break;
            case R.id.zoom_in:
                MapStatusUpdate zoomInUpdate = MapStatusUpdateFactory.zoomIn();
                baiduMap.animateMapStatus(zoomInUpdate);
                break;
            case R.id.zoom_out:
                MapStatusUpdate zoomOutUpdate = MapStatusUpdateFactory.zoomOut();
                baiduMap.animateMapStatus(zoomOutUpdate);
                break;
            case R.id.settings:
                new BdjjSettingsDialog().show(getActivity());
                break;
            case R.id.search:
                SearchActivity.start(getActivity(), 2);
                break;
            case R.id.date:
                BdJJ jj = (BdJJ) v.getTag();
                // Without a tag (no panorama loaded yet) or without a timeline, no dialog opens.
                // Otherwise the tagged BdJJ's own list is sorted in place, newest first, by string
                // comparison.
                if (jj == null || jj.getTimeLine() == null) {
                    return;
                }

                // sort
                Collections.sort(jj.getTimeLine(),
                        (o1, o2) -> o2.getTimeLine().compareTo(o1.getTimeLine()));

                // Defaults to the first entry, which is the newest after sorting.
                int pos = 0;

                final String[] items = new String[jj.getTimeLine().size()];
                final String[] ids = new String[jj.getTimeLine().size()];
                for (int i = 0; i < jj.getTimeLine().size(); i++) {
                    BdJJTimeLine t = jj.getTimeLine().get(i);
                    // The label splits the timeline after its fourth character; for example,
                    // "123456" becomes "1234-56".
                    items[i] = t.getTimeLine().substring(0, 4) + "-" + t.getTimeLine().substring(4);
                    ids[i] = t.getID();
                    // The entry whose timeline occurs within the current date is preselected. If
                    // several match, the last wins; if none does, index 0 stays.
                    if (jj.getDate().contains(t.getTimeLine())) {
                        pos = i;
                    }
                }

                final int selectedIndex = pos;

                MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

                builder
                        .theme(Theme.LIGHT)
                        .title("历史影像")
                        .items(items)
                        .itemsCallbackSingleChoice(pos, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                // Choosing the entry already shown does nothing, while any other
                                // loads the panorama by that entry's ID. Returning true keeps the
                                // choice, and autoDismiss closes the dialog.
                                if (which == selectedIndex) {
                                    return true;
                                }
                                panoramaView.setPanorama(ids[which]);
                                return true;
                            }
                        })
                        .autoDismiss(true);

                MaterialDialog dialog = builder.build();

                GradientDrawable gd = new GradientDrawable();
                // A white window background rounded at 7dp, set after build and before show.
                gd.setCornerRadius(AppUtils.dp2px(getActivity(), 7));
                gd.setColor(Color.WHITE);

                dialog.getWindow().setBackgroundDrawable(gd);

                dialog.show();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotchTools.getFullScreenTools().fullScreenUseStatus(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Paired with unregister in onDestroy, so the @Subscribe handlers receive events from view
        // creation until destruction.
        EventBus.getDefault().register(this);

        rootView = (ViewGroup) inflater.inflate(2131492941, container, false);

        controlsContainer = rootView.findViewById(R.id.controls);

        dateText = rootView.findViewById(R.id.date);
        dateText.setOnClickListener(this);

        // The map is built first because the panorama listener's handlers move baiduMap.
        initMap();
        initPanorama();

        rootView.findViewById(R.id.back).setOnClickListener(this);
        rootView.findViewById(R.id.locate).setOnClickListener(this);
        rootView.findViewById(R.id.zoom_in).setOnClickListener(this);
        rootView.findViewById(R.id.zoom_out).setOnClickListener(this);
        rootView.findViewById(R.id.settings).setOnClickListener(this);
        rootView.findViewById(R.id.search).setOnClickListener(this);

        // The interstitial is shown only to users who are not VIP.
        if (!UserProxy.getInstance().isVip()) {
            AdManager.showInter(getActivity(), "inter");
        }

        SafeAnalytics.onEvent("e_bdjj_show");

        // Requests a location fix once on open, through the same call the locate button uses.
        LocationHelper.getInstance().checkPermissionWithDialogForFragment(this);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Clears the shared static flag so full-screen does not carry over to a later instance.
        BdjjSettingsDialog.isFullScreen = false;

        EventBus.getDefault().unregister(this);

        super.onDestroy();
        // Both views are released after the base class; the null checks cover views that were
        // never created.
        if (null != mapView) {
            mapView.onDestroy();
        }

        if (panoramaView != null) {
            panoramaView.destroy();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishLocationEvent(FinishLocationEvent event) {
        // A fix sets the my-location data, jumps the map without animation to zoom 18 on that
        // point, and loads the panorama there.
        baiduMap.setMyLocationData(new MyLocationData.Builder()
                .latitude(event.location.getLatitude())
                .longitude(event.location.getLongitude())
                .build());

        LatLng latLng = new LatLng(event.location.getLatitude(), event.location.getLongitude());

        MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(latLng, 18);
        baiduMap.setMapStatus(update);

        panoramaView.setPanorama(latLng.longitude, latLng.latitude, 2);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoLocationEvent(SearchLocationItem event) {
        // This screen only shows a "not supported" toast for SearchLocationItem.
        ToastHelper.makeText(App.getInstance(), "暂不支持", Toast.LENGTH_SHORT).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoLocationForBdjjEvent(SearchLocationResult event) {
        // Loads only the panorama; the map follows when onLoadPanoramaEnd fires.
        panoramaView.setPanorama(event.longitude, event.latitude, 2);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both views follow the fragment's pause; each is null-checked in case onCreateView never
        // ran.
        if (null != mapView) {
            mapView.onPause();
        }
        if (panoramaView != null) {
            panoramaView.onPause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded to LocationHelper, which issued the location request for this fragment.
        LocationHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != mapView) {
            // Resume mirrors onPause, with the same null checks on both views.
            mapView.onResume();
        }
        if (panoramaView != null) {
            panoramaView.onResume();
        }
    }
}
