/*
 * Map overlay that draws a chosen image over the map, with a line view and seek bars for stroke
 * thickness, image opacity, image size, camera pitch and camera bearing. The pitch, bearing and
 * zoom fields are shared by the two camera seek bars, so each one builds a full CameraOptions
 * around the current centre. Camera callbacks from the map move the seek bars back. The view
 * registers on EventBus in show and unregisters in hide. While registered it swaps the image
 * whenever a GossipImageHolder event is posted. Tapping the map fades the controls in or out; the
 * exit button or any key closes the overlay.
 */
package app.overlay;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.event.GossipImageHolder;
import app.event.PanelClosedEvent;
import app.map.SafeAnalytics;
import app.support.AppUtils;

import com.bumptech.glide.Glide;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.gossip.GossipImage;
import com.dramenix.dragonmap.ui.home.source.tool.gossip.GossipLineView;
import com.dramenix.dragonmap.ui.home.source.tool.gossip.GossipSwitchActivity;
import com.mapbox.geojson.Point;
import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.MapView;
import com.mapbox.maps.MapboxMap;
import com.mapbox.maps.plugin.compass.CompassPlugin;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.widget.SeekBarListener;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import gossip.GossipManager;

public class GossipOverlay extends OverlayPanel implements View.OnClickListener {
    private Activity activity;
    private ViewGroup container;
    private MapView mapView;
    private ViewGroup panel;
    private ImageView imageView;

    private DiscreteSeekBar pitchSeekBar;
    private DiscreteSeekBar bearingSeekBar;

    private boolean panelVisible;
    /**
     * True only while resetCamera moves the seek bars, so their listeners move the camera even
     * though fromUser is false.
     */
    private boolean resetting;

    // init
    private double pitch = 74;
    /**
     * These starting camera values are overwritten from the map's camera state in show before any
     * listener reads them.
     */
    private double bearing = 230;
    private double zoom = 12;

    /**
     * Sets opacity and size to 100, which gives alpha 1.0 and scale 1.0, and pitch and bearing to
     * 0. The camera is then pointed at the current centre with pitch 0, bearing 0 and the last
     * known zoom.
     */
    private void resetCamera(DiscreteSeekBar opacitySeekBar, DiscreteSeekBar sizeSeekBar, CompassPlugin compass, View view) {
        pitch = 0;
        bearing = 0;
        // Must be set before the setProgress calls below and cleared after them; otherwise the
        // listeners would treat the changes as not coming from the user and leave the camera where
        // it is.
        resetting = true;

        opacitySeekBar.setProgress(100);
        sizeSeekBar.setProgress(100);
        pitchSeekBar.setProgress((int) pitch);
        bearingSeekBar.setProgress((int) bearing);

        compass.onCompassClicked();
        resetting = false;
    }

    private void hide() {
        container.removeAllViews();
        container.setVisibility(View.GONE);
        EventBus.getDefault().post(new PanelClosedEvent());
        // Unregistering here matches the register call in show; showing again without hiding first
        // would register the same instance twice.
        EventBus.getDefault().unregister(this);
    }

    private void setPanelVisible(boolean visible) {
        if (visible == panelVisible) {
            return;
        }

        if (visible) {
            panel.setAlpha(0);
            panel.setVisibility(View.VISIBLE);
            panel.animate()
                    .alpha(1)
                    .setDuration(300)
                    .start();
        } else {
            panel.animate()
                    .alpha(0)
                    .setDuration(300)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            panel.setVisibility(View.GONE);
                        }
                    })
                    .start();
        }

        panelVisible = visible;
    }

    @Override
    public void onBearingChanged(double bearing) {
        // A programmatic setProgress reaches the listener with fromUser false, so following the
        // camera does not send a new camera update back to the map.
        bearingSeekBar.setProgress((int) Math.round(bearing));
        // Rotates the image against the map's bearing: a bearing of 90 gives a rotation of 270.
        imageView.setRotation(360f - (float) bearing);
    }

    @Override
    public void onPitchChanged(double pitch) {
        pitchSeekBar.setProgress((int) Math.round(pitch));
    }

    @Override
    public void onZoomChanged(double zoom) {
        // Stored so the seek bar listeners keep the current zoom when they rebuild the camera.
        this.zoom = zoom;
    }

    @Override
    public void show(ViewGroup viewGroup, Object[] args) {
        // Registered before the views exist. An event delivered before imageView is found would
        // reach onGossipChangedEvent with no image view.
        EventBus.getDefault().register(this);

        activity = AppUtils.getActivityFromView(viewGroup);
        container = viewGroup;
        mapView = (MapView) args[0];

        SafeAnalytics.onEvent("e_gossip_show");

        viewGroup.removeAllViews();

        // The container is emptied first, so only one panel is ever inside it.
        View view = (ViewGroup) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.panel_gossip, null, false);
        viewGroup.addView(view);
        viewGroup.setVisibility(View.VISIBLE);

        GossipLineView gossipLineView = view.findViewById(R.id.gossip_line_view);
        DiscreteSeekBar thicknessSeekBar = view.findViewById(R.id.thickness_seek_bar);
        thicknessSeekBar.setOnProgressChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                gossipLineView.setStrokeWidth(value);
            }
        });

        imageView = view.findViewById(R.id.gossip);

        DiscreteSeekBar opacitySeekBar = view.findViewById(R.id.opacity_seek_bar);
        opacitySeekBar.setOnProgressChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                imageView.setAlpha(value / 100f);
            }
        });

        DiscreteSeekBar sizeSeekBar = view.findViewById(R.id.size_seek_bar);
        sizeSeekBar.setOnProgressChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                float scale = value / 100f;
                imageView.setScaleX(scale);
                imageView.setScaleY(scale);
            }
        });

        // Looked up once here and used by the reset button.
        CompassPlugin compass = (CompassPlugin) mapView.getPlugin("MAPBOX_COMPASS_PLUGIN_ID");
        view.findViewById(R.id.btn_reset).setOnClickListener(v
        -> resetCamera(opacitySeekBar, sizeSeekBar, compass, v));

        // Called directly to show the current image straight away, without waiting for an event.
        onGossipChangedEvent(new GossipImageHolder(GossipManager.getInstance().getCurrentImage()));

        panel = view.findViewById(R.id.hide_on_click_panel);
        view.findViewById(R.id.btn_exit).setOnClickListener(this);
        view.findViewById(R.id.btn_gossip_switch).setOnClickListener(this);
        setPanelVisible(true);


        // args[1] must be the MapboxMap; its camera state seeds bearing, pitch and zoom.
        final MapboxMap map = (MapboxMap) args[1];
        bearing = map.getCameraState().getBearing();
        pitch = map.getCameraState().getPitch();
        zoom = map.getCameraState().getZoom();
        bearingSeekBar = view.findViewById(R.id.bearing_seek_bar);
        pitchSeekBar = view.findViewById(R.id.pitch_seek_bar);
        // The progress is set before the listeners are attached, so starting values do not move
        // the camera. The int cast truncates: a bearing of 230.7 shows as 230.
        bearingSeekBar.setProgress((int) bearing);
        pitchSeekBar.setProgress((int) pitch);

        pitchSeekBar.setOnProgressChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                pitch = value;
                // The camera moves only for user drags or a reset. Changes that come from
                // following the camera update the field only.
                if (fromUser || resetting) {
                    map.setCamera(new CameraOptions.Builder()
                            .center(map.getCameraState().getCenter())
                            .pitch(pitch).zoom(zoom).bearing(bearing).build());
                }
            }
        });
        bearingSeekBar.setOnProgressChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                bearing = value;
                if (fromUser || resetting) {
                    map.setCamera(new CameraOptions.Builder()
                            .center(map.getCameraState().getCenter())
                            .pitch(pitch).zoom(zoom).bearing(bearing).build());
                }
                // Applied for every change, including those that come from the camera, so the
                // image rotation follows the seek bar.
                imageView.setRotation(360f - (float) bearing);
            }
        });
    }

    @Override
    public boolean onKey(int keyCode, KeyEvent event) {
        // Any key closes the overlay and is consumed.
        hide();
        return true;
    }

    @Override
    public void onMapClick(Point point) {
        setPanelVisible(!panelVisible);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_exit:
                hide();
                break;

            case R.id.btn_gossip_switch:
                activity.startActivity(new Intent(activity, GossipSwitchActivity.class));
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGossipChangedEvent(GossipImageHolder event) {
        GossipImage gossipImage = event.image;
        // Resource images use the path cast to an int resource id. Local images are loaded through
        // Glide. Any other kind leaves the current image in place.
        if (gossipImage.isResImg()) {
            imageView.setImageResource((int) gossipImage.getImagePath());
        } else if (gossipImage.isLocal()) {
            Glide.with(App.getInstance()).load((gossipImage.getImagePath().toString())).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(imageView);
        }
    }
}
