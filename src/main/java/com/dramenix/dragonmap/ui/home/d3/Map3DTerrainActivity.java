/*
 * Shows a Mapbox map with DEM terrain and an atmosphere sky, which two seek bars tilt and rotate.
 * onCreate picks the starting camera, initMap creates the MapView and loads the style with this
 * activity as callback, and initViews wires the controls; onStyleLoaded builds annotations and
 * registers gesture and camera listeners. The pitch, bearing and zoom fields are shared by the
 * seek bars and each setCamera call, and the animating flag decides whether a seek bar change
 * reaches the camera. A non-null mapTool takes map clicks, keys and camera updates; EventBus
 * events move the camera, show markers and close tools.
 */
package com.dramenix.dragonmap.ui.home.d3;

import app.collect.CollectManager;
import app.collect.MarkerDetailDialog;
import app.collect.MarkerEditor;

import app.overlay.ElevationOverlay;
import app.overlay.GossipOverlay;
import app.overlay.OverlayPanel;
import app.overlay.ShapeCollectTool;

import helper.StringUtils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import event.MapCollectVisibleEvent;
import app.event.FinishLocationEvent;
import app.event.MapMarkerListHolder;
import app.event.PanelClosedEvent;
import app.event.SearchLocationItem;
import app.event.SearchLocationResult;

import app.map.CoordinateConverter;
import app.map.SafeAnalytics;
import app.map.ToastHelper;

import app.core.LocationHelper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import app.dialog2.GetMoneyDialog;

import app.support.AppUtils;

import ads.AdManager;



import geo.LocationInfo;

import android.animation.AnimatorListenerAdapter;
import app.widget.SeekBarListener;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseActivity;
import com.dramenix.dragonmap.model.online.MapMarker;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.ui.discover.tool.ruler.RulerUtils;
import com.dramenix.dragonmap.ui.home.map.MapSettingsFragment;
import com.dramenix.dragonmap.ui.home.search.SearchActivity;
import com.dramenix.dragonmap.ui.home.source.MapBoxViewManager;
import com.dramenix.dragonmap.util.base.LoginUtils;
import com.dramenix.dragonmap.util.base.PrefsUtils;
import com.mapbox.geojson.Point;
import com.mapbox.maps.CameraBoundsOptions;
import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.MapInitOptions;
import com.mapbox.maps.MapView;
import com.mapbox.maps.MapboxMap;
import com.mapbox.maps.Style;
import com.mapbox.maps.extension.localization.StyleInterfaceExtensionKt;
import com.mapbox.maps.extension.style.StyleContract;
import com.mapbox.maps.extension.style.StyleExtensionImpl;
import com.mapbox.maps.extension.style.layers.generated.SkyLayer;
import com.mapbox.maps.extension.style.layers.properties.generated.SkyType;
import com.mapbox.maps.extension.style.layers.properties.generated.TextAnchor;
import com.mapbox.maps.extension.style.sources.generated.RasterDemSource;
import com.mapbox.maps.extension.style.terrain.generated.Terrain;
import com.mapbox.maps.plugin.MapProjection;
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
import com.mapbox.maps.plugin.logo.LogoPlugin;
import com.mapbox.maps.plugin.scalebar.ScaleBarPlugin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements Style.OnStyleLoaded so initMap can pass this to loadStyle, and View.OnClickListener
 * for the back, location, search and zoom buttons routed through onClick.
 */
public class Map3DTerrainActivity extends BaseActivity implements Style.OnStyleLoaded, View.OnClickListener {
    public MapboxMap mapboxMap;
    protected MapView mapView;
    /**
     * Holds the loaded style; it stays null until onStyleLoaded runs.
     */
    protected Style style;
    /**
     * Timestamps for two debounces: lastClickTime drops location requests within 1500 ms of the
     * last accepted one, and lastPermissionTime ignores permission results within 1000 ms of the
     * previous one.
     */
    private long lastClickTime, lastPermissionTime;
    private RelativeLayout panelLayout;
    private TextView coordinateText;
    private ViewGroup toolsButton;

    /**
     * False at start, meaning the panel is visible; togglePanel flips it before animating, so it
     * names the state being animated towards.
     */
    private boolean panelHidden;
    /**
     * Package-private so BearingListener and PitchListener can copy camera changes into them.
     */
    DiscreteSeekBar bearingSeekBar, pitchSeekBar;
    /**
     * When true, programmatic seek bar changes are also sent to the camera; when false only user
     * drags are, so the setProgress calls made by the camera listener classes do not call
     * setCamera again.
     */
    private boolean animating;

    /**
     * Created in initAnnotations once the style has loaded; null before then, so every method that
     * uses it depends on onStyleLoaded having run.
     */
    private PointAnnotationManager annotationManager;
    /**
     * The single search-result annotation; onGoLocationForLonLatEvent deletes the previous one
     * before creating the next.
     */
    private PointAnnotation destinationMarker;

    /**
     * Maps the annotation ids created in showMarkers to their MapMarker so onAnnotationClick can
     * find the marker behind a tap; cleared and refilled on every showMarkers call.
     */
    private Map<Long, MapMarker> markerMap = new HashMap<>();

    /**
     * Animates the pitch seek bar rather than the camera: while animating is set, each seek bar
     * update is forwarded to setCamera by the listener from initViews, so going from 74 to 0 steps
     * the camera down to a flat view over 500 ms.
     */
    private void animatePitch(int fromPitch, int toPitch) {
        animating = true;
        ValueAnimator pitchAnimator = ValueAnimator.ofInt(fromPitch, toPitch);
        pitchAnimator.setDuration(500);

        pitchAnimator.addUpdateListener(animation -> {
            int animatedValue = (int) animation.getAnimatedValue();
            pitchSeekBar.setProgress(animatedValue);
        });

        // Both end callbacks clear the flag, so it is reset whichever overload the platform
        // invokes; left set, every camera-driven seek bar update would keep calling setCamera.
        pitchAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animating = false;
            }

            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                super.onAnimationEnd(animation, isReverse);
                animating = false;
            }
        });

        pitchAnimator.start();
    }

    /**
     * Starts from the style URL stored under the satellite-streets key in
     * MapBoxViewManager.styleUrls, then adds a raster DEM source, an atmosphere sky layer and
     * terrain built on that source.
     */
    private StyleContract.StyleExtension buildStyleExtension() {
        StyleExtensionImpl.Builder builder = new StyleExtensionImpl.Builder(MapBoxViewManager.styleUrls.get("mapbox://styles/mapbox/satellite-streets-v11"));

        // This source id must match the one passed to Terrain below, which takes its elevation
        // from this source.
        RasterDemSource rasterDemSource = new RasterDemSource(new RasterDemSource.Builder("TERRAIN_SOURCE").tileSize(514));
        rasterDemSource.url("mapbox://mapbox.mapbox-terrain-dem-v1");
        builder.addSource(rasterDemSource);

        SkyLayer skyLayer = new SkyLayer("SKY_LAYER");
        skyLayer.skyType(SkyType.ATMOSPHERE);
        builder.addLayer(skyLayer);

        Terrain terrain = new Terrain("TERRAIN_SOURCE");
        // Read from preferences with a default of 1 and cast to int; it is read only here while
        // the style is built, which is why showExaggerationDialog closes the screen after saving.
        long exaggerate = PrefsUtils.getLong2(App.getInstance(), "key_3d_exaggerate", 1L);
        terrain.exaggeration((int) exaggerate);
        builder.setTerrain(terrain);

        return builder.build();
    }

    /**
     * The list positions 0 to 3 are the cases handled in onToolSelected, so reordering the items
     * changes which tool each entry opens.
     */
    private void showToolsMenu() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.theme(Theme.LIGHT);
        builder.title("实用工具");
        builder.items(Arrays.asList("地图测绘", "实用罗盘", "海拔查询", "山脉夸张倍数"));
        builder.itemsCallback((materialDialog, view, i, charSequence) -> onToolSelected(materialDialog, view, i, charSequence));
        builder.autoDismiss(true);

        MaterialDialog dialog = builder.build();
        // Rounded white window background with a 7 dp corner radius, set before the dialog is
        // shown.
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(AppUtils.dp2px(App.getInstance(), 7));
        gd.setColor(Color.WHITE);
        dialog.getWindow().setBackgroundDrawable(gd);
        dialog.show();
    }

    /**
     * The open overlay tool, or null when none is open; while set it receives map taps, key
     * presses and camera changes, and long presses create markers only when it is null or a
     * GossipOverlay.
     */
    OverlayPanel mapTool;

    /**
     * Called after initMap in onCreate, because the seek bar listeners attached here call
     * mapboxMap directly.
     */
    private void initViews() {
        panelLayout = findViewById(R.id.map_panel);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_location).setOnClickListener(this);
        findViewById(R.id.btn_search).setOnClickListener(this);

        findViewById(R.id.btn_zoom_in).setOnClickListener(this);
        findViewById(R.id.btn_zoom_out).setOnClickListener(this);

        bearingSeekBar = findViewById(R.id.bearing_progress);
        pitchSeekBar = findViewById(R.id.pitch_progress);
        // The starting values are set before the listeners are attached, so this first setProgress
        // never calls setCamera.
        bearingSeekBar.setProgress((int) bearing);
        pitchSeekBar.setProgress((int) pitch);
        // Every change updates the pitch field, but only a user drag or an animation step rebuilds
        // the camera from the current center and the shared pitch, zoom and bearing fields.
        pitchSeekBar.setOnProgressChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar s, int process, boolean isFromUser) {
                pitch = process;
                if (isFromUser || animating) {
                    mapboxMap.setCamera(new CameraOptions.Builder().center(mapboxMap.getCameraState().getCenter())
                            .pitch(pitch).zoom(zoom).bearing(bearing).build());
                }
            }
        });
        // Same pattern as the pitch bar: the bearing field follows every update, while the camera
        // follows only user drags or changes made while animating is set.
        bearingSeekBar.setOnProgressChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar s, int process, boolean isFromUser) {
                bearing = process;
                if (isFromUser || animating) {
                    mapboxMap.setCamera(new CameraOptions.Builder().center(mapboxMap.getCameraState().getCenter())
                            .pitch(pitch).zoom(zoom).bearing(bearing).build());
                }
            }
        });
        findViewById(R.id.btn_reset).setOnClickListener(this::resetAngles);

        // Tapping the coordinate text copies the current camera center.
        coordinateText = findViewById(R.id.text_coor);
        coordinateText.setOnClickListener(this::copyCoordinates);

        toolsButton = findViewById(R.id.btn_tool);
        toolsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToolsMenu();
            }
        });
    }

    /**
     * The camera starts from the lon, lat, zoom, bearing and pitch fields, so onCreate must set
     * those fields before calling this.
     */
    private void initMap() {
        RelativeLayout mapLayout = findViewById(R.id.map_container);

        MapInitOptions mapInitOptions = new MapInitOptions(this,
                MapInitOptions.Companion.getDefaultResourceOptions(App.getInstance()),
                MapInitOptions.Companion.getDefaultMapOptions(App.getInstance()));

        CameraOptions cameraOptions = new CameraOptions.Builder().
                center(Point.fromLngLat(lon, lat)).zoom(zoom)
                .bearing(bearing).pitch(pitch).build();
        mapInitOptions.setCameraOptions(cameraOptions);

        mapView = new MapView(this, mapInitOptions);
        mapLayout.addView(mapView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        mapboxMap = mapView.getMapboxMap();
        // Caps zoom at 18, so a changeZoom target above 18 is held at that level.
        mapboxMap.setBounds(new CameraBoundsOptions.Builder().maxZoom(18.0).build());
        StyleContract.StyleExtension styleExtension = buildStyleExtension();
        // onStyleLoaded on this activity receives the loaded style; annotations and the gesture
        // and camera listeners are set up only in that callback.
        mapboxMap.loadStyle(styleExtension, this);
        mapboxMap.setMapProjection(MapProjection.Mercator.INSTANCE);

        // Logo, attribution and compass start disabled; onStyleLoaded turns the compass back on
        // when the map settings allow rotation.
        LogoPlugin logo = mapView.getPlugin("MAPBOX_LOGO_PLUGIN_ID");
        logo.setEnabled(false);

        AttributionPlugin attribution = mapView.getPlugin("MAPBOX_ATTRIBUTION_PLUGIN_ID");
        attribution.setEnabled(false);

        CompassPlugin compass = mapView.getPlugin("MAPBOX_COMPASS_PLUGIN_ID");
        compass.setEnabled(false);

        // 初始化手势
        GesturesPlugin gestures = mapView.getPlugin("MAPBOX_GESTURES_PLUGIN_ID");
        // Set again in onStyleLoaded from the map settings, which decides the final value.
        gestures.setRotateEnabled(true);

        // ScaleBar
        ScaleBarPlugin scaleBarPlugin = mapView.getPlugin("MAPBOX_SCALEBAR_PLUGIN_ID");
        // Places the scale bar at the bottom left, using the dp_15 dimension as both the left and
        // bottom margin.
        scaleBarPlugin.setMarginLeft((int) App.getInstance().getResources().getDimension(R.dimen.dp_15));
        scaleBarPlugin.setMarginBottom((int) App.getInstance().getResources().getDimension(R.dimen.dp_15));
        scaleBarPlugin.setPosition(Gravity.BOTTOM | Gravity.LEFT);
    }

    /**
     * Position 3 only opens the exaggeration dialog and returns, leaving mapTool as it was.
     * Positions 0 to 2 create a new tool; unless it is a GossipOverlay, the current pitch is saved
     * and the camera is animated flat, and onExitMapToolEvent animates back to savedPitch when the
     * tool closes.
     */
    private void onToolSelected(MaterialDialog dialog, View itemView, int position, CharSequence text) {
        switch (position) {
            case 0:
                mapTool = new ShapeCollectTool();
                break;
            case 1:
                mapTool = new GossipOverlay();
                break;
            case 2:
                mapTool = new ElevationOverlay();
                break;
            case 3:
                showExaggerationDialog();
                return;
        }

        if (mapTool != null) {
            if (!(mapTool instanceof GossipOverlay)) {
                savedPitch = pitchSeekBar.getProgress();
                animatePitch(savedPitch, 0);
            }

            // Hides the control panel while the tool is shown; onExitMapToolEvent toggles it back.
            togglePanel();

            ViewGroup mapToolContainer = findViewById(R.id.tool_container);
            // The tool gets its container plus the map view and the map, in that order, inside an
            // Object array.
            mapTool.show(mapToolContainer, new Object[]{mapView, mapboxMap});
        }
    }

    /**
     * The pitch in place before a tool other than GossipOverlay flattened the camera;
     * onExitMapToolEvent animates back to it.
     */
    private int savedPitch;

    /**
     * Sets animating around the two setProgress calls so the seek bar listeners send pitch 0 and
     * bearing 0 to the camera; these are not user changes and would otherwise not move the camera.
     */
    private void resetAngles(View v) {
        pitch = bearing = 0;
        animating = true;
        bearingSeekBar.setProgress((int) bearing);
        pitchSeekBar.setProgress((int) pitch);
        animating = false;
    }

    /**
     * Copies the camera center as "lon,lat" with eight decimals under Locale.US, so the decimal
     * separator is always a dot, e.g. 86.90160508,27.97470920.
     */
    private void copyCoordinates(View v) {
        double lon = mapboxMap.getCameraState().getCenter().longitude();
        double lat = mapboxMap.getCameraState().getCenter().latitude();
        String lonStr = String.format(Locale.US, "%.8f", lon);
        String latStr = String.format(Locale.US, "%.8f", lat);
        RulerUtils.copyToClipboard(App.getInstance(), lonStr + "," + latStr);
        ToastHelper.makeText(App.getInstance(), "复制成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the new-marker dialog only when no tool is open or the tool is a GossipOverlay; it
     * returns true in every case, even when nothing is shown.
     */
    private boolean onMapLongClick(Point point) {
        if (mapTool == null || mapTool instanceof GossipOverlay) {
            double lon = point.longitude();
            double lat = point.latitude();
            MarkerEditor.showNewMarkerDialog(this,
                    lon,
                    lat,
                    1001,
                    Map3DTerrainActivity::saveMarker);
        }

        return true;
    }

    /**
     * Completion callback of the marker dialog: returns true once CollectManager takes the marker,
     * and on any exception shows an error toast and returns false.
     */
    private static boolean saveMarker(MapMarker marker) {
        try {
            CollectManager.getInstance().addMarker(marker);
            return true;
        } catch (Exception e) {
            ToastHelper.makeText(App.getInstance(), R.string.icon_error, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        return false;
    }

    /**
     * An open tool consumes the tap and the method returns true; with no tool, the tap toggles the
     * control panel and the method returns false.
     */
    private boolean onMapClick(Point point) {
        if (mapTool != null) {
            mapTool.onMapClick(point);
            return true;
        }

        togglePanel();
        return false;
    }

    /**
     * Handles the detail dialog's action views: the MapMarker comes from the view's tag and the
     * view id chooses edit or share; any other id does nothing.
     */
    private static void onMarkerActionClick(View v) {
        MapMarker marker = (MapMarker) v.getTag();
        int id = v.getId();
        if (id == R.id.dialog_menu_edit) {
            MarkerEditor.showEditMarkerDialog(v.getContext(), marker, Map3DTerrainActivity::postCurrentLocation);
        } else if (id == R.id.dialog_menu_share) {
            CollectManager.getInstance().shareMarker(AppUtils.getActivityFromView(v), marker);
        }
    }

    /**
     * Used as the edit dialog's completion callback; posts CollectManager's current category
     * wrapped in a MapCollectVisibleEvent.
     */
    private static void postCurrentLocation() {
        EventBus.getDefault().post(new MapCollectVisibleEvent(CollectManager.getInstance().getCurrentCategory()));
    }

    /**
     * The first default label is matched by its text and opens its own view. Any other annotation
     * is looked up in markerMap; the other default labels and the search marker have no entry
     * there, so for them the method returns false.
     */
    private boolean onAnnotationClick(PointAnnotation annotation) {
        if ("点我看中国南海".equals(annotation.getTextField())) {
            StringUtils.showSouthChinaSea(this);
            return true;
        }

        MapMarker tag = markerMap.get(annotation.getId());
        if (tag == null)
            return false;

        MarkerDetailDialog.showMarkerDetail(this, tag, Map3DTerrainActivity::onMarkerActionClick);
        return true;
    }

    /**
     * Formatted with the default locale, unlike copyCoordinates, which fixes Locale.US.
     */
    private void updateCoordinateText(Point point) {
        coordinateText.setText(new StringBuilder("经：")
                .append(String.format("%.8f", point.longitude())).append("  纬：").append(String.format("%.8f", point.latitude())));
    }

    /**
     * Run from onStyleLoaded: center changes refresh the coordinate text, while bearing, zoom and
     * pitch changes go to the listener classes that update the seek bars, the zoom field and the
     * open tool. The null it returns is never used.
     */
    private Object registerCameraListeners(CameraAnimationsPlugin cameraPlugin) {
        cameraPlugin.addCameraCenterChangeListener(this::updateCoordinateText);
        cameraPlugin.addCameraBearingChangeListener(new BearingListener(this));
        cameraPlugin.addCameraZoomChangeListener(new ZoomListener(this));
        cameraPlugin.addCameraPitchChangeListener(new PitchListener(this));
        return null;
    }

    /**
     * Registered from onStyleLoaded, so taps and long presses are handled only after the style has
     * loaded.
     */
    private Object registerGestureListeners(GesturesPlugin gesturePlugin) {
        gesturePlugin.addOnMapClickListener(this::onMapClick);
        gesturePlugin.addOnMapLongClickListener(this::onMapLongClick);

        return null;
    }

    /**
     * Starting camera; pitch and bearing then follow the seek bars, and onCreate replaces lon and
     * lat with the intent extras on every launch after the first.
     */
    private double pitch = 74d, bearing = 230d, lon = 86.90160508, lat = 27.9747092;

    /**
     * lonLat, when given, needs at least two values: longitude at index 0 and latitude at index 1.
     * VIP users open the screen directly; others get a VIP-only dialog when AdManager disallows
     * ads, a toast once the single trial is used, or a trial offer that opens the screen and marks
     * the trial as used.
     */
    public static void start4(Activity activity, double[] lonLat) {
        Intent intent = new Intent(activity, Map3DTerrainActivity.class);
        if (lonLat != null) {
            intent.putExtra("lon", lonLat[0]);
            intent.putExtra("lat", lonLat[1]);
        }

        if (UserProxy.getInstance().isVip()) {
            activity.startActivity(intent);
        } else if (!AdManager.isFrequencyAllowed()) {
            LoginUtils.showVipOnlyDialog(activity, "map_3d");
        } else {
            // startTrialAndOpen and startActivityNow set this after opening the screen; once it is
            // true, the trial path ends here.
            boolean userClickedWatchVideo = PrefsUtils.getBoolean2(activity, "key_video_watch_3d_map2", false);
            if (userClickedWatchVideo) {
                ToastHelper.makeText(App.getInstance(), "您已经试看过了，开通VIP后免费观看", Toast.LENGTH_SHORT).show();
                return;
            }

            // One branch shows a dialog with cancel, VIP purchase and trial buttons; the other
            // hands the trial offer to LoginUtils, which calls startActivityNow.
            if (App.getInstance().isHuawei()) {
                MaterialDialog dialog = new MaterialDialog.Builder(activity)
                        .theme(Theme.LIGHT).title("功能试用")
                        .content(Html.fromHtml("此功能仅对VIP用户开放，您可以<font color='#fd9003'>免费试用一次</font>此功能，是否试用？"))
                        .negativeText(R.string.cancel)
                        .neutralText(R.string.icon_vip)
                        .positiveText(R.string.video_watch)
                        .onNeutral((d, a) -> openVipPurchase(activity, d, a))
                        .onPositive((d, a) -> startTrialAndOpen(activity, intent, d, a))
                        .build();

                GradientDrawable gd = new GradientDrawable();
                gd.setCornerRadius(AppUtils.dp2px(activity, 7));
                gd.setColor(Color.WHITE);
                dialog.getWindow().setBackgroundDrawable(gd);
                dialog.show();
            } else {
                LoginUtils.showTrialDialogWithAd(activity, () -> startActivityNow(activity, intent), "map_3d");
            }
        }
    }

    private static void openVipPurchase(Activity activity, MaterialDialog d, DialogAction a) {
        GetMoneyDialog.showDialog(activity, "map_3d");
    }

    /**
     * Opens the screen first, then stores the used-trial flag; startActivityNow does the same for
     * the ad path.
     */
    private static void startTrialAndOpen(Activity activity, Intent destIntent, MaterialDialog d, DialogAction a) {
        activity.startActivity(destIntent);
        PrefsUtils.putBoolean2(activity, "key_video_watch_3d_map2", true);
    }

    private static void startActivityNow(Activity activity, Intent intent) {
        activity.startActivity(intent);
        PrefsUtils.putBoolean2(activity, "key_video_watch_3d_map2", true);
    }

    /**
     * Flips panelHidden, then either makes the panel visible before fading it in, so the fade can
     * be seen, or fades it out and sets it GONE only when the 300 ms fade ends.
     */
    private void togglePanel() {
        panelHidden = !panelHidden;
        if (!panelHidden) {
            panelLayout.setVisibility(View.VISIBLE);
            panelLayout.animate().alpha(1f).setDuration(300).start();
        } else {
            panelLayout.animate().alpha(0).setDuration(300).withEndAction(this::hidePanel).start();
        }
    }

    private void hidePanel() {
        panelLayout.setVisibility(View.GONE);
    }

    /**
     * Package-private so ZoomListener can keep it equal to the camera zoom; the seek bar setCamera
     * calls and flyTo read it.
     */
    double zoom = 12;

    /**
     * The parameter hides the zoom field, so the field is not changed here; ZoomListener updates
     * it as the camera moves.
     */
    private Object easeToZoom(double zoom, CameraAnimationsPlugin plugin) {
        plugin.easeTo(new CameraOptions.Builder()
                .center(mapboxMap.getCameraState().getCenter())
                .zoom(zoom)
                .build(), null);
        return null;
    }

    /**
     * Rounds the current zoom before stepping, so from 12.6 zooming in targets 13 + 1 = 14 and
     * zooming out targets 12, always a whole level.
     */
    private void changeZoom(int num) {
        int mapZoom = (int) Math.round(mapboxMap.getCameraState().getZoom());
        double targetZoom = (double) mapZoom + num;

        mapboxMap.cameraAnimationsPlugin((cameraAnimationsPlugin) -> easeToZoom(targetZoom, cameraAnimationsPlugin));
    }

    /**
     * Three text-only labels with no icon, all inside one try, so a failure skips every label
     * after it. The second gets sort key 5, below the keys from 10 upward that showMarkers gives
     * collected markers.
     */
    public void addDefaultAnnotations() {
        try {
            PointAnnotationOptions pointAnnotationOptions = new PointAnnotationOptions()
                    .withPoint(Point.fromLngLat(114.58968668, 13.48689762))
                    .withTextColor("#FFF")
                    .withTextHaloColor("#000")
                    .withTextHaloWidth(1.0)
                    .withTextHaloBlur(1.0)

                    .withTextSize(10.0)
                    .withTextAnchor(TextAnchor.TOP)

                    .withTextField("点我看中国南海");
            annotationManager.create(pointAnnotationOptions);

            pointAnnotationOptions = new PointAnnotationOptions()
                    .withPoint(Point.fromLngLat(123.4672677, 25.7435334))
                    .withTextColor("#FFF")
                    .withTextHaloColor("#000")
                    .withTextHaloWidth(1.0)
                    .withTextHaloBlur(1.0)

                    .withTextSize(10.0)
                    .withSymbolSortKey(5D)
                    .withTextAnchor(TextAnchor.TOP)

                    .withTextField("中国钓鱼岛");
            annotationManager.create(pointAnnotationOptions);

            pointAnnotationOptions = new PointAnnotationOptions()
                    .withPoint(Point.fromLngLat(124.5578444, 25.9223974))
                    .withTextColor("#FFF")
                    .withTextHaloColor("#000")
                    .withTextHaloWidth(1.0)
                    .withTextHaloBlur(1.0)
                    .withTextSize(10.0)
                    .withTextAnchor(TextAnchor.TOP)

                    .withTextField("中国赤尾屿");
            annotationManager.create(pointAnnotationOptions);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deleting has its own try so the default labels are recreated even when deleteAll throws.
     */
    public void refreshAnnotations() {
        try {
            annotationManager.deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

        addDefaultAnnotations();
    }

    /**
     * Takes latitude first, while flyTo takes longitude first. Sets the zoom field to 15 before
     * flying, since flyTo reads this.zoom, and returns without moving if initMap has not yet
     * created the map.
     */
    public void moveCamera(double lat, double lon) {
        if (mapboxMap == null) {
            return;
        }

        zoom = 15D;
        mapboxMap.cameraAnimationsPlugin((cameraAnimationsPlugin) -> flyTo(lon, lat, cameraAnimationsPlugin));
    }

    private Object flyTo(double lon, double lat, CameraAnimationsPlugin plugin) {
        plugin.flyTo(new CameraOptions.Builder()
                        .center(Point.fromLngLat(lon, lat))
                        .zoom(this.zoom).build(),
                null);
        return null;
    }

    /**
     * Called from onStyleLoaded with the loaded style, because the marker icons must be added to
     * it before any annotation refers to them by key.
     */
    public void initAnnotations(MapView mapView, Style style) {
        AnnotationPlugin annotationPlugin = mapView.getPlugin("MAPBOX_ANNOTATION_PLUGIN_ID");
        annotationManager = (PointAnnotationManager) annotationPlugin.createAnnotationManager(
                AnnotationType.PointAnnotation, null);
        // Set options for the resulting symbol layer.
        annotationManager.addClickListener((OnPointAnnotationClickListener) this::onAnnotationClick);
        annotationManager.setIconAllowOverlap(false); //不允许重叠
        annotationManager.setIconIgnorePlacement(false); //不忽略排序
        annotationManager.setTextIgnorePlacement(false); //不忽略排序
        annotationManager.setTextAllowOverlap(false);

        // icons to show the markers
        Set<Map.Entry<Integer, Integer>> entries = MapMarker.getAllMark().entrySet();
        for (Map.Entry<Integer, Integer> entry : entries) {
            style.addImage(MapMarker.getMarkKeyByColorType(entry.getKey()),
                    BitmapFactory.decodeResource(App.getInstance().getResources(), entry.getValue()));
        }

        addDefaultAnnotations();
    }

    /**
     * The toast appears only when permission is already held; only the 1500 ms check below stops a
     * repeated request.
     */
    public void requestLocation() {
        if (LocationHelper.hasLocationPermission()) {
            ToastHelper.makeText(App.getInstance(), "请稍后", Toast.LENGTH_SHORT).show();
        }
        try {
            if (System.currentTimeMillis() - lastClickTime < 1500)
                return;
            // The timestamp is updated only after the check passes, so taps within 1500 ms of the
            // last accepted one are dropped.
            lastClickTime = System.currentTimeMillis();
            LocationHelper helper = LocationHelper.getInstance();
            helper.checkPermissionWithDialog(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only the five buttons wired to this listener in initViews arrive here; the reset, tool and
     * coordinate views have their own listeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;

            case R.id.btn_location:
                requestLocation();
                break;
            case R.id.btn_search:
                SearchActivity.start(this, 6);
                break;

            case R.id.btn_zoom_in:
                changeZoom(1);
                break;
            case R.id.btn_zoom_out:
                changeZoom(-1);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        AdManager.preloadIfAllowed(AdManager.getRewardVideoPlacement());
        setContentView(R.layout.activity_map_3d_terrain);
        SafeAnalytics.onEvent("e_map_3d_show");
        // On the first launch the flag is false, so the field defaults are kept and the flag is
        // stored; on later launches the intent's lon and lat are used, falling back to the current
        // fields, with a flat camera at zoom 14.
        boolean isFirstOpen = PrefsUtils.getBoolean2(this, "key_first_open_3d_map", false);
        if (isFirstOpen) {
            lon = getIntent().getDoubleExtra("lon", lon);
            lat = getIntent().getDoubleExtra("lat", lat);
            pitch = bearing = 0d;
            zoom = 14d;
        } else {
            PrefsUtils.putBoolean2(this, "key_first_open_3d_map", true);
        }
        // initMap comes first because it creates mapboxMap, which the listeners attached by
        // initViews call.
        initMap();
        initViews();
    }

    /**
     * A failing mapView.onDestroy is caught, so unregistering from EventBus still happens.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            mapView.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

        EventBus.getDefault().unregister(this);
    }

    /**
     * Closes the open tool: restores the saved pitch for tools that flattened the camera, clears
     * mapTool and toggles the panel back; does nothing when no tool is open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExitMapToolEvent(PanelClosedEvent event) {
        if (mapTool != null) {
            if (!(mapTool instanceof GossipOverlay)) {
                animatePitch(pitchSeekBar.getProgress(), savedPitch);
            }
            mapTool = null;
            togglePanel();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishLocationEvent(FinishLocationEvent event) {
        try {
            LocationHelper helper = LocationHelper.getInstance();
            LocationInfo myLocation = helper.getLocation();
            // If getLocation yields null, the exception is caught and the location puck stays
            // off.
            moveCamera(myLocation.getLatitude(), myLocation.getLongitude());
            // Reached only if moving the camera did not throw, so the location puck is turned on
            // only after a location was found.
            LocationComponentPlugin locationPlugin = mapView.getPlugin("MAPBOX_LOCATION_COMPONENT_PLUGIN_ID");
            locationPlugin.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoLocationEvent(SearchLocationItem locationItem) {
        try {
            moveCamera(locationItem.latitude, locationItem.longitude);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves to the result and, when it carries a searchResult, replaces the single destination
     * marker with one labelled with that result's title.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoLocationForLonLatEvent(SearchLocationResult result) {
        try {
            moveCamera(result.latitude, result.longitude);

            if (result.searchResult != null) {
                if (destinationMarker != null) {
                    annotationManager.delete(destinationMarker);
                }

                destinationMarker = annotationManager.create(new PointAnnotationOptions()
                        .withPoint(Point.fromLngLat(result.longitude, result.latitude))
                        .withIconImage(MapMarker.getMarkKeyByColorType(9006))

                        .withTextAnchor(TextAnchor.TOP)
                        .withTextColor("#FFF")
                        .withTextHaloColor("#000")
                        .withTextHaloWidth(1.0)
                        .withTextHaloBlur(1.0)

                        .withTextSize(13.0)
                        .withTextField(result.searchResult.getTitle())
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * While a tool is open, every key, including back, goes to it and its return value is final;
     * the activity's own key handling is skipped.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mapTool != null) {
            return mapTool.onKey(keyCode, event);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLowMemory() {
        try {
            mapView.onLowMemory();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Results within 1000 ms of the previous one are ignored. Only the first grant result is
     * checked; an empty array throws and is caught.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (System.currentTimeMillis() - lastPermissionTime < 1000) {
            return;
        }

        lastPermissionTime = System.currentTimeMillis();
        try {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                LocationHelper helper = LocationHelper.getInstance();
                helper.requestLocation();
            } else {
                ToastHelper.makeText(App.getInstance(), "您拒绝了授权，请前往系统设置里授权", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each event replaces all collected markers on the map.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowCollectMarkerEvent(MapMarkerListHolder holder) {
        showMarkers(holder.markers);
    }

    /**
     * Passes the lifecycle to the MapView, as onStop, onLowMemory and onDestroy also do; failures
     * are only logged.
     */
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


    /**
     * From here on, style and annotationManager are usable.
     */
    @Override
    public void onStyleLoaded(Style style) {
        this.style = style;
        // Map labels use the language chosen in the map settings.
        StyleInterfaceExtensionKt.localizeLabels(style, MapSettingsFragment.getLanguage());
        initAnnotations(mapView, this.style);

        CollectManager.getInstance().setCurrentCategory(PrefsUtils.getString3(App.getInstance(), "key_cur_visible_category", "都不显示"));
        // Listeners are registered only after the annotations exist, since taps look up
        // annotations and markerMap.
        mapboxMap.gesturesPlugin(this::registerGestureListeners);
        mapboxMap.cameraAnimationsPlugin(this::registerCameraListeners);

        final boolean isRotateEnabled = MapSettingsFragment.isRotateEnabled();

        CompassPlugin compass = mapView.getPlugin("MAPBOX_COMPASS_PLUGIN_ID");
        compass.setEnabled(isRotateEnabled);
        compass.setPosition(Gravity.TOP | Gravity.RIGHT);
        compass.setMarginTop((int) App.getInstance().getResources().getDimension(R.dimen.dp_185));
        compass.setMarginRight((int) App.getInstance().getResources().getDimension(R.dimen.dp_15));
        // With rotation off, the compass click action runs once and rotate gestures are turned off
        // below, replacing the setting made in initMap.
        if (!isRotateEnabled)
            compass.onCompassClicked();
        GesturesPlugin gesturesPlugin = mapView.getPlugin("MAPBOX_GESTURES_PLUGIN_ID");
        gesturesPlugin.setRotateEnabled(isRotateEnabled);
    }

    /**
     * Resets the map to the default labels, which also removes the search marker, then adds one
     * annotation per marker. Coordinate types 1002 and 1003 are converted to WGS84 with the
     * matching CoordinateConverter method; other types are used as stored. Sort keys rise by one
     * from 10, so the third marker gets 12.
     */
    public void showMarkers(List<MapMarker> markers) {
        refreshAnnotations();
        markerMap.clear();

        double sortKey = 10D;
        for (MapMarker marker : markers) {
            try {
                double lon = marker.getLongitude();
                double lat = marker.getLatitude();
                switch (marker.getCoordinateType()) {
                    case 1002:
                        double[] wgs84 = CoordinateConverter.gcj02ToWgs84(lon, lat);
                        lon = wgs84[0];
                        lat = wgs84[1];
                        break;
                    case 1003:
                        double[] wgs842 = CoordinateConverter.bd09ToWgs84(lon, lat);
                        lon = wgs842[0];
                        lat = wgs842[1];
                        break;
                }
                PointAnnotationOptions pointAnnotationOptions = new PointAnnotationOptions()
                        .withPoint(Point.fromLngLat(lon, lat))
                        .withIconImage(MapMarker.getMarkKeyByColorType(marker.getColorType()))
                        .withTextAnchor(TextAnchor.TOP)
                        .withTextColor("#FFF")
                        .withTextHaloColor("#000")
                        .withTextHaloWidth(1.0)
                        .withTextHaloBlur(1.0)
                        .withTextSize(13.0)
                        .withSymbolSortKey(sortKey++)
                        .withTextField(marker.getTitle());

                PointAnnotation annotation = annotationManager.create(pointAnnotationOptions);
                markerMap.put(annotation.getId(), marker);
            } catch (Exception e) {
                // A marker that fails is skipped without a markerMap entry, and the loop goes on
                // with the next one.
                e.printStackTrace();
            }
        }
    }

    /**
     * The seek bar starts at the stored exaggeration; autoDismiss is off, so only the custom
     * cancel and confirm views close the dialog.
     */
    private void showExaggerationDialog() {
        ViewGroup dialogView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.dialog_exaggeration, null);
        DiscreteSeekBar seekBar = dialogView.findViewById(R.id.exaggeration_progress);
        long exaggerate = PrefsUtils.getLong2(App.getInstance(), "key_3d_exaggerate", 1L);
        seekBar.setProgress((int) exaggerate);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.theme(Theme.LIGHT);
        builder.titleColor(Color.BLACK);

        builder.title("山脉夸张倍数");
        builder.customView(dialogView, false);
        builder.autoDismiss(false);
        builder.backgroundColor(Color.WHITE);

        MaterialDialog dialog = builder.build();
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(AppUtils.dp2px(this, 6));
        gd.setColor(Color.WHITE);
        dialog.getWindow().setBackgroundDrawable(gd);

        dialogView.findViewById(R.id.tvCancel).setOnClickListener(v -> dismissDialog(dialog, v));
        dialogView.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the new value and finishes the activity, since the terrain exaggeration is
                // read only when buildStyleExtension runs at startup.
                PrefsUtils.putLong2(App.getInstance(), "key_3d_exaggerate", seekBar.getProgress());
                ToastHelper.makeText(App.getInstance(), "已修改，请重进本界面", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                finish();
            }
        });

        dialog.show();
    }

    private static void dismissDialog(MaterialDialog dialog, View v) {
        dialog.dismiss();
    }
}
