/*
 * Overlay panel that lays an adjustable image over the map, with seek bars for its alpha, scale,
 * rotation and tilt, and a line view whose stroke width follows another bar. Rotation is kept in
 * step in both directions between the map bearing, the rotate bar and the web page, through
 * javascript:setRotate calls on the WebView. show must run first, since it registers on the
 * EventBus, takes the WebView from args[0] and sets the views the callbacks use; close clears the
 * container, posts PanelClosedEvent, unregisters and resets the page rotation. The dragging and
 * rotating flags are shared between the listeners and the map callbacks to decide when rotation is
 * pushed and when it is ignored.
 */
package app.overlay;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.event.PanelClosedEvent;
import app.event.GossipImageHolder;

import app.map.SafeAnalytics;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.gossip.GossipImage;
import com.dramenix.dragonmap.ui.home.source.tool.gossip.GossipLineView;
import com.dramenix.dragonmap.ui.home.source.tool.gossip.GossipSwitchActivity;
import com.mapbox.geojson.Point;
import com.tencent.smtt.sdk.WebView;

import app.support.AppUtils;

import gossip.GossipManager;

import app.widget.SeekBarListener;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class GossipTool extends OverlayPanel implements View.OnClickListener {
    private ViewGroup container;
    private Activity activity;
    private WebView webView;
    private DiscreteSeekBar rotateSeekBar;
    private DiscreteSeekBar tiltSeekBar;
    private ImageView gossipImageView;
    private boolean panelShown;
    private ViewGroup panel;
    private boolean dragging;
    /**
     * Starting tilt shown on the tilt bar by show; the tilt listener then keeps this in step with
     * the bar's progress.
     */
    private double tiltAngle = 74;
    private double rotateAngle = 0;
    /**
     * True only while the user's finger is on the rotate bar, set by its touch start and stop
     * callbacks.
     */
    private boolean rotating;
    private double defaultAngle = 12;

    /**
     * Setting dragging to true around the setProgress calls makes the rotate listener push the
     * reset to the page and image even though the change is not from the user. With rotateAngle 0
     * it sends setRotate(0) and sets the image rotation to 360, which looks the same as 0.
     */
    private void resetSeekBars(DiscreteSeekBar alphaSeekBar, DiscreteSeekBar scaleSeekBar, View view) {
        tiltAngle = 0;
        rotateAngle = 0;
        dragging = true;
        alphaSeekBar.setProgress(100);
        scaleSeekBar.setProgress(100);
        tiltSeekBar.setProgress((int) tiltAngle);
        rotateSeekBar.setProgress((int) rotateAngle);
        dragging = false;
    }

    /**
     * Posting the closed event and unregistering stop this panel receiving image changes after it
     * is gone; the final setRotate(0) undoes any rotation left on the page.
     */
    private void close() {
        container.removeAllViews();
        container.setVisibility(View.GONE);
        EventBus.getDefault().post(new PanelClosedEvent());
        EventBus.getDefault().unregister(GossipTool.this);
        webView.loadUrl("javascript:setRotate(0);");
    }

    private void setPanelVisible(boolean visible) {
        // Returning when nothing changes avoids restarting the 300 ms fade on repeated calls.
        if (visible == panelShown) {
            return;
        }
        if (visible) {
            panel.setAlpha(0.0f);
            panel.setVisibility(View.VISIBLE);
            panel.animate().alpha(1.0f).setDuration(300L).start();
        } else {
            // The view is set to GONE only in the end action, so it stays visible while it fades
            // out; panelShown flips at once.
            panel.animate().alpha(0.0f).setDuration(300L).withEndAction(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    panel.setVisibility(View.GONE);
                }
            }).start();
        }
        panelShown = visible;
    }

    /**
     * Skipped while the user is touching the rotate bar, so map feedback doesn't fight the drag.
     * Java % keeps the sign, so angle lies in (-360, 360). For example, bearing 30 or 390 sets the bar
     * to 330, and -30 sets it to 30. The rotate listener's 360 − progress maps 330 back to 30.
     */
    @Override // OverlayPanel
    public void onBearingChanged(double bearing) {
        if (rotating) {
            return;
        }
        double angle = bearing % 360.0d;
        gossipImageView.setRotation((float) angle);
        rotateSeekBar.setProgress((int) (angle <= 0.0d ? Math.abs(angle) : 360.0d - angle));
    }

    @Override // OverlayPanel
    public void onPitchChanged(double pitch) {
        // Pitch is rounded to the nearest whole degree, so 44.6 sets the bar to 45.
        tiltSeekBar.setProgress((int) Math.round(pitch));
    }

    @Override // OverlayPanel
    public void show(ViewGroup viewGroup, Object[] args) {
        EventBus.getDefault().register(this);
        // args[0] must be the WebView; anything else fails the cast here.
        this.webView = (WebView) args[0];
        this.activity = AppUtils.getActivityFromView(viewGroup);
        this.container = viewGroup;
        SafeAnalytics.onEvent("e_gossip_show");
        viewGroup.removeAllViews();
        // Inflated with no parent, then added by hand after the container is cleared, so the
        // container holds only this panel.
        ViewGroup panelView = (ViewGroup) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.gossip_panel, null, false);
        viewGroup.addView(panelView);
        viewGroup.setVisibility(View.VISIBLE);
        viewGroup.findViewById(R.id.logo_view).setVisibility(View.GONE);
        final GossipLineView gossipLineView = (GossipLineView) panelView.findViewById(R.id.gossip_line_view);
        ((DiscreteSeekBar) panelView.findViewById(R.id.line_width_seekbar)).setOnProgressChangeListener(new SeekBarListener() {
            @Override // SeekBarListener
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                gossipLineView.setStrokeWidth(value);
            }
        });
        gossipImageView = (ImageView) panelView.findViewById(R.id.gossip_image_view);
        final DiscreteSeekBar alphaSeekBar = (DiscreteSeekBar) panelView.findViewById(R.id.alpha_seek_bar);
        alphaSeekBar.setOnProgressChangeListener(new SeekBarListener() {
            @Override // SeekBarListener
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // Bar progress is read as a percentage: 50 gives alpha 0.5, 100 fully opaque.
                gossipImageView.setAlpha(value / 100.0f);
            }
        });
        final DiscreteSeekBar scaleSeekBar = (DiscreteSeekBar) panelView.findViewById(R.id.scale_num_seek_bar);
        scaleSeekBar.setOnProgressChangeListener(new SeekBarListener() {
            @Override // SeekBarListener
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // Progress 100 gives scale 1.0, the image's own size; 150 enlarges it to 1.5 on
                // both axes.
                float scale = value / 100.0f;
                gossipImageView.setScaleX(scale);
                gossipImageView.setScaleY(scale);
            }
        });
        panelView.findViewById(R.id.reset_btn).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                resetSeekBars(alphaSeekBar, scaleSeekBar, view);
            }
        });
        // Loads the current image at once, as the subscriber otherwise fires only when a
        // GossipImageHolder event is posted; gossipImageView must already be set above.
        onGossipChangedEvent(new GossipImageHolder(GossipManager.getInstance().getCurrentImage()));
        panel = (ViewGroup) panelView.findViewById(R.id.info_panel);
        panelView.findViewById(R.id.exit_btn).setOnClickListener(this);
        panelView.findViewById(R.id.gossip_setting_btn).setOnClickListener(this);
        // Must follow the assignment of panel on the line above, since setPanelVisible animates
        // it.
        setPanelVisible(true);
        rotateSeekBar = (DiscreteSeekBar) panelView.findViewById(R.id.rotate_seek_bar);
        tiltSeekBar = (DiscreteSeekBar) panelView.findViewById(R.id.tilt_seek_bar);
        // Initial progress is set before the listeners are attached, so no listener fires for
        // these two calls.
        rotateSeekBar.setProgress((int) rotateAngle);
        tiltSeekBar.setProgress((int) tiltAngle);
        tiltSeekBar.setOnProgressChangeListener(new SeekBarListener() {
            @Override // SeekBarListener
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                tiltAngle = value;
                if (fromUser) {
                    return;
                }
                boolean z2 = dragging;
            }
        });
        rotateSeekBar.setOnProgressChangeListener(new SeekBarListener() {
            @Override // SeekBarListener
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                rotateAngle = value;
                // only user changes and resets push the rotation to the page and the image
                if (fromUser || dragging) {
                    // The page gets the bar value mirrored: progress 30 sends setRotate(330),
                    // while 0 sends 0 instead of 360.
                    webView.loadUrl("javascript:setRotate(" + (rotateAngle != 0.0d ? 360.0d - rotateAngle : 0.0d) + ");");
                    // Same mirroring on the image: progress 30 turns it to 330 degrees.
                    gossipImageView.setRotation(360.0f - ((float) rotateAngle));
                }
            }

            @Override // SeekBarListener
            public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {
                rotating = true;
            }

            @Override // SeekBarListener
            public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {
                rotating = false;
            }
        });
        this.webView.loadUrl("javascript:setRotate(0);");
    }

    @Override // OverlayPanel
    public boolean onKey(int keyCode, KeyEvent event) {
        // Every key code closes the panel and the key is reported as handled.
        close();
        return true;
    }

    @Override // OverlayPanel
    public void onMapClick(Point point) {
        // Each map tap toggles the info panel between shown and hidden.
        setPanelVisible(!panelShown);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.exit_btn) {
            close();
        } else if (id == R.id.gossip_setting_btn) {
            // The settings button opens GossipSwitchActivity, where the image can be changed; this
            // panel picks up the change through onGossipChangedEvent.
            this.activity.startActivity(new Intent(this.activity, GossipSwitchActivity.class));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGossipChangedEvent(GossipImageHolder holder) {
        GossipImage image = holder.image;
        // For a resource image, getImagePath holds an Integer resource id; for a local one it
        // holds a path read through toString. An image that is neither leaves the view unchanged.
        if (image.isResImg()) {
            gossipImageView.setImageResource(((Integer) image.getImagePath()).intValue());
        } else if (image.isLocal()) {
            // Glide's disk cache is turned off, so each load reads the file at the path again
            // instead of a cached copy.
            com.bumptech.glide.Glide.with(App.getInstance()).load(image.getImagePath().toString()).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                    .into(gossipImageView);
        }
    }
}
