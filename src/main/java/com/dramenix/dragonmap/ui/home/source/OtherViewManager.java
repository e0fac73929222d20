/*
 * Shows map tiles from the selected tile source in a WebView page and drives that page by loading
 * javascript: URLs, while the page calls back through the JsBridge object exposed as jsObj.
 * initialize must run first: it registers on EventBus and finds the views. setActive(true) then
 * creates the web view on first use and loads the page, and onPageLoaded pushes the current
 * source, a starting centre and the rotate card state. Source changes and edits announced on
 * EventBus reload the tiles, and a tool chosen from a menu takes over map clicks until a
 * PanelClosedEvent. ON_DESTROY unregisters from EventBus.
 */
package com.dramenix.dragonmap.ui.home.source;

import app.overlay.OverlayPanel;
import app.overlay.GossipTool;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import event.HomeFullScreenEvent;
import app.event.OtherMapSourceHolder;
import app.event.PanelClosedEvent;
import app.event.FinishLocationEvent;
import app.event.OtherRotateChangedEvent;
import app.event.OtherSourceChangedEvent;

import app.core.LocationHelper;

import geo.LocationInfo;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import app.map.CoordinateConverter;
import app.map.ToastHelper;

import app.support.AppUtils;

import app.text.TextConstants;

import app.widget.SeekBarListener;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.online.MapMarker;
import com.dramenix.dragonmap.model.online.OtherMapSource;
import com.dramenix.dragonmap.ui.home.map.MapSettingsFragment;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.util.Arrays;
import java.util.List;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/*
显示和管理部分地图源
 */

public class OtherViewManager implements IViewManager {

    private ViewGroup mapContainer;
    private ViewGroup hintContainer;
    private ViewGroup container;
    private Activity activity;
    private JsBridge jsBridge;
    private WebView webView;
    /**
     * The card and seek bar rotate the web map, and are shown only when the rotate setting is on.
     */
    private CardView rotateCard;
    private DiscreteSeekBar rotateSeekBar;
    private ViewGroup rootView;
    private boolean active;
    /**
     * Non-null while a utility tool is open; it decides where map clicks go and is cleared when
     * the tool panel closes.
     */
    private OverlayPanel overlay;

    /**
     * Methods here are called from page script; the ones that do work post it to the web view
     * before touching views or the map.
     */
    class JsBridge {
        @JavascriptInterface
        public void onPageLoaded() {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    loadSource(OtherSourceManager.getInstance().getCurrent());
                    // Starts at a fixed point at zoom 4; the null event just refreshes the rotate
                    // card from the setting.
                    setCenter2(39.91507, 116.40395, 4);
                    onOtherRotateChangedEvent(null);
                }
            });
        }

        @JavascriptInterface
        public void onRotate(int angle) {
        }

        @JavascriptInterface
        public void onMapClicked(double lng, double lat) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        // With no tool open, a map click only posts HomeFullScreenEvent(1); otherwise
                        // the click goes to the tool.
                        if (overlay == null) {
                            EventBus.getDefault().post(new HomeFullScreenEvent(1));
                        } else {
                            overlay.onMapClick(null);
                        }
                    }
                });
        }
    }

    private void showUtilityMenu() {
        // Builds a one-item tool menu; the rounded white background is set on the dialog window
        // after build and before show.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.theme(Theme.LIGHT);
        builder.title("实用工具");
        builder.items(Arrays.asList("实用罗盘"));
        builder.itemsCallback((dialog, view, which, text) -> onUtilityItemClick(dialog, view, which, text));
        builder.autoDismiss(true);
        MaterialDialog materialDialog = builder.build();
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(AppUtils.dp2px(App.getInstance(), 7.0F));
        drawable.setColor(Color.WHITE);
        materialDialog.getWindow().setBackgroundDrawable(drawable);
        materialDialog.show();
    }

    private void initWebView() {
        // Created only once, from setActive, and added to the container at full size.
        webView = new WebView(activity, null);
        webView.getSettings().setJavaScriptEnabled(true);
        container.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        webView.setBackgroundColor(Color.BLACK);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Page console messages are echoed to standard output and still passed on, since
                // false is returned.
                System.out.println("_________________ " + consoleMessage.message());
                return false;
            }
        });

        // The bridge is registered before the page is loaded, so the page can call it once it
        // runs.
        if (jsBridge == null) {
            jsBridge = new JsBridge();
            webView.addJavascriptInterface(jsBridge, "jsObj");
        }

        webView.loadUrl(TextConstants.OTHER_MAP_URL);
    }

    private void onUtilityItemClick(MaterialDialog dialog, View view, int position, CharSequence text) {
        if (position == 0) {
            // Only position 0 exists, so GossipTool is the only tool that can open; it is shown in
            // the frame_panel view and given the web view.
            overlay = new GossipTool();
        }
        if (overlay != null) {
            EventBus.getDefault().post(new HomeFullScreenEvent(1));
            overlay.show((ViewGroup) rootView.findViewById(R.id.frame_panel), new Object[]{webView});
        }
    }

    private void setCenter2(double lat, double lng, int zoom) {
        // The pair is built as lng, lat and read back as p[1], p[0], so setCenter2(39.91507,
        // 116.40395, 4) loads setCenter(39.91507,116.40395,4) with latitude first.
        double[] p = {lng, lat};

        webView.loadUrl("javascript:setCenter(" + p[1] + "," + p[0] + "," + zoom + ");");
    }

    private void loadSource(OtherMapSource source) {
        webView.loadUrl("javascript:setMaxZoom(" + source.getMaxZoom() + ");");
        // JSONObject.quote turns the tile URL into a quoted, escaped script string literal.
        webView.loadUrl("javascript:setTileTemplate(" + JSONObject.quote(source.getUrl()) + ");");
        // closeHybrid always runs before any road-network overlay is set, so a source without one
        // does not keep the previous source's overlay.
        webView.loadUrl("javascript:closeHybrid();");
        if (!TextUtils.isEmpty(source.getRoadNetwork())) {
            webView.loadUrl("javascript:setHybridTemplate(" + JSONObject.quote(source.getRoadNetwork()) + ");");
        }
    }

    @Override
    public double[] getCenter2() {
        // 获取的不准确
        return CoordinateConverter.bd09ToWgs84(116.40395, 39.91507);
    }

    @Override
    public void zoomBy(int level) {
        // Only the sign matters: any positive level issues one zoomIn call, and zero or negative
        // issues one zoomOut call.
        if (level > 0) {
            webView.loadUrl("javascript:zoomIn();");
        } else {
            webView.loadUrl("javascript:zoomOut();");
        }
    }

    @Override
    public OverlayPanel getOverlay() {
        return overlay;
    }

    @Override
    public void showPoint(double lng, double lat, Object userData) {

    }

    @Override
    public void setActive(boolean visible) {
        this.active = visible;
        if (visible) {
            // The page is loaded on the first activation only; later calls just show the views
            // again.
            if (webView == null) {
                initWebView();
            }
            mapContainer.setVisibility(View.VISIBLE);
            mapContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showUtilityMenu();
                }
            });
            hintContainer.setVisibility(View.GONE);
            container.setVisibility(View.VISIBLE);
            rotateCard.setVisibility(MapSettingsFragment.isRotateOtherEnabled() ? View.VISIBLE : View.GONE);
        } else {
            // Deactivating hides the web view but keeps it and its page alive.
            container.setVisibility(View.GONE);
            rotateCard.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveState(Bundle outState) {

    }

    @Override
    public void setMarkers(List<MapMarker> markers) {

    }

    @Override
    public void moveTo(double lat, double lng) {
        setCenter2(lat, lng, 14);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCreateOtherSourceFinishEvent(OtherMapSourceHolder holder) {
        // Only an edit to the currently selected source reloads the tiles; removeSource also posts
        // this event with the removed source.
        if (holder != null && holder.source.getId().equals(OtherSourceManager.getInstance().getCurrent().getId())) {
            loadSource(holder.source);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy(){
        // Pairs with the register(this) call in initialize.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExitMapToolEvent(PanelClosedEvent event) {
        // Acts only while a tool is open; the seek bar is reset to 0 when the tool closes.
        if (overlay != null) {
            EventBus.getDefault().post(new HomeFullScreenEvent(1));
            overlay = null;
            rotateSeekBar.setProgress(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishLocationEvent(FinishLocationEvent event) {
        try {
            // Any exception while reading the location or moving is printed, and the map stays
            // where it was.
            LocationInfo location = LocationHelper.getInstance().getLocation();
            moveTo(location.getLatitude(), location.getLongitude());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLowMemory() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOtherRotateChangedEvent(OtherRotateChangedEvent event) {
        // Only the card's visibility changes; the event's contents are not read, so null is
        // accepted.
        boolean otherEnabled = MapSettingsFragment.isRotateOtherEnabled();
        rotateCard.setVisibility(otherEnabled ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOtherSourceChangedEvent(OtherSourceChangedEvent event) {
        try {
            // Reloads whichever source is now selected and names it in a toast; any exception is
            // printed instead of propagated.
            OtherMapSource source = OtherSourceManager.getInstance().getCurrent();
            loadSource(source);
            ToastHelper.makeText(App.getInstance(), "已切换为“" + source.getTitle() + "”图源", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initialize(Activity activity, ViewGroup rootView, Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        this.rootView = rootView;
        this.activity = activity;
        container = rootView.findViewById(R.id.frame_other);
        // Apart from container, these views are looked up in the activity rather than in rootView.
        mapContainer = activity.findViewById(R.id.other_map_container);
        hintContainer = activity.findViewById(R.id.other_map_hint);
        rotateCard = activity.findViewById(R.id.card_map_rotate_other);
        rotateSeekBar = activity.findViewById(R.id.seek_map_rotate_other);
        rotateSeekBar.setOnProgressChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                if (fromUser) {
                    // A bar value v is sent as 360 - v, with 0 kept as 0, so 90 becomes
                    // setRotate(270); only user drags reach the page.
                    webView.loadUrl("javascript:setRotate(" + (value == 0 ? 0 : (360 - value)) + ");");
                }
            }
        });
    }
}
