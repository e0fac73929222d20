/*
 * Runs the map side of a trace video: places picked on the map are kept in one list, saved as JSON
 * in preferences and drawn as markers joined by a line. onClick routes the confirm, actor, record
 * and clear buttons. Recording is requested from Android by requestRecording; the activity later
 * calls startPlayback, and when the animation ends on its own two EventBus events are posted. The
 * activity must forward its lifecycle calls, because the MapView depends on them.
 */
package com.dramenix.dragonmap.ui.discover.trace;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.data.event.RecordFinishEvent;
import com.dramenix.dragonmap.data.event.RecordScreenActionEvent;
import com.dramenix.dragonmap.model.trace.TraceActor;
import com.dramenix.dragonmap.model.trace.TraceItem;
import com.dramenix.dragonmap.ui.discover.trace.dialog.TraceActorAdapter;
import com.dramenix.dragonmap.ui.discover.trace.pick.PlacePickBottomView;
import com.dramenix.dragonmap.util.base.GsonUtil;
import com.dramenix.dragonmap.util.base.PrefsUtils;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.map.ToastHelper;

/**
 * The map logic of the trace video screen. The user taps places on the map (each is confirmed in
 * the bottom panel), picks the actor that travels between them, and records: once the recorder
 * is ready the actor moves from place to place while the camera follows it, and at the end the
 * recording stops and the screen offers to save the video. The places are kept between visits.
 */
public class TraceMapPresenter implements BaiduMap.OnMapClickListener, View.OnClickListener {
    /**
     * Preference key under which the place list is stored as JSON.
     */
    private static final String KEY_TRACE_ITEMS = "key_trace_items";
    /** Travel time between two places, in milliseconds. */
    private static final long LEG_DURATION = 2000;

    private final TraceMapActivity activity;
    private final MapView mapView;
    private final BaiduMap baiduMap;
    private final View controls;
    private final PlacePickBottomView pickView;
    private final TextView countText;
    /**
     * The single place list: it is loaded once, changed in place, saved after each change and
     * returned as-is by getItems.
     */
    private final List<TraceItem> items;
    /**
     * The last tapped point or POI; a confirm adds it and then clears it.
     */
    private LatLng pickedPoint;
    private ValueAnimator playback;
    /**
     * Tells onAnimationEnd whether the end came from stopPlayback, because the end callback also
     * runs after a cancel.
     */
    private boolean playbackCancelled;

    public TraceMapPresenter(TraceMapActivity activity, ViewGroup container, Bundle savedState) {
        this.activity = activity;
        // The layout is attached to the container at once, and the views below are looked up from
        // the returned view.
        View root = LayoutInflater.from(activity).inflate(R.layout.view_trace_map, container, true);
        mapView = root.findViewById(R.id.trace_map);
        baiduMap = mapView.getMap();
        baiduMap.setOnMapClickListener(this);
        controls = root.findViewById(R.id.trace_controls);
        pickView = root.findViewById(R.id.place_pick);
        pickView.findViewById(R.id.confirm_button).setOnClickListener(this);
        countText = root.findViewById(R.id.trace_count);
        root.findViewById(R.id.trace_actor_button).setOnClickListener(this);
        root.findViewById(R.id.trace_record_button).setOnClickListener(this);
        root.findViewById(R.id.trace_clear_button).setOnClickListener(this);
        items = loadItems();
        showItems();
    }

    private static List<TraceItem> loadItems() {
        List<TraceItem> list = null;
        try {
            // A missing or unreadable stored value, or any parse exception, leads to an empty
            // mutable list.
            list = GsonUtil.fromJson(PrefsUtils.getString3(App.getInstance(), KEY_TRACE_ITEMS, null),
                    new TypeToken<List<TraceItem>>() {
                    }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list == null ? new ArrayList<>() : list;
    }

    private void saveItems() {
        PrefsUtils.putString2(App.getInstance(), KEY_TRACE_ITEMS, GsonUtil.toJson(items));
    }

    /** Draws the places and the line through them, and tells how many there are. */
    private void showItems() {
        // Clearing removes every overlay, including a playback actor marker, before all places are
        // drawn again.
        baiduMap.clear();
        List<LatLng> points = new ArrayList<>();
        for (TraceItem item : items) {
            LatLng point = new LatLng(item.getLatitude(), item.getLongitude());
            points.add(point);
            baiduMap.addOverlay(new MarkerOptions().position(point).title(item.getDesc())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker)));
        }
        // A line needs at least two points; a single place shows only its marker.
        if (points.size() >= 2) {
            baiduMap.addOverlay(new PolylineOptions().points(points).width(8).color(Color.parseColor("#FFFD9003")));
        }
        countText.setText(activity.getString(R.string.trace_place_count, items.size()));
    }

    public List<TraceItem> getItems() {
        return items;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Map taps are ignored while recording, so the picked point cannot change during the
        // video.
        if (activity.isRecording()) {
            return;
        }
        pickedPoint = latLng;
        // Latitude comes first, to four decimals; the same text later becomes the place's
        // description.
        pickView.setTitle(String.format(Locale.CHINA, "%.4f, %.4f", latLng.latitude, latLng.longitude));
    }

    @Override
    public void onMapPoiClick(MapPoi mapPoi) {
        if (activity.isRecording()) {
            return;
        }
        pickedPoint = mapPoi.getPosition();
        pickView.setTitle(mapPoi.getName());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.confirm_button) {
            addPickedPlace();
        } else if (id == R.id.trace_actor_button) {
            chooseActor();
        } else if (id == R.id.trace_record_button) {
            requestRecording();
        } else if (id == R.id.trace_clear_button) {
            // Clear removes every place from memory and storage, then redraws the now empty map.
            items.clear();
            saveItems();
            showItems();
        }
    }

    private void addPickedPlace() {
        // A confirm with no picked point does nothing.
        if (pickedPoint == null) {
            return;
        }
        // TraceItem is read from JSON (it has no setters for its place), so a new one is too.
        Map<String, Object> fields = new HashMap<>();
        long now = System.currentTimeMillis();
        // The id is the current time in milliseconds as text, and the same value serves as
        // createTime.
        fields.put("id", String.valueOf(now));
        fields.put("latitude", pickedPoint.latitude);
        fields.put("longitude", pickedPoint.longitude);
        fields.put("createTime", now);
        // A new place takes the first place's actor, so the whole trace keeps one actor; the first
        // place gets the default one.
        fields.put("actorId", items.isEmpty() ? TraceActor.getDefaultActorId() : items.get(0).getActorId());
        TraceItem item = GsonUtil.fromJson(GsonUtil.toJson(fields), TraceItem.class);
        // The description is the panel title at confirm time: the coordinates or the POI name.
        item.setDesc(((TextView) pickView.findViewById(R.id.title)).getText().toString());
        items.add(item);
        pickedPoint = null;
        saveItems();
        showItems();
        // The panel is toggled after the place is stored.
        pickView.toggle();
    }

    /** The actor of the whole trace; it starts at the first place's actor. */
    private void chooseActor() {
        List<TraceActor> actors = new ArrayList<>();
        // Two actors are offered, each built from its id.
        for (String actorId : new String[]{TraceActor.ID_TAXI, TraceActor.ID_PC}) {
            actors.add(new TraceActor(actorId));
        }
        // With no places yet, an empty TraceItem parsed from "{}" is handed to the adapter as the
        // current item.
        TraceItem current = items.isEmpty() ? GsonUtil.fromJson("{}", TraceItem.class) : items.get(0);
        TraceActorAdapter adapter = new TraceActorAdapter(current, actors);
        RecyclerView list = new RecyclerView(activity);
        // One row, with one column per actor.
        list.setLayoutManager(new GridLayoutManager(activity, actors.size()));
        list.setAdapter(adapter);
        new MaterialDialog.Builder(activity)
                .title("选择留念大使")
                .customView(list, false)
                .positiveText(R.string.confirm)
                .onPositive((dialog, which) -> {
                    // The choice is written to every place; with no places there is nothing to
                    // write, so the choice is not kept.
                    for (TraceItem item : items) {
                        item.setActorId(adapter.getSelectedActor().getId());
                    }
                    saveItems();
                })
                .show();
    }

    /** Asks Android for the screen capture; the activity starts the recorder with the answer. */
    private void requestRecording() {
        // Recording needs at least two places, the same minimum startPlayback requires.
        if (items.size() < 2) {
            ToastHelper.makeText(activity, "请至少选择两个地点", Toast.LENGTH_SHORT).show();
            return;
        }
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // The capture intent is started with request code 1221, and the answer goes back to the
        // activity.
        activity.startActivityForResult(manager.createScreenCaptureIntent(), 1221);
    }

    public void setControlsVisible(boolean visible) {
        controls.setVisibility(visible ? View.VISIBLE : View.GONE);
        pickView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Moves the actor along the places, the camera following it. When it arrives, the recorder is
     * told to stop and the recording is finished.
     */
    public void startPlayback() {
        if (items.size() < 2) {
            return;
        }
        // Any running animation is stopped first, marked as cancelled so it posts no events.
        stopPlayback();
        final TraceActor actor = new TraceActor(items.get(0).getActorId());
        // The actor marker is separate from the place markers and starts on the first place.
        final Marker actorMarker = (Marker) baiduMap.addOverlay(new MarkerOptions()
                .position(new LatLng(items.get(0).getLatitude(), items.get(0).getLongitude()))
                .icon(BitmapDescriptorFactory.fromResource(actor.getImageResId())));
        playbackCancelled = false;
        // The value runs from 0 to n-1; its whole part is the leg and the rest is progress on that
        // leg. For 3 places the run lasts 4000 ms, and a value of 1.5 puts the actor halfway
        // between places 1 and 2.
        playback = ValueAnimator.ofFloat(0, items.size() - 1);
        playback.setDuration(LEG_DURATION * (items.size() - 1));
        playback.setInterpolator(new LinearInterpolator());
        playback.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            // At the final value n-1, the clamp keeps the leg at n-2 with a fraction of 1, so the
            // actor lands exactly on the last place.
            int leg = Math.min((int) value, items.size() - 2);
            float fraction = value - leg;
            TraceItem from = items.get(leg);
            TraceItem to = items.get(leg + 1);
            // Linear interpolation in latitude and longitude, not along a great circle.
            LatLng point = new LatLng(from.getLatitude() + (to.getLatitude() - from.getLatitude()) * fraction,
                    from.getLongitude() + (to.getLongitude() - from.getLongitude()) * fraction);
            actorMarker.setPosition(point);
            // The camera is centred on the actor on every frame.
            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
        });
        playback.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The actor marker is removed whether the run finished or was cancelled.
                actorMarker.remove();
                if (!playbackCancelled) {
                    // Only a natural end posts action 3 and the finish event.
                    EventBus.getDefault().post(new RecordScreenActionEvent(3));
                    EventBus.getDefault().post(new RecordFinishEvent());
                }
            }
        });
        playback.start();
    }

    public void stopPlayback() {
        if (playback != null) {
            // The flag is set before cancel, because cancel triggers onAnimationEnd right away.
            playbackCancelled = true;
            playback.cancel();
            playback = null;
        }
    }

    /** Back first closes the place panel. */
    public boolean handleBackPressed() {
        // Returns true when Back was used to close the panel, so the activity should not go back
        // too.
        if (pickView.isExpanded()) {
            pickView.toggle();
            return true;
        }
        return false;
    }

    public void onStart() {
    }

    public void onResume() {
        // MapView needs these lifecycle calls forwarded from the activity.
        mapView.onResume();
    }

    public void onPause() {
        mapView.onPause();
    }

    public void onStop() {
    }

    public void onDestroy() {
        // Playback stops before the map is destroyed, and is flagged as cancelled so no recording
        // events follow.
        stopPlayback();
        mapView.onDestroy();
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
