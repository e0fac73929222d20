/*
 * Hosts an AMap map inside a container view, building it lazily when shown and destroying it when
 * hidden, and draws app markers on it as a text label plus an icon each. attach must run first: it
 * registers with the default EventBus and finds the container, overlay and control views that
 * setMapVisible and initMap use. showMarkers keeps its last list, so a map rebuilt by initMap
 * redraws the same markers. A table from AMap marker id to MapMarker lets marker taps find the app
 * object. EventBus handlers apply setting changes only while a map exists, and lifecycle callbacks
 * forward pause, resume, destroy and state saving to the current MapView.
 */
package com.dramenix.dragonmap.ui.home.source;

import markers.MapDialogs;
import markers.MarkerPopup;
import markers.MarkerRepository;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import events.BdStyleEvent;
import events.BdTrafficEvent;
import events.GdMapLabelEvent;
import events.LocationFinishEvent;
import events.MapClickEvent;
import events.MapRotateEvent;
import events.MarkerListEvent;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.TextOptions;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.online.MapMarker;
import com.dramenix.dragonmap.ui.home.map.MapSettingsFragment;

import utils.ViewUtils;

import toast.SafeToast;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import area.Selection;
import location.LocationInfo;
import service.LocationService;

/**
 * Most methods that touch aMap check it for null first; moveCamera and zoom reach the map through
 * mapView directly, so they need the map to be visible.
 */
public class GDViewManager implements IViewManager {

    private Activity activity;
    private ViewGroup mapContainer;
    private MapView mapView;
    private Bundle savedState;
    private AMap aMap;
    /**
     * Keyed by the id that addMarker returns; rebuilt on each showMarkers call and read by the
     * marker click listener.
     */
    private Map<String, MapMarker> markers = new HashMap<>();
    /**
     * Kept even while no map exists, so initMap can replay it.
     */
    private List<MapMarker> lastMarkers;
    /**
     * Decoded icons per color type, kept across showMarkers calls and map rebuilds, so each
     * color's resource is decoded once.
     */
    private Map<Integer, Bitmap> bitmapCache = new HashMap<>();
    private ViewGroup overlayView;
    private ViewGroup controlView;
    private boolean visible;

    /**
     * Returns early when a MapView already exists, so repeated setMapVisible(true) calls reuse the
     * same map.
     */
    private void initMap() {
        if (this.mapView != null)
            return;

        this.mapView = new MapView(this.activity);
        // onCreate gets the bundle stored by attach before the view is added or used.
        this.mapView.onCreate(this.savedState);
        // -1 is MATCH_PARENT, so the map fills the container in both directions.
        this.mapContainer.addView(this.mapView, new ViewGroup.LayoutParams(-1, -1));
        aMap = mapView.getMap();
        aMap.showIndoorMap(true);
        aMap.showMapText(MapSettingsFragment.isShowMapText());
        aMap.setMapType(MapSettingsFragment.getMapType());
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.addOnMapClickListener(latLng -> postMapClick(latLng));
        aMap.getUiSettings().setRotateGesturesEnabled(MapSettingsFragment.isRotateEnabled());
        aMap.getUiSettings().setScaleControlsEnabled(true);
        aMap.getUiSettings().setCompassEnabled(true);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // Shows the location dot with rotation, but does not recenter the camera on each fix.
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);
        aMap.addOnMapLongClickListener(new AMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                // Opens the location dialog for the pressed point, passing longitude before
                // latitude; its callback deletes a marker.
                MapDialogs.showLocationDialog(activity, latLng.longitude, latLng.latitude,
                        1002, marker -> deleteMarker(marker));
            }

            // If the repository throws, shows a toast, logs the trace and returns false; otherwise
            // returns true.
            private static boolean deleteMarker(MapMarker marker) {
                try {
                    MarkerRepository.getInstance().deleteMarker(marker);
                    return true;
                } catch (Exception e) {
                    SafeToast.makeText(App.getInstance(), R.string.delete_failed, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                    return false;
                }
            }
        });

        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Text labels are not in this table, so only icon markers open a popup.
                MapMarker mapMarker = markers.get(marker.getId());
                if (mapMarker != null) {
                    MarkerPopup.show(activity, mapMarker, view -> {
                        handleMarkerAction(view);
                    });
                }
                // Returning true consumes the tap even when no MapMarker was found.
                return true;
            }

            private static void handleMarkerAction(View view) {
                // The popup's item view carries the MapMarker as its tag, and its view id picks
                // the action.
                MapMarker mapMarker = (MapMarker) view.getTag();
                if (view.getId() == R.id.item_edit_marker) {
                    MapDialogs.showEditDialog(view.getContext(), mapMarker, () -> refreshMarkers());
                } else if (view.getId() == R.id.item_navigate) {
                    MarkerRepository.getInstance().navigate(ViewUtils.getActivity(view), mapMarker);
                }
            }

            private static void refreshMarkers() {
                // Posts the repository's whole current list, not just the edited marker.
                EventBus.getDefault().post(new MarkerListEvent(MarkerRepository.getInstance().getMarkers()));
            }
        });
        // Replays markers that arrived while no map existed, or before a hide destroyed the
        // previous map.
        if (lastMarkers != null)
            showMarkers(lastMarkers);
    }

    @Override
    public void setMapVisible(boolean show) {
        // true builds or reuses the map and resumes it; false destroys it fully, so the next show
        // builds a new one.
        this.visible = show;
        if (show) {
            this.initMap();
            if (this.mapView != null) {
                this.mapView.onResume();
            }
            // Hiding restores neither the overlay nor the control view; it only hides the
            // container.
            overlayView.setVisibility(View.GONE);
            controlView.setVisibility(View.VISIBLE);
            this.mapContainer.setVisibility(View.VISIBLE);
        } else {
            // Setting mapView and aMap to null makes showMarkers and the event handlers skip work
            // until the next show.
            this.mapContainer.removeAllViews();
            if (this.mapView != null) {
                this.mapView.onPause();
                this.mapView.onDestroy();
                this.mapView = null;
                this.aMap = null;
            }
            this.mapContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void showMarkers(List<MapMarker> markers) {
        // Stored before the null check so that a later initMap can draw this list.
        this.lastMarkers = markers;
        if (aMap == null)
            return;
        // clear removes every overlay, labels included, so each call redraws from scratch; the id
        // table is cleared to match.
        aMap.clear();
        this.markers.clear();
        int textBackgroundColor = Color.parseColor("#88000000");
        // One converter serves the whole loop, and from and coord are set again before each
        // convert.
        CoordinateConverter converter = new CoordinateConverter(App.getInstance());

        for (MapMarker marker : markers) {
            LatLng latLng = new LatLng(marker.getLatitude(), marker.getLongitude());
            int coordinateType = marker.getCoordinateType();
            // Type 1001 is converted from GPS input and type 1003 from Baidu input.
            if (coordinateType == 1001) {
                converter.from(CoordinateConverter.CoordType.GPS);
                converter.coord(latLng);
                latLng = converter.convert();
            } else if (coordinateType == 1003) {
                converter.from(CoordinateConverter.CoordType.BAIDU);
                converter.coord(latLng);
                latLng = converter.convert();
            } // 默认不用处理作为GCJ02

            // The title is a separate text overlay at the same point, not part of the marker.
            aMap.addText(new TextOptions()
                    .text(marker.getTitle())
                    .position(latLng)
                    .backgroundColor(textBackgroundColor)
                    .fontColor(Color.WHITE)
                    .fontSize(40));

            // Example: ten markers in two colors decode two bitmaps; getAllMark maps a color type
            // to a drawable resource id.
            Bitmap bitmap = bitmapCache.get(marker.getColorType());
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(App.getInstance().getResources(),
                        MapMarker.getAllMark().get(marker.getColorType()));
                bitmapCache.put(marker.getColorType(), bitmap);
            }
            com.amap.api.maps.model.Marker mapMarker = aMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .anchor(0.5f, 0.65f)
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
            // The id links a later tap back to this MapMarker.
            this.markers.put(mapMarker.getId(), marker);
        }
    }

    /**
     * Rereads the map type from settings rather than from the event, and does nothing while aMap
     * is null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBdStyleChangedEvent(BdStyleEvent e) {
        if (aMap != null) {
            aMap.setMapType(MapSettingsFragment.getMapType());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBdMapTrafficChangedEvent(BdTrafficEvent e) {
        if (aMap != null) {
            // Unlike the style handler, takes the traffic flag from the event itself.
            aMap.setTrafficEnabled(e.enabled);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishLocationEvent(LocationFinishEvent e) {
        // Any exception from reading the location or moving the camera is logged, and no camera
        // move happens.
        try {
            LocationInfo locationInfo = LocationService.getInstance().getLastLocation();
            // Passes true so the stored location is converted from Baidu coordinates first.
            this.moveCamera(locationInfo.getLatitude(), locationInfo.getLongitude(), true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGdMapLWChangedEvent(GdMapLabelEvent e) {
        if (aMap != null) {
            aMap.showMapText(e.enabled);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMapRotateChangedEvent(MapRotateEvent e) {
        if (aMap != null) {
            boolean settings = MapSettingsFragment.isRotateEnabled();
            aMap.getUiSettings().setRotateGesturesEnabled(settings);
        }
    }

    public void attach(Activity activity, ViewGroup rootLayout, Bundle savedState) {
        // Events that arrive before initMap find aMap null and are ignored.
        EventBus.getDefault().register(this);
        this.activity = activity;
        this.savedState = savedState;
        // The container is found under rootLayout, while the overlay and controls are found
        // through the activity.
        this.mapContainer = rootLayout.findViewById(R.id.gm_map_container);
        overlayView = activity.findViewById(R.id.image_overlay);
        controlView = activity.findViewById(R.id.layout_control);
    }

    @Override
    public void moveCamera(double latitude, double longitude, boolean shouldConvert) {
        LatLng latLng = new LatLng(latitude, longitude);
        // With shouldConvert the input is treated as Baidu coordinates; otherwise it is used as
        // given.
        if (shouldConvert) {
            CoordinateConverter converter = new CoordinateConverter(App.getInstance());
            converter.from(CoordinateConverter.CoordType.BAIDU);
            converter.coord(latLng);
            latLng = converter.convert();
        }
        // Always zooms to level 18 at the target.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 18);
        mapView.getMap().animateCamera(cameraUpdate);
    }

    @Override
    public void zoom(int distance) {
        // Only the sign matters: distance 5 zooms in one level, while 0 or -3 zooms out one level.
        if (distance > 0) {
            CameraUpdate update = CameraUpdateFactory.zoomIn();
            mapView.getMap().animateCamera(update);
        } else {
            CameraUpdate update = CameraUpdateFactory.zoomOut();
            mapView.getMap().animateCamera(update);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // Destroys any live map, then unregisters, matching the register call in attach.
        if (this.mapView != null)
            this.mapView.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public Selection getSelection() {
        return null;
    }

    @Override
    public void onPointSelected(double latitude, double longitude, Object source) {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        // Forwards only when a map exists, since a hidden map has already been paused and
        // destroyed.
        if (this.mapView != null)
            this.mapView.onPause();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        // Resumes only a map that setMapVisible(true) has built.
        if (this.mapView != null)
            this.mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Writes nothing to the bundle while the map is hidden.
        if (this.mapView != null)
            this.mapView.onSaveInstanceState(bundle);
    }

    private static void postMapClick(LatLng gcj02) {
        // Posts a MapClickEvent carrying the constant 1 for each tap.
        EventBus.getDefault().post(new MapClickEvent(1));
    }
}
