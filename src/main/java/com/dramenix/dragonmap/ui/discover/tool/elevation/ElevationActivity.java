/*
 * Shows a satellite map whose camera center is the point to query, and looks up the ground
 * elevation at that center from the app's server. onCreate builds the toolbar, the map and the
 * clickable views. When the style finishes loading, onStyleLoaded adds text labels and a listener
 * that keeps the coordinate line in step with the camera center. A tap on the query button goes
 * through a membership or rewarded-ad gate before queryElevation runs. queryElevation snapshots
 * the center into the longitude, latitude and elevation fields, converts it to GCJ-02 and fetches
 * JSON on an IO thread. It then parses the first result on the main thread and redraws the info
 * panel from those fields.
 */
package com.dramenix.dragonmap.ui.discover.tool.elevation;

import helper.StringUtils;

import app.support.AppUtils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.net.ApiClient;
import app.text.TextConstants;

import app.map.CoordinateConverter;
import app.map.ToastHelper;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseActivity;
import com.dramenix.dragonmap.model.common.SimpleObserver;
import com.dramenix.dragonmap.model.online.MapMarker;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.ui.discover.tool.ruler.RulerUtils;
import com.dramenix.dragonmap.ui.home.map.MapSettingsFragment;
import com.dramenix.dragonmap.ui.home.source.MapBoxViewManager;
import com.dramenix.dragonmap.util.base.LoginUtils;
import com.dramenix.dragonmap.util.base.NetworkUtils;
import com.mapbox.geojson.Point;
import com.mapbox.maps.CameraBoundsOptions;
import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.MapInitOptions;
import com.mapbox.maps.MapView;
import com.mapbox.maps.MapboxMap;
import com.mapbox.maps.Style;
import com.mapbox.maps.extension.localization.StyleInterfaceExtensionKt;
import com.mapbox.maps.extension.style.layers.properties.generated.TextAnchor;
import com.mapbox.maps.plugin.MapProjection;
import com.mapbox.maps.plugin.animation.CameraAnimationsPlugin;
import com.mapbox.maps.plugin.annotation.AnnotationPlugin;
import com.mapbox.maps.plugin.annotation.AnnotationType;
import com.mapbox.maps.plugin.annotation.generated.OnPointAnnotationClickListener;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions;
import com.mapbox.maps.plugin.gestures.GesturesPlugin;
import com.mapbox.maps.plugin.scalebar.ScaleBarPlugin;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kotlin.jvm.functions.Function1;

import app.dialog2.LoadingDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

import ads.AdManager;


/**
 * 海拔查询
 */
public class ElevationActivity extends BaseActivity implements Style.OnStyleLoaded, View.OnClickListener {

    /**
     * Created in code by initMap rather than inflated, so every lifecycle override below forwards
     * its event to it by hand.
     */
    protected MapView mapView;
    public MapboxMap mapboxMap;
    protected Style style;

    /**
     * WGS84 camera center captured at the moment a query starts; updateInfoText reads this pair
     * together with elevation.
     */
    private double longitude;
    private double latitude;
    /**
     * Elevation in whole metres from the last successful query, reset to 0 while a new request is
     * in flight.
     */
    private int elevation;
    private TextView coordinatesText;        // 显示中心点坐标的文本视图
    /**
     * Set after a rewarded ad and cleared only once a response has been parsed; while it is true,
     * a non-VIP tap skips the ad gate.
     */
    private boolean querying;
    private TextView infoText;
    /**
     * Handle for the running elevation request, kept so onDestroy can cancel it.
     */
    private Disposable disposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ele);
        initToolbar();
        initMap();
        bindViews();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.discover_elevation);
        toolbar.setNavigationOnClickListener(this::goBack);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_primary);
        AppUtils.setLightStatusBar(true, getWindow());
    }

    private void goBack(View view) {
        onBackPressed();
    }

    /**
     * Builds the MapView with a starting camera of zoom 1.0 on a fixed center, caps zoom and
     * requests the satellite style, passing this activity as the style-loaded callback.
     */
    private void initMap() {
        RelativeLayout mapVg = findViewById(R.id.map_container);
        // 初始化配置选项
        MapInitOptions initOptions = new MapInitOptions(
                this,
                MapInitOptions.Companion.getDefaultResourceOptions(App.getInstance()),
                MapInitOptions.Companion.getDefaultMapOptions(App.getInstance())
        );

        CameraOptions cameraOptions = new CameraOptions.Builder()
                .center(Point.fromLngLat(116.40395, 39.91507)) // 设置中心点
                .zoom(1.0) // 设置缩放级别
                .build();

        initOptions.setCameraOptions(cameraOptions); // 设置相机选项

        // 创建MapView
        mapView = new MapView(this, initOptions);
        mapVg.addView(mapView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mapboxMap = mapView.getMapboxMap();
        // Only a maximum zoom is set, so zoomBy and pinch gestures stop at 18.0 while the minimum
        // stays at the library default.
        CameraBoundsOptions bounds = new CameraBoundsOptions.Builder()
                .maxZoom(18.0)
                .build();
        mapboxMap.setBounds(bounds);
        // The style URI is looked up through the MapBoxViewManager.styleUrls map using the
        // satellite-streets URI as the key, rather than being passed directly.
        mapboxMap.loadStyleUri(MapBoxViewManager.styleUrls.get("mapbox://styles/mapbox/satellite-streets-v11"), this);
        mapboxMap.setMapProjection(MapProjection.Mercator.INSTANCE);
        //设置比例尺
        ScaleBarPlugin scaleBarPlugin = mapView.getPlugin("MAPBOX_SCALEBAR_PLUGIN_ID");
        //设置顶部距离
        scaleBarPlugin.setMarginTop(App.getInstance().getResources().getDimension(R.dimen.app_space_default));
    }

    private void bindViews() {
        infoText = findViewById(R.id.elevation_info);
        coordinatesText = findViewById(R.id.center_coordinates);
        coordinatesText.setOnClickListener(this);
        infoText.setOnClickListener(this);
        findViewById(R.id.zoom_in).setOnClickListener(this);
        findViewById(R.id.zoom_out).setOnClickListener(this);
        findViewById(R.id.query_ad).setOnClickListener(this);
    }

    /**
     * Routes taps by view id. The query button is gated, the zoom buttons step one level, and the
     * two text views copy their shown text.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.query_ad) {
            // VIP users, and non-VIP users whose querying flag is still set, fall through to
            // queryElevation. Everyone else sees either the VIP-only dialog, when the ad frequency
            // check fails, or a trial dialog whose reward callback is onAdRewarded.
            if (!UserProxy.getInstance().isVip() && !querying) {
                if (!AdManager.isFrequencyAllowed()) {
                    LoginUtils.showVipOnlyDialog(ElevationActivity.this, "elevation");
                    return;
                }
                LoginUtils.showTrialDialogWithAd(this, this::onAdRewarded, "elevation");
                return;
            }
            queryElevation();
        } else if (id == R.id.zoom_in) {
            zoomBy(1);
        } else if (id == R.id.zoom_out) {
            zoomBy(-1);
        } else if (id == R.id.center_coordinates) {
            copyToClipboard(coordinatesText.getText().toString());
        } else if (id == R.id.elevation_info) {
            copyToClipboard(infoText.getText().toString());
        }
    }

    /**
     * 复制文本到剪贴板
     *
     * @param text 要复制的文本
     */
    private void copyToClipboard(String text) {
        // Any failure from the clipboard service is caught and printed, so a failed copy shows no
        // toast and does not crash the screen.
        try {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Label", text);
            clipboard.setPrimaryClip(clip);
            ToastHelper.makeText(App.getInstance(), "已复制到剪切板", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds amount to the current zoom and eases there while keeping the current center. For
     * example, zoom 3.4 with amount -1 animates to 2.4.
     */
    private void zoomBy(int amount) {
        double newZoom = mapboxMap.getCameraState().getZoom() + amount;
        mapboxMap.cameraAnimationsPlugin(mapPlugin -> {
            mapPlugin.easeTo(
                    new CameraOptions.Builder()
                            .center(mapboxMap.getCameraState().getCenter())
                            .zoom(newZoom)
                            .build(),
                    null);
            return null;
        });
    }

    /**
     * Rebuilds the two-line panel from the fields. For example, longitude 116.40395, latitude
     * 39.91507 and elevation 43 give "经度：116.403950  纬度：39.915070" followed by "海拔：43米". The
     * number format follows the device default locale.
     */
    private void updateInfoText() {
        StringBuilder text = new StringBuilder();
        text.append("经度：").append(String.format("%.6f", longitude));
        text.append("  纬度：").append(String.format("%.6f", latitude));
        text.append("\n海拔：").append(elevation).append("米");
        infoText.setText(text);
    }

    /**
     * 查询并显示中心点的海拔
     */
    private void queryElevation() {
        // The coordinates are read synchronously on the main thread before the network work
        // starts, so the request uses the center at tap time even if the user keeps panning.
        NetworkUtils.checkNetwork();
        LoadingDialog.showLoading(this);
        Point centerPoint = mapboxMap.getCameraState().getCenter();
        latitude = centerPoint.latitude();
        longitude = centerPoint.longitude();
        // Zeroing and redrawing first makes the panel show the new coordinates with 0 m while the
        // loading dialog is up.
        elevation = 0;
        updateInfoText();

        // The server is sent GCJ-02 coordinates, while the panel keeps showing the raw WGS84
        // values.
        double[] gcj02 = CoordinateConverter.wgs84ToGcj02(longitude, latitude);
        // The empty string only triggers the chain. The request runs on the IO scheduler, and
        // observeOn brings onNext and onError back to the main thread so they can touch views and
        // dialogs.
        Observable.just("").subscribeOn(Schedulers.io())
                .map(trigger -> requestElevation(gcj02, trigger))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Stored on subscribe, before any result, so onDestroy can cancel a
                        // request that is still pending.
                        ElevationActivity.this.disposable = disposable;
                    }

                    @Override
                    public void onNext(String result) {
                        LoadingDialog.dismissLoading();
                        try {
                            JSONObject json = new JSONObject(result);
                            // Reads results[0].elevation and casts it to int, which truncates
                            // toward zero: 43.9 becomes 43 and -2.7 becomes -2. An empty array or
                            // a missing key lands in the catch block, which shows the failure
                            // toast and leaves querying unchanged.
                            elevation = (int) json.getJSONArray("results")
                                    .getJSONObject(0)
                                    .getDouble("elevation");
                            ToastHelper.makeText(App.getInstance(), "查询成功，" + elevation + "米", Toast.LENGTH_SHORT).show();
                            updateInfoText();
                            querying = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastHelper.makeText(App.getInstance(), "查询失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or mapping errors only dismiss the loading dialog and show a
                        // toast. The fields keep the zeroed elevation set before the request.
                        LoadingDialog.dismissLoading();
                        ToastHelper.makeText(App.getInstance(), "查询失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * 请求高程数据
     *
     * @param gcj02 GCJ02坐标系
     * @param trigger 上游传入的值（未使用）
     * @return 高程数据JSON字符串
     */
    private static String requestElevation(double[] gcj02, String trigger) throws Exception {
        // The converted array is read as [longitude, latitude]: index 1 goes to "lat" and index 0
        // to "lng".
        HashMap<String, String> params = new HashMap<>();
        params.put("lat", String.valueOf(gcj02[1]));
        params.put("lng", String.valueOf(gcj02[0]));
        // The GET to the elevation endpoint is sent only when ApiClient.addSignedParams reports
        // success; otherwise the method returns null.
        if (ApiClient.addSignedParams(params)) {
            return ApiClient.getJson(TextConstants.serverHost + "elevation", params, String.class);
        }
        return null;
    }

    /**
     * Reward callback from the trial dialog. It sets querying before querying, so a repeat tap
     * before a successful parse goes straight to queryElevation.
     */
    private void onAdRewarded() {
        querying = true;
        queryElevation();
    }

    @Override
    protected void onDestroy() {
        // Disposing stops a late onNext or onError from touching views after destruction. Each
        // teardown step has its own try block, so a failure in one does not skip the other.
        super.onDestroy();
        try {
            if (disposable != null) {
                disposable.dispose();
                disposable = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mapView.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLowMemory() {
        // Map lifecycle calls are wrapped so that an exception from the map only gets printed
        // instead of crashing the activity.
        try {
            mapView.onLowMemory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            mapView.onStart();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            mapView.onStop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStyleLoaded(Style style) {
        // Runs once the satellite style is ready. It localizes the labels, turns off rotation,
        // adds the text annotations, starts tracking the center and eases back to the default
        // overview.
        this.style = style;
        StyleInterfaceExtensionKt.localizeLabels(style, MapSettingsFragment.getLanguage());
        ((GesturesPlugin) mapView.getPlugin("MAPBOX_GESTURES_PLUGIN_ID")).setRotateEnabled(false);
        setupAnnotations(mapView, this.style);

        //添加移动监听
        mapboxMap.cameraAnimationsPlugin(new Function1<CameraAnimationsPlugin, Object>() {
            @Override
            public Object invoke(CameraAnimationsPlugin mapPlugin) {
                // Fires on every camera center change, including the ease below and each zoom, so
                // the coordinate line always shows the live center.
                mapPlugin.addCameraCenterChangeListener(CenterPoint -> {
                    showCenterCoordinates(CenterPoint);
                });
                return null;
            }
        });
        // Replaces the listener set in bindViews. After the style loads, tapping the coordinates
        // copies a freshly formatted center instead of the displayed text.
        coordinatesText.setOnClickListener(ElevationActivity.this::copyCoordinates);
        mapboxMap.cameraAnimationsPlugin(new Function1<CameraAnimationsPlugin, Object>() {
            @Override
            public Object invoke(CameraAnimationsPlugin mapPlugin) {
                // 移动到默认视图（世界概览）
                mapPlugin.easeTo(
                        new CameraOptions.Builder()
                                .center(Point.fromLngLat(116.40395, 39.91507)) // 默认中心点
                                .zoom(1.0) // 默认缩放级别
                                .build(),
                        null); // 可选动画选项
                return null;
            }
        });
    }

    // 显示地图中心点的经纬度
    private void showCenterCoordinates(Point point) {
        // Shows eight decimals in the default locale. Unlike the info panel, it tracks the moving
        // center rather than the last queried point.
        StringBuilder text = new StringBuilder();
        text.append("经：").append(String.format("%.8f", point.longitude()));
        text.append("  纬：").append(String.format("%.8f", point.latitude()));
        coordinatesText.setText(text);
    }

    private void copyCoordinates(View view) {
        // Locale.US keeps a dot decimal separator, so the comma between longitude and latitude
        // stays unambiguous, e.g. "116.40395000,39.91507000".
        String longitude = String.format(Locale.US, "%.8f", mapboxMap.getCameraState().getCenter().longitude());
        String latitude = String.format(Locale.US, "%.8f", mapboxMap.getCameraState().getCenter().latitude());
        RulerUtils.copyToClipboard(App.getInstance(), longitude + "," + latitude);
        ToastHelper.makeText(App.getInstance(), "复制成功", Toast.LENGTH_SHORT).show();
    }
    private PointAnnotationManager annotationManager;
    /**
     * Creates three text-only point annotations with white text on a black halo, anchored at the
     * top. Any exception from the manager is printed and stops the remaining creations.
     */
    public void addMarkers() {
        try {
            annotationManager.create(new PointAnnotationOptions()
                    .withPoint(Point.fromLngLat(114.58968668, 13.48689762))
                    .withTextColor("#FFF")
                    .withTextHaloColor("#000")
                    .withTextHaloWidth(1.0)
                    .withTextHaloBlur(1.0)
                    .withTextSize(10.0)
                    .withTextAnchor(TextAnchor.TOP)
                    .withTextField("点我看中国南海")
            );
            annotationManager.create(new PointAnnotationOptions()
                    .withPoint(Point.fromLngLat(123.4672677, 25.7435334))
                    .withTextColor("#FFF")
                    .withTextHaloColor("#000")
                    .withTextHaloWidth(1.0)
                    .withTextHaloBlur(1.0)
                    .withTextSize(10.0)
                    .withSymbolSortKey(5.0)
                    .withTextAnchor(TextAnchor.TOP)
                    .withTextField("中国钓鱼岛")
            );
            annotationManager.create(new PointAnnotationOptions()
                    .withPoint(Point.fromLngLat(124.5578444, 25.9223974))
                    .withTextColor("#FFF")
                    .withTextHaloColor("#000")
                    .withTextHaloWidth(1.0)
                    .withTextHaloBlur(1.0)
                    .withTextSize(10.0)
                    .withTextAnchor(TextAnchor.TOP)
                    .withTextField("中国赤尾屿")
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after the style has loaded: it creates the point annotation manager, wires clicks
     * to onMarkerClick, registers a marker bitmap in the style and then adds the labels.
     */
    public void setupAnnotations(MapView mapView, Style style) {
        // 通过AnnotationPlugin创建PointAnnotationManager
        AnnotationPlugin annotationPlugin = mapView.getPlugin("MAPBOX_ANNOTATION_PLUGIN_ID");
        annotationManager = (PointAnnotationManager) annotationPlugin.createAnnotationManager(AnnotationType.PointAnnotation, null);
        annotationManager.addClickListener((OnPointAnnotationClickListener) annotation -> onMarkerClick(annotation));
        style.addImage("mapMarkerImgId", BitmapFactory.decodeResource(App.getInstance().getResources(), R.drawable.cu_ic_marker_on_map));
        addMarkers();
    }

    private Map<Long, MapMarker> markers = new HashMap<>();
    /**
     * Matches the annotation by its label text; only the first label opens the map view from
     * StringUtils. Returning true for every annotation consumes the click, so it is not passed on
     * to other listeners.
     */
    private boolean onMarkerClick(PointAnnotation annotation) {
        if ("点我看中国南海".equals(annotation.getTextField())) {
            StringUtils.showSouthChinaSea(this);
        }
        return true;
    }
}
