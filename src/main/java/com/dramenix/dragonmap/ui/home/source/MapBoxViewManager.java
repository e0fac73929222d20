/*
 * Builds and drives a Mapbox map inside a host view. bindViews stores the views and registers for
 * EventBus events, setActive creates the MapView on first activation and starts or stops it, and
 * the style-load callback finishes the setup. Each style load reapplies label language, rotation
 * settings and marker icons; only the first also enables the location puck, creates the point
 * annotation manager with its fixed labels, and registers gesture and camera listeners. Collected
 * markers, one search marker and the fixed labels share a single annotation manager, and
 * markerById maps annotation IDs back to MapMarker objects for click handling. The open overlay
 * tool in mapTool receives map taps and, through the three camera listener classes, bearing, pitch
 * and zoom changes.
 */
package com.dramenix.dragonmap.ui.home.source;

import app.collect.CollectManager;
import app.collect.MarkerDetailDialog;
import app.collect.MarkerEditor;

import com.mapbox.android.core.location.LocationEngineCallback;
import com.mapbox.android.core.location.LocationEngineProvider;
import com.mapbox.android.core.location.LocationEngineResult;

import helper.StringUtils;

import app.overlay.ElevationOverlay;
import app.overlay.GossipOverlay;
import app.overlay.OverlayPanel;
import app.overlay.ShapeCollectTool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import event.HomeFullScreenEvent;
import app.event.CategorySelectedEvent;
import app.event.FinishLocationEvent;
import event.MapCollectVisibleEvent;
import app.event.LanguageChangedEvent;
import app.event.RotateChangedEvent;
import app.event.MapStyleChangedEvent;
import event.MapboxEarthChangedEvent;
import app.event.PanelClosedEvent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import app.map.CoordinateConverter;
import app.map.ToastHelper;

import app.core.LocationHelper;

import geo.LocationInfo;

import app.shape.ShapeCategoryManager;

import app.support.AppUtils;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.online.MapMarker;
import com.dramenix.dragonmap.model.search.SearchResultItem;
import com.dramenix.dragonmap.ui.discover.tool.ruler.RulerUtils;
import com.dramenix.dragonmap.ui.home.map.MapSettingsFragment;
import com.dramenix.dragonmap.util.base.PrefsUtils;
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
import com.mapbox.maps.plugin.PuckBearingSource;
import com.mapbox.maps.plugin.animation.CameraAnimationsPlugin;
import com.mapbox.maps.plugin.annotation.AnnotationPlugin;
import com.mapbox.maps.plugin.annotation.AnnotationType;
import com.mapbox.maps.plugin.annotation.generated.OnPointAnnotationClickListener;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions;
import com.mapbox.maps.plugin.attribution.AttributionPlugin;
import com.mapbox.maps.plugin.compass.CompassPlugin;
import com.mapbox.maps.plugin.gestures.GesturesPlugin;
import com.mapbox.maps.plugin.locationcomponent.LocationComponentPlugin;
import com.mapbox.maps.plugin.locationcomponent.LocationComponentPlugin2;
import com.mapbox.maps.plugin.locationcomponent.LocationComponentUtils;
import com.mapbox.maps.plugin.logo.LogoPlugin;
import com.mapbox.maps.plugin.scalebar.ScaleBarPlugin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Passed as the Style.OnStyleLoaded callback to every loadStyleUri call, so onStyleLoaded runs
 * after the first load and again after each style switch.
 */
public class MapBoxViewManager implements IViewManager, Style.OnStyleLoaded {

    public MapboxMap mapboxMap;

    private ViewGroup rootView;

    /**
     * Set by bindViews and cleared in onDestroy; dialogs, the tool menu and the location puck are
     * built from it.
     */
    protected Activity activity;

    /**
     * Stays null until the first setActive(true); initMap uses the null check to create the map
     * only once.
     */
    protected MapView mapView;

    /**
     * The most recently loaded style; the language handler localizes its labels, so it must not be
     * used before the first onStyleLoaded.
     */
    protected Style style;

    private TextView coordinateText;

    private ViewGroup mapContainer;

    private boolean firstLocate = true; // 首次定位用easeTo移动，之后的定位用flyTo

    // 放一个marker表示当前选定的地点
    private PointAnnotation searchMarker;

    /**
     * Created once in setupAnnotations on the first style load; it holds the fixed labels, the
     * search marker and the collected markers.
     */
    private PointAnnotationManager annotationManager;

    /**
     * Set after the first full onStyleLoaded so that later style loads do not register the gesture
     * and camera listeners a second time.
     */
    private boolean styleInitialized;

    private Map<Long, MapMarker> markerById = new HashMap<Long, MapMarker>(); // 用于在注册点击事件后，通过ID反查其对应的MapMarker结构

    private ViewGroup secondaryContainer;
    // 工具按钮
    private ViewGroup toolsButton;

    // 当前打开的地图工具
    OverlayPanel mapTool;

    /**
     * Maps the style value stored in settings to the URI actually loaded; a value with no entry
     * makes currentStyleUri return null.
     */
    public static Map<String, String> styleUrls = new HashMap<>();

    static {
        styleUrls.put("mapbox://styles/mapbox/streets-v11", "mapbox://styles/example-user/style-streets");
        styleUrls.put("mapbox://styles/mapbox/satellite-streets-v11", "mapbox://styles/example-user/style-satellite-streets");
        styleUrls.put("mapbox://styles/mapbox/outdoors-v11", "mapbox://styles/example-user/style-outdoors");
        // This key maps to itself, so this setting loads the same URI that it names.
        styleUrls.put("mapbox://styles/mapbox/satellite-v9", "mapbox://styles/mapbox/satellite-v9");
    }

    protected String currentStyleUri() {
        String mapStyle = MapSettingsFragment.getMapStyle();
        return styleUrls.get(mapStyle);
    }

    /**
     * Needs bindViews first, because the new MapView is added to mapContainer; repeat calls return
     * at once.
     */
    private void initMap() {
        if (mapView != null) {
            return;
        }

        MapInitOptions mapInitOptions = new MapInitOptions(activity, MapInitOptions.Companion.getDefaultResourceOptions(App.getInstance()),
                MapInitOptions.Companion.getDefaultMapOptions(App.getInstance()));

        CameraOptions camera = new CameraOptions.Builder()
                .center(Point.fromLngLat(116.40395, 39.91507))
                .zoom(1.0)
                .build();
        mapInitOptions.setCameraOptions(camera);

        mapView = new MapView(activity, mapInitOptions);

        mapboxMap = mapView.getMapboxMap();
        // Caps zooming at 18, so a zoomBy or flyTo that asks for more is held at that level by the
        // camera bounds.
        mapboxMap.setBounds(new CameraBoundsOptions.Builder().maxZoom(18.0).build());
        // Loading is asynchronous; annotations, location and listeners are set up later, in
        // onStyleLoaded.
        mapboxMap.loadStyleUri(currentStyleUri(), this);

        mapContainer.addView(mapView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Applies the globe or Mercator projection from settings now that mapboxMap exists; the
        // null event is never read.
        onMapboxEarthChangedEvent(null);

        ScaleBarPlugin scaleBar = (ScaleBarPlugin) mapView.getPlugin("MAPBOX_SCALEBAR_PLUGIN_ID");
        scaleBar.setMarginLeft(((int) App.getInstance().getResources().getDimension(R.dimen.dimen_8dp)));
        scaleBar.setMarginBottom((int) App.getInstance().getResources().getDimension(R.dimen.dimen_8dp));
        scaleBar.setPosition(Gravity.BOTTOM | Gravity.LEFT);
        ((LogoPlugin) mapView.getPlugin("MAPBOX_LOGO_PLUGIN_ID")).setEnabled(false);
        ((AttributionPlugin) mapView.getPlugin("MAPBOX_ATTRIBUTION_PLUGIN_ID")).setEnabled(false);
    }

    /**
     * Runs only on the first style load. It wires annotation clicks to onAnnotationClick, turns
     * off icon and text overlap so colliding labels are hidden, registers one style image per
     * marker colour type, and adds the fixed labels.
     */
    public void setupAnnotations(MapView mapView, Style style) {
        AnnotationPlugin plugin = (AnnotationPlugin) mapView.getPlugin("MAPBOX_ANNOTATION_PLUGIN_ID");
        annotationManager = (PointAnnotationManager) plugin.createAnnotationManager(AnnotationType.PointAnnotation, null);
        annotationManager.addClickListener((OnPointAnnotationClickListener) annotation -> MapBoxViewManager.this.onAnnotationClick(annotation));

        annotationManager.setIconAllowOverlap(false);
        annotationManager.setIconIgnorePlacement(false);
        annotationManager.setTextIgnorePlacement(false);
        annotationManager.setTextAllowOverlap(false);

        for (Map.Entry<Integer, Integer> entry : MapMarker.getAllMark().entrySet()) {
            style.addImage(MapMarker.getMarkKeyByColorType(entry.getKey()),
                    BitmapFactory.decodeResource(App.getInstance().getResources(), entry.getValue()));
        }

        addDefaultAnnotations();
    }

    /**
     * Must run before setActive, because that method uses mapContainer, toolsButton,
     * secondaryContainer and coordinateText; the EventBus registration is undone in onDestroy.
     */
    public void bindViews(Activity activity, ViewGroup view, Bundle savedInstanceState) {
        this.activity = activity;
        this.rootView = view;
        EventBus.getDefault().register(this);

        mapContainer = rootView.findViewById(R.id.map_container);
        coordinateText = rootView.findViewById(R.id.text_coordinate);
        // The tools button and the secondary container are looked up in the activity, not in
        // rootView, so they may sit outside this manager's view.
        toolsButton = activity.findViewById(R.id.btn_tools);
        secondaryContainer = activity.findViewById(R.id.secondary_container);
    }

    @Override
    public double[] getCenter2() {
        // Returns the camera centre as longitude first and latitude second, for example
        // {116.40395, 39.91507} for the start camera.
        return new double[]{this.mapboxMap.getCameraState().getCenter().longitude(),
                this.mapboxMap.getCameraState().getCenter().latitude()};
    }

    @Override
    public void zoomBy(int delta) {
        // Adds the step to the current zoom level; from zoom 3.5 a delta of 1 eases to 4.5 around
        // the current centre, and the camera bounds hold the result at 18 or below.
        double zoom = mapboxMap.getCameraState().getZoom() + delta;
        mapboxMap.cameraAnimationsPlugin(camera -> easeToZoom(zoom, camera));
    }

    @Override
    public OverlayPanel getOverlay() {
        return mapTool;
    }

    /**
     * Any earlier search marker is removed first, so at most one exists; a new one is drawn only
     * when sourceObj is a SearchResultItem, and any other source just clears the marker.
     */
    @Override
    public void showPoint(double lng, double lat, Object sourceObj) {
        if (this.searchMarker != null) {
            this.annotationManager.delete(this.searchMarker);
            this.searchMarker = null;
        }

        if (sourceObj instanceof SearchResultItem) {
            this.searchMarker = this.annotationManager.create(new PointAnnotationOptions()
                    .withPoint(Point.fromLngLat(lng, lat))
                    .withIconImage(MapMarker.getMarkKeyByColorType(9006))
                    .withTextAnchor(TextAnchor.TOP)
                    .withTextColor("#FFF")
                    .withTextHaloColor("#000")
                    .withTextHaloWidth(1d)
                    .withTextHaloBlur(1d)
                    .withTextSize(13d)
                    .withTextField(((SearchResultItem)sourceObj).getTitle()));
        }
    }

    /**
     * Activating creates the map if needed, starts it and shows the map, tools button, secondary
     * container and coordinate text. Deactivating stops the map and hides the map container and
     * coordinate text, but leaves the tools button and secondary container visible.
     */
    @Override
    public void setActive(boolean active) {
        if (active) {
            initMap();
            try {
                mapView.onStart();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mapContainer.setVisibility(View.VISIBLE);

            toolsButton.setVisibility(View.VISIBLE);
            // A new listener replaces the previous one on each activation, so repeated activations
            // do not stack menu handlers.
            toolsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showToolMenu();
                }
            });

            secondaryContainer.setVisibility(View.VISIBLE);
        } else {
            try {
                mapView.onStop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mapContainer.setVisibility(View.GONE);
        }

        coordinateText.setVisibility(active ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSaveState(Bundle outState) {

    }

    /**
     * Rebuilds everything: refreshAnnotations deletes all annotations, then the fixed labels and
     * any search marker are put back before the new markers are added.
     */
    @Override
    public void setMarkers(List<MapMarker> markerList) {
        refreshAnnotations();

        // Deleted annotations are no longer clickable, so the old ID-to-marker entries are dropped
        // along with them.
        markerById.clear();
        // Markers get sort keys 10, 11, 12 and so on in list order. The key is taken before create
        // runs, so a marker whose creation throws still uses up a key.
        int sortKey = 10;

        for (MapMarker mapMarker : markerList) {
            try {
                double longitude = mapMarker.getLongitude();
                double latitude = mapMarker.getLatitude();

                // Only types 1002 and 1003 are converted to WGS-84 through CoordinateConverter;
                // any other type, such as 1001 given to new markers on long press, is drawn with
                // its stored coordinates.
                switch (mapMarker.getCoordinateType()) {
                    case 1002:
                        double[] tmp = CoordinateConverter.gcj02ToWgs84(longitude, latitude);
                        longitude = tmp[0];
                        latitude = tmp[1];
                        break;
                    case 1003:
                        tmp = CoordinateConverter.bd09ToWgs84(longitude, latitude);
                        longitude = tmp[0];
                        latitude = tmp[1];
                        break;
                }

                PointAnnotation pointAnnotation = this.annotationManager.create(new PointAnnotationOptions()
                        .withPoint(Point.fromLngLat(longitude, latitude))
                        .withIconImage(MapMarker.getMarkKeyByColorType(mapMarker.getColorType()))
                        .withTextAnchor(TextAnchor.TOP)
                        .withTextColor("#FFF")
                        .withTextHaloColor("#000")
                        .withTextHaloWidth(1d)
                        .withTextHaloBlur(1d)
                        .withTextSize(13d)
                        .withSymbolSortKey((double)sortKey++)
                        .withTextField(mapMarker.getTitle()));

                // Keyed by the annotation ID so that onAnnotationClick can find the MapMarker for
                // a tapped annotation; a marker that fails to be created is logged and skipped
                // without an entry.
                markerById.put(pointAnnotation.getId(), mapMarker);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes latitude first, but the camera helpers take longitude first, so the arguments are
     * swapped when passed on.
     */
    @Override
    public void moveTo(double lat, double lng) {
        if (mapboxMap == null) {
            return;
        }

        // Only the first successful locate eases to zoom 1.0, the same zoom as the start camera,
        // while later locates fly in to zoom 15. enableLocation clears the flag when there is no
        // permission, so every later locate flies.
        if (firstLocate) {
            mapboxMap.cameraAnimationsPlugin(camera -> easeToLocation(lng, lat, camera));
            firstLocate = false;
        } else {
            mapboxMap.cameraAnimationsPlugin(camera -> flyToLocation(lng, lat, camera));
        }
    }

    /**
     * Each teardown step is wrapped on its own, so a failure in one step does not stop the
     * EventBus unregistration or the annotation manager cleanup.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        try {
            mapView.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

        activity = null;
        EventBus.getDefault().unregister(this);

        try {
            annotationManager.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExitMapToolEvent(PanelClosedEvent event) {
        // The full-screen event and the reset happen only if a tool was open. Once mapTool is
        // null, camera changes and map taps are no longer forwarded to it.
        if (mapTool != null) {
            EventBus.getDefault().post(new HomeFullScreenEvent(1));
            mapTool = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishLocationEvent(FinishLocationEvent event) {
        try {
            // Moves the camera to the location LocationHelper last stored, then turns on the
            // location puck; any exception here, such as no stored location, is only logged.
            LocationInfo lastGpsLocation = LocationHelper.getInstance().getLocation();
            moveTo(lastGpsLocation.getLatitude(), lastGpsLocation.getLongitude());

            ((LocationComponentPlugin) mapView.getPlugin("MAPBOX_LOCATION_COMPONENT_PLUGIN_ID")).setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLowMemory() {
        try {
            mapView.onLowMemory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMapCollectVisibleEvent(MapCollectVisibleEvent event) {
        CollectManager.getInstance().setCurrentCategory(event.text);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMapLanguageChangedEvent(LanguageChangedEvent event) {
        // Relabels the current style in the language set in MapSettingsFragment; onStyleLoaded
        // calls it on each load, since a newly loaded style starts with its default labels.
        StyleInterfaceExtensionKt.localizeLabels(style, MapSettingsFragment.getLanguage());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMapRotateChangedEvent(RotateChangedEvent event) {
        // Reads the setting and applies it both to the compass and to the rotate gesture, and also
        // fixes where the compass sits on screen.
        boolean rotateEnabled = MapSettingsFragment.isRotateEnabled();
        CompassPlugin plugin = (CompassPlugin) mapView.getPlugin("MAPBOX_COMPASS_PLUGIN_ID");
        plugin.setEnabled(rotateEnabled);
        plugin.setPosition(Gravity.TOP | Gravity.RIGHT);
        plugin.setMarginTop((int) App.getInstance().getResources().getDimension(R.dimen.dimen_90dp));
        plugin.setMarginRight((int) App.getInstance().getResources().getDimension(R.dimen.dimen_8dp));
        if (!rotateEnabled) {
            // Triggers the compass click action, which in the Mapbox compass turns the map back to
            // north, so a rotated map is straightened before rotation is disabled.
            plugin.onCompassClicked();
        }

        ((GesturesPlugin) mapView.getPlugin("MAPBOX_GESTURES_PLUGIN_ID")).setRotateEnabled(rotateEnabled);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMapShapeVisibleEvent(CategorySelectedEvent event) {
        ShapeCategoryManager.getInstance().setVisibleCategory(event.category);
    }

    /**
     * Relies on the style URI held in settings having already changed when this event arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMapStyleChangedEvent(MapStyleChangedEvent event) {
        // Triggers onStyleLoaded again. Only language, rotation and marker icons are reapplied
        // there; the rest is skipped by styleInitialized.
        mapboxMap.loadStyleUri(currentStyleUri(), this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMapboxEarthChangedEvent(MapboxEarthChangedEvent event) {
        // Chooses the globe projection when the earth setting is on and Mercator otherwise.
        this.mapboxMap.setMapProjection(MapSettingsFragment.isEarthEnabled() ? MapProjection.Globe.INSTANCE : MapProjection.Mercator.INSTANCE);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        try {
            mapView.onStart();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        try {
            mapView.onStop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on every style load. A new style does not carry the images added to the previous one,
     * so the marker icons are added again each time, whether here on reloads or in
     * setupAnnotations on the first load.
     */
    @Override
    public void onStyleLoaded(@NonNull Style style) {
        MapBoxViewManager.this.style = style;

        // Both handlers ignore their argument, so they are called directly with null to reapply
        // the current settings.
        onMapLanguageChangedEvent(null);
        onMapRotateChangedEvent(null);

        if (styleInitialized) { // 防止重复初始化
            for (Map.Entry<Integer, Integer> entry : MapMarker.getAllMark().entrySet()) {
                style.addImage(MapMarker.getMarkKeyByColorType(entry.getKey()),
                        BitmapFactory.decodeResource(App.getInstance().getResources(), entry.getValue()));
            }
            return;
        }

        enableLocation();

        // Creates the annotation manager; this must happen before any later setMarkers or
        // showPoint call, which use it directly.
        MapBoxViewManager.this.setupAnnotations(mapView, style);

        // Restores the collection category last saved under this preference key, with the given
        // text as the fallback when none is stored.
        CollectManager.getInstance().setCurrentCategory(PrefsUtils.getString3(App.getInstance(),"key_cur_visible_category",
                "都不显示"));

        styleInitialized = true;

        // These listeners are registered once, because of the flag set above; registering them
        // again on a reload would fire every handler twice.
        mapboxMap.gesturesPlugin(this::registerGestures);

        mapboxMap.cameraAnimationsPlugin(this::registerCameraListeners);

        coordinateText.setOnClickListener(view -> {
            copyCenterCoordinate(view);
        });
    }

    /**
     * Does nothing without location permission apart from clearing firstLocate. With permission it
     * shows a heading-following puck and asks the best location engine for its last fix once,
     * moving the camera there if one exists; a failure shows a short toast.
     */
    @SuppressLint("MissingPermission")
    public void enableLocation() {
        try {
            if (LocationHelper.hasLocationPermission()) {
                LocationComponentPlugin2 plugin = (LocationComponentPlugin2) mapView.getPlugin("MAPBOX_LOCATION_COMPONENT_PLUGIN_ID");
                plugin.setEnabled(true);
                plugin.setPuckBearingEnabled(true);
                plugin.setPuckBearingSource(PuckBearingSource.HEADING);
                plugin.setLocationPuck(
                        LocationComponentUtils.createDefault2DPuck(plugin, activity, true));
                LocationEngineProvider.getBestLocationEngine(App.getInstance())
                        .getLastLocation(new LocationEngineCallback<LocationEngineResult>() {
                    @Override
                    public void onSuccess(LocationEngineResult location) {
                        // The engine can report success without a fix, and in that case the camera
                        // stays where it is.
                        if (location.getLastLocation() != null) {
                            moveTo(location.getLastLocation().getLatitude(), location.getLastLocation().getLongitude());
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Exception e) {
                        ToastHelper.makeText(App.getInstance(),"GPS信号弱，定位失败",Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                firstLocate = false; // 若未开启定位就忽略首次定位
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    // Clears all annotations, then re-adds the default ones and the search point marker
    public void refreshAnnotations() {
        try {
            annotationManager.deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

        addDefaultAnnotations();

        // If there was a search point marker, re-add it
        if (searchMarker != null) {
            // A new annotation is created from the old marker's point and text, because deleteAll
            // removed the original; this gives the marker a new ID, which onAnnotationClick then
            // compares against, and sort key 500.
            searchMarker = annotationManager.create(new PointAnnotationOptions()
                    .withPoint(searchMarker.getPoint())
                    .withIconImage(MapMarker.getMarkKeyByColorType(9006))
                    .withTextAnchor(TextAnchor.TOP)
                    .withTextColor("#FFF")
                    .withTextHaloColor("#000")
                    .withTextHaloWidth(1d)
                    .withTextHaloBlur(1d)
                    .withTextSize(13d)
                    .withSymbolSortKey(500d)
                    .withTextField(searchMarker.getTextField()));
        }
    }

    /**
     * Adds three fixed text-only labels; only the first one reacts to taps, through a text match
     * in onAnnotationClick. The other two are not in markerById, so taps on them are not consumed.
     */
    public void addDefaultAnnotations() {
        try {// 固定显示的地名标注
            // This label text must stay the same as the string checked in onAnnotationClick, or
            // tapping it stops opening its view.
            this.annotationManager.create(new PointAnnotationOptions()
                    .withPoint(Point.fromLngLat(114.58968668, 13.48689762))
                    .withTextColor("#FFF")
                    .withTextHaloColor("#000")
                    .withTextHaloWidth(1d)
                    .withTextHaloBlur(1d)
                    .withTextSize(10d)
                    .withTextAnchor(TextAnchor.TOP)
                    .withTextField("点我看中国南海"));

            this.annotationManager.create(new PointAnnotationOptions()
                    .withPoint(Point.fromLngLat(123.4672677, 25.7435334))
                    .withTextColor("#FFF")
                    .withTextHaloColor("#000")
                    .withTextHaloWidth(1d)
                    .withTextHaloBlur(1d)
                    .withTextSize(10d)
                    .withSymbolSortKey(5d)
                    .withTextAnchor(TextAnchor.TOP)
                    .withTextField("中国钓鱼岛"));

            this.annotationManager.create(new PointAnnotationOptions()
                    .withPoint(Point.fromLngLat(124.5578444, 25.9223974))
                    .withTextColor("#FFF")
                    .withTextHaloColor("#000")
                    .withTextHaloWidth(1d)
                    .withTextHaloBlur(1d)
                    .withTextSize(10d)
                    .withTextAnchor(TextAnchor.TOP)
                    .withTextField("中国赤尾屿"));
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Shows a light-themed list dialog with a rounded white background of 7 dp radius; the order
     * of the list items must match the case numbers in onToolSelected.
     */
    private void showToolMenu() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.theme(Theme.LIGHT).title("实用工具");

        builder.items(
                Arrays.asList("地图测绘", "实用罗盘", "海拔查询")
        )
                .itemsCallback((dialog1, itemView, position, itemText) -> {
                    onToolSelected(dialog1, itemView, position, itemText);
                });

        builder.autoDismiss(true);
        MaterialDialog dialog = builder.build();

        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(AppUtils.dp2px(App.getInstance(), 7.0F));
        gd.setColor(Color.WHITE);
        dialog.getWindow().setBackgroundDrawable(gd);

        dialog.show();
    }

    /**
     * Positions 0, 1 and 2 create a new tool that replaces any current one; any other position
     * keeps the existing mapTool, which is then shown again.
     */
    private void onToolSelected(MaterialDialog dialog, View view, int which, CharSequence text) {
        switch (which) {
            case 0:
                mapTool = new ShapeCollectTool();
                break;
            case 1:
                mapTool = new GossipOverlay();
                break;
            case 2:
                mapTool = new ElevationOverlay();
                break;
        }

        if (mapTool != null) {
            // Posts the same full-screen event as closing a tool or tapping the map with no tool
            // open, then hands the tool the MapView and MapboxMap inside the overlay container.
            EventBus.getDefault().post(new HomeFullScreenEvent(1));
            ViewGroup overlayContainer = rootView.findViewById(R.id.map_overlay_container);
            mapTool.show(overlayContainer, new Object[]{mapView, mapboxMap});
        }
    }

    private void onRemoveMarkerConfirmed(MaterialDialog dialog, DialogAction which) {
        if (searchMarker != null) {
            annotationManager.delete(searchMarker);
            searchMarker = null;
        }
    }

    /**
     * Checks in order: the fixed label by its text, then the search marker by ID, then collected
     * markers through markerById. Returning false for anything else leaves the tap unconsumed.
     */
    private boolean onAnnotationClick(PointAnnotation annotation) {
        if ("点我看中国南海".equals(annotation.getTextField())) {
            StringUtils.showSouthChinaSea(activity);
            return true;
        }

        // A tap on the search marker asks for confirmation; removing it happens only in
        // onRemoveMarkerConfirmed.
        if (searchMarker != null && annotation.getId() == searchMarker.getId()) {
            new MaterialDialog.Builder(activity)
                    .theme(Theme.LIGHT)
                    .title("删除标记")
                    .content("您确定要从地图中移除此标记吗？")
                    .positiveText(R.string.Remove).negativeText(R.string.cancel)
                    .onPositive((dialog1, which) -> MapBoxViewManager.this.onRemoveMarkerConfirmed(dialog1, which))
                    .build().show();
            return true;
        }

        MapMarker mapMarker = markerById.get(annotation.getId());
        if (mapMarker == null) {
            return false;
        }

        // Opens the detail dialog, whose edit and share buttons are handled by
        // onMarkerButtonClick.
        MarkerDetailDialog.showMarkerDetail(activity, mapMarker, MapBoxViewManager::onMarkerButtonClick);
        return true;
    }

    /**
     * Expects the button's tag to hold the MapMarker; edit opens the marker editor and share
     * passes the marker to CollectManager, while other button IDs are ignored.
     */
    private static void onMarkerButtonClick(View v) {
        MapMarker marker = (MapMarker) v.getTag();
        if (v.getId() == R.id.dialog_menu_edit) {
            MarkerEditor.showEditMarkerDialog(v.getContext(), marker, MapBoxViewManager::postVisibleCategoryEvent);
        } else if (v.getId() == R.id.dialog_menu_share) {
            CollectManager.getInstance().shareMarker(AppUtils.getActivityFromView(v), marker);
        }
    }

    /**
     * Posting the current category runs onMapCollectVisibleEvent, which sets that category again
     * after an edit.
     */
    private static void postVisibleCategoryEvent() {
        EventBus.getDefault().post(new MapCollectVisibleEvent(CollectManager.getInstance().getCurrentCategory()));
    }

    /**
     * Never consumes the click. With no tool open it posts HomeFullScreenEvent(1); otherwise the
     * tool handles the tap.
     */
    private boolean onMapClick(Point point) {
        if (mapTool == null) {
            EventBus.getDefault().post(new HomeFullScreenEvent(1));
        } else {
            mapTool.onMapClick(point);
        }
        return false;
    }

    /**
     * With no tool open, a long press opens the new-marker dialog at the pressed point with
     * coordinate type 1001; with a tool open it does nothing. Either way the press is consumed.
     */
    private boolean onMapLongClick(Point point) {
        if (mapTool == null) {
            // Show collection dialog
            MarkerEditor.showNewMarkerDialog(this.activity, point.longitude(), point.latitude(),
                    1001, MapBoxViewManager::saveMarker);
        }
        return true;
    }

    /**
     * Returns whether CollectManager accepted the marker; on an exception it shows the network
     * error toast and returns false.
     */
    private static boolean saveMarker(MapMarker result) {
        try {
            CollectManager.getInstance().addMarker(result);

            return true;
        } catch (Exception e) {
            ToastHelper.makeText(App.getInstance(), R.string.network_error, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The plugin accessor expects a function that returns a value; none is needed, so null is
     * returned.
     */
    private Object registerGestures(GesturesPlugin gesturesPlugin) {
        gesturesPlugin.addOnMapClickListener(point -> onMapClick(point));

        gesturesPlugin.addOnMapLongClickListener(point -> onMapLongClick(point));

        return null;
    }

    private Object registerCameraListeners(CameraAnimationsPlugin camera) {
        // Every camera move refreshes the on-screen coordinate text with the new centre.
        camera.addCameraCenterChangeListener(point -> updateCoordinateText(point));

        // Bearing, pitch and zoom changes go to the three forwarding classes, which pass them to
        // mapTool when one is open.
        camera.addCameraBearingChangeListener(new CameraBearingListener(this));

        camera.addCameraPitchChangeListener(new CameraPitchListener(this));

        camera.addCameraZoomChangeListener(new CameraZoomListener(this));

        return null;
    }

    /**
     * Runs for the first locate only and sets the zoom to 1.0, so the camera recentres at a
     * world-level view instead of zooming in.
     */
    private static Object easeToLocation(double lng, double lat, CameraAnimationsPlugin camera) { // 平移和缩放同时进行
        camera.easeTo(new CameraOptions.Builder()
                .center(Point.fromLngLat(lng, lat))
                .zoom(1.0)
                .build(), null);
        return null;
    }

    /**
     * Used for every locate after the first, flying to the point at zoom 15.
     */
    private static Object flyToLocation(double lng, double lat, CameraAnimationsPlugin camera) {
        camera.flyTo(new CameraOptions.Builder()
                .center(Point.fromLngLat(lng, lat))
                .zoom(15.0)
                .build(), null);
        return null;
    }

    /**
     * Keeps the current centre so that only the zoom level changes.
     */
    private Object easeToZoom(double zoom, CameraAnimationsPlugin camera) {
        camera.easeTo(new CameraOptions.Builder()
                .center(mapboxMap.getCameraState().getCenter())
                .zoom(zoom)
                .build(), null);
        return null;
    }

    /**
     * Locale.US keeps '.' as the decimal separator, so the clipboard gets longitude then latitude
     * with eight decimals, for example "116.40395000,39.91507000".
     */
    private void copyCenterCoordinate(View view) {
        String lng = String.format(Locale.US, "%.8f",
                mapboxMap.getCameraState().getCenter().longitude());
        String lat = String.format(Locale.US, "%.8f",
                mapboxMap.getCameraState().getCenter().latitude());
        RulerUtils.copyToClipboard(App.getInstance(), lng + "," + lat);
        ToastHelper.makeText(App.getInstance(), "复制成功", Toast.LENGTH_SHORT).show();
    }

    private void updateCoordinateText(Point point) {
        // Formats with the default locale, so the shown separator can differ from the Locale.US
        // text that copyCenterCoordinate puts on the clipboard.
        coordinateText.setText(new StringBuilder().append("经：")
                .append(String.format("%.8f", point.longitude()))
                .append("  ")
                .append("纬：")
                .append(String.format("%.8f", point.latitude())));
    }
}
