/*
 * Shows a web map page in a MapWebView, loading a URL built from a server time value and a source
 * type, with buttons for zoom, refresh, search, location sharing, a tool overlay and a source
 * picker. onCreate sets up the views, registers with EventBus and calls loadMap with the type
 * stored in SettingsStore. loadMap uses mapLoading to block overlapping loads, asks for the server
 * time, and loadMapUrl clears that guard as it loads the page. After a trial login, vipPending
 * keeps refreshes on the VIP source without saving it. Location events from search and from the
 * location helper all end in onEarthGoLocationEvent, which calls a JavaScript locate function in
 * the page.
 */
package com.dramenix.dragonmap.ui.discover.planet;

import app.overlay.GossipTool;

import app.settings.SettingsStore;

import ads.AdManager;
import com.dramenix.ads.core.DramenixAdSDK;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import app.event.FinishLocationEvent;
import app.event.PanelClosedEvent;
import app.event.SearchLocationItem;
import app.event.SearchLocationResult;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseActivity;
import com.dramenix.dragonmap.common.widget.MapCodeTextView;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.ui.home.search.SearchActivity;
import com.dramenix.dragonmap.util.base.LoginUtils;
import com.dramenix.dragonmap.util.base.NetworkUtils;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.sdk.WebChromeClient;

import app.core.LocationHelper;
import app.core.ServerTimeSync;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import geo.LocationInfo;

import app.map.CoordinateConverter;
import app.map.SafeAnalytics;
import app.map.ToastHelper;

import app.support.AppUtils;

import web.MapWebView;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.Arrays;

public class PlanetActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Source values stored in SettingsStore; loadMap turns them into URL type codes, 2 for
     * ordinary and 1 for VIP.
     */
    private static final int PLANET_ORDINARY = 2001;
    private static final int PLANET_VIP = 2002;
    private static final String PLACEMENT_PLANET = "planet";

    private ViewGroup rootView;
    private View toolPanel;
    private View locatePanel;
    private View controlPanel;
    private MapCodeTextView mapCodeView;
    private ViewGroup searchButton;
    private ViewGroup webContainer;
    private MapWebView webView;
    private ViewGroup toolsButton;
    /**
     * True while the tool overlay is open; map taps then leave the tool panel as it is.
     */
    private boolean panelHidden = false;
    /**
     * Time of the last accepted share click, used to ignore repeat clicks within 1.5 seconds.
     */
    private long lastShareClick;
    /**
     * Time of the last handled permission result, used to ignore results that arrive within one
     * second of it.
     */
    private long lastPermissionResult;
    /**
     * Set when a load starts and cleared in loadMapUrl; any loadMap call in between returns at
     * once.
     */
    private boolean mapLoading;
    /**
     * Set after a trial login so that refresh reloads the VIP source, which was never saved to
     * settings; it is cleared whenever a source is confirmed in the picker.
     */
    private boolean vipPending;
    /**
     * Whether the map-tap toggle last showed the tool panel.
     */
    private boolean toolsExpanded;
    private View.OnTouchListener touchListener;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A second result arriving within one second of the last handled one is dropped.
        if (System.currentTimeMillis() - lastPermissionResult < 1000)
            return;
        lastPermissionResult = System.currentTimeMillis();
        // An empty grantResults array throws on index 0, and that exception is caught and printed
        // below.
        try {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                LocationHelper.getInstance().requestLocation();
            else
                ToastHelper.makeText(App.getInstance(), "您拒绝了授权，请前往系统设置里授权", Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ad SDK receives this activity before the preload and before the interstitial shown
        // later in onCreate.
        DramenixAdSDK.getInstance().setActivity(this);
        AdManager.preloadIfAllowed(AdManager.getInterPlacement());
        setContentView(R.layout.act_planet);
        // This registration is matched by the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        SafeAnalytics.onEvent("e_planet_show");
        rootView = findViewById(R.id.root_view_planet_act);
        initWebView();
        // initWebView must run first because initViews reads views from the same root and loadMap
        // sets the touch listener on the web view.
        initViews();
        loadMap(SettingsStore.getPlanetType());
        // Only users who are not VIP get the interstitial when the activity opens.
        if (!UserProxy.getInstance().isVip() )
            AdManager.showInter(this, AdManager.getInterPlacement());
    }

    /**
     * Starts loading the map for the given type unless a load is still pending, and builds the tap
     * listener once for reuse. Only the two known types ask for a URL, and each of them also shows
     * the locate panel and the map-code text; every call that passes the guard shows the zoom
     * controls and the search button.
     */
    private void loadMap(int type) {
        NetworkUtils.checkNetwork();
        if (mapLoading)
            return;
        mapLoading = true;
        if (null == touchListener) {
            // A tap (not a drag) on the map toggles the tool panel
            touchListener = new View.OnTouchListener() {
                // Records whether the current gesture included any move, so that the matching
                // ACTION_UP counts as a drag rather than a tap.
                private boolean moved;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_MOVE: {
                            if (!moved)
                                moved = true;
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            // A drag resets the flag and leaves the panel as it is.
                            if (moved) {
                                moved = false;
                                return false;
                            }
                            if (panelHidden)
                                return false;
                            // Each tap flips the state. Showing makes the panel visible before
                            // fading it in; hiding fades it out first and sets GONE at the end of
                            // the fade, so the fade can be seen.
                            toolsExpanded = !toolsExpanded;
                            if (toolsExpanded) {
                                toolPanel.setVisibility(View.VISIBLE);
                                toolPanel.animate().alpha(1).setDuration(300).start();
                            } else {
                                toolPanel.animate().alpha(0).setDuration(300).withEndAction(this::hidePanel).start();
                            }
                            break;
                        }
                    }
                    // Returning false in every case lets the web view still receive each touch.
                    return false;
                }

                private void hidePanel() {
                    toolPanel.setVisibility(View.GONE);
                }
            };
        }
        webView.setMapTouchListener(touchListener);
        switch (type) {
            case PLANET_ORDINARY: {
                requestLocation(2);
                locatePanel.setVisibility(View.VISIBLE);
                mapCodeView.setMapCodeText(true);
                break;
            }
            case PLANET_VIP: {
                requestLocation(1);
                locatePanel.setVisibility(View.VISIBLE);
                mapCodeView.setMapCodeText(true);
                break;
            }
        }
        controlPanel.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.VISIBLE);
    }

    /**
     * The argument is the URL type code, not a stored source value.
     */
    private void requestLocation(int type) {
        // A positive result is used right away; otherwise the value arrives through the callback
        long t = ServerTimeSync.getInstance().requestServerTime((success, time) -> onLocationReady(type, success, time));
        if (t > 0)
            loadMapUrl(type, t);
    }

    /**
     * The success flag is not read; the time is passed to loadMapUrl in both cases.
     */
    private void onLocationReady(int type, boolean success, long time) {
        loadMapUrl(type, time);
    }

    /**
     * When the ad frequency check allows it, the user gets a trial dialog with an ad, whose
     * success loads the VIP source; otherwise a VIP-only dialog is shown and nothing reloads here.
     */
    private void requireLogin() {
        if (AdManager.isFrequencyAllowed())
            LoginUtils.showTrialDialogWithAd(this, this::onLoginSuccess, PLACEMENT_PLANET);
        else
            LoginUtils.showVipOnlyDialog(this, PLACEMENT_PLANET);
    }

    /**
     * Loads VIP without saving it as the stored type, so only vipPending keeps a later refresh on
     * VIP.
     */
    private void onLoginSuccess() {
        vipPending = true;
        loadMap(PLANET_VIP);
    }

    /**
     * The loading guard is cleared first so a later refresh or source change can start a new load;
     * the URL is built from the application context, the time value and the type code.
     */
    private void loadMapUrl(int type, long t) {
        mapLoading = false;
        String url = AppUtils.buildImageUrl(App.getInstance(), t, type);
        webView.loadUrl(url);
    }

    /**
     * The wait toast appears on every tap when permission is already granted, even when the
     * debounce then skips the rest. An accepted tap goes to the permission check, and a granted
     * result in onRequestPermissionsResult then calls requestLocation.
     */
    public void onShareClick() {
        if (LocationHelper.hasLocationPermission()) {
            ToastHelper.makeText(App.getInstance(), "请稍后", Toast.LENGTH_SHORT).show();
        }
        try {
            if (System.currentTimeMillis() - lastShareClick < 1500)
                return;
            lastShareClick = System.currentTimeMillis();
            LocationHelper.getInstance().checkPermissionWithDialog(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_zoom_in_planet: {
                // Zoom works by calling JavaScript functions in the loaded page rather than by
                // native view scaling.
                webView.loadUrl("javascript:zoomIn();");
                break;
            }
            case R.id.btn_zoom_out_planet: {
                webView.loadUrl("javascript:zoomOut();");
                break;
            }
            case R.id.btn_back_planet_act: {
                finish();
                break;
            }
            case R.id.btn_layer_type_planet: {
                showSourceDialog();
                break;
            }
            case R.id.btn_refresh_planet: {
                ToastHelper.makeText(App.getInstance(), "请稍后", Toast.LENGTH_SHORT).show();
                // Refresh stays on a VIP source granted by trial login and otherwise reloads the
                // stored type; while a load is still pending, the mapLoading guard makes this do
                // nothing beyond the toast.
                if (vipPending)
                    loadMap(PLANET_VIP);
                else loadMap(SettingsStore.getPlanetType());
                break;
            }
            case R.id.btn_share_planet: {
                onShareClick();
                break;
            }
            case R.id.btn_search_planet: {
                SearchActivity.start(this, 4);
                break;
            }
        }
    }

    /**
     * Builds a source picker with the radio button for the stored type already checked; a stored
     * value that is neither type leaves both unchecked. The confirm button is handled by
     * onSourceConfirmed.
     */
    private void showSourceDialog() {
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.dialog_planet_source, null);
        RadioGroup radioGroup = contentView.findViewById(R.id.rg_planet_source);
        MaterialDialog.Builder mdb = new MaterialDialog.Builder(this);
        mdb.theme(Theme.LIGHT);
        mdb.title("选择图源");
        mdb.customView(contentView, false);
        mdb.autoDismiss(true);
        mdb.backgroundColor(Color.WHITE);
        MaterialDialog dialog = mdb.build();
        int type = SettingsStore.getPlanetType();
        RadioButton ordinary = radioGroup.findViewById(R.id.rb_planet_ordinary);
        RadioButton vip = radioGroup.findViewById(R.id.rb_planet_vip);
        switch (type) {
            case PLANET_ORDINARY: {
                ordinary.setChecked(true);
                break;
            }
            case PLANET_VIP: {
                vip.setChecked(true);
                break;
            }
        }
        contentView.findViewById(R.id.btn_confirm_planet_source).setOnClickListener(v -> onSourceConfirmed(radioGroup, dialog, v));
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(AppUtils.dp2px(this, 7));
        bg.setColor(Color.WHITE);
        dialog.getWindow().setBackgroundDrawable(bg);
        dialog.show();
    }

    /**
     * Confirming always clears vipPending and dismisses the picker. Ordinary is saved and loaded
     * at once; VIP is saved and loaded only for VIP users, and other users go to requireLogin,
     * whose success loads VIP without saving it. With no button checked, nothing loads.
     */
    private void onSourceConfirmed(RadioGroup radioGroup, MaterialDialog dialog, View v) {
        vipPending = false;
        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.rb_planet_ordinary: {
                SettingsStore.savePlanetType(PLANET_ORDINARY);
                loadMap(PLANET_ORDINARY);
                break;
            }
            case R.id.rb_planet_vip: {
                if (UserProxy.getInstance().isVip()) {
                    SettingsStore.savePlanetType(PLANET_VIP);
                    loadMap(PLANET_VIP);
                } else
                    requireLogin();
                break;
            }
        }
        dialog.dismiss();
    }

    private void initViews() {
        toolPanel = rootView.findViewById(R.id.map_tool_container_planet);
        searchButton = rootView.findViewById(R.id.btn_search_planet);
        searchButton.setOnClickListener(this);
        rootView.findViewById(R.id.btn_zoom_in_planet).setOnClickListener(this);
        rootView.findViewById(R.id.btn_zoom_out_planet).setOnClickListener(this);
        rootView.findViewById(R.id.btn_share_planet).setOnClickListener(this);
        rootView.findViewById(R.id.btn_refresh_planet).setOnClickListener(this);
        rootView.findViewById(R.id.btn_back_planet_act).setOnClickListener(this);
        rootView.findViewById(R.id.btn_layer_type_planet).setOnClickListener(this);
        locatePanel = rootView.findViewById(R.id.tv_locate_planet);
        mapCodeView = rootView.findViewById(R.id.tv_mapcode_planet);
        controlPanel = rootView.findViewById(R.id.ll_zoom_buttons_planet);
        toolsButton = rootView.findViewById(R.id.btn_toggle_tool_planet);
        // The tools button opens the tools dialog directly instead of going through onClick.
        toolsButton.setOnClickListener(this::showToolsDialog);
    }

    private void initWebView() {
        webContainer = rootView.findViewById(R.id.container_web_planet);
        webView = new MapWebView(this, null);
        webContainer.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                String message = consoleMessage.message();
                // A page console message containing this text is treated as a failed load and
                // prompts the user to refresh; returning false keeps the default console handling.
                if (null != message && message.contains("multiplyColumn"))
                    ToastHelper.makeText(App.getInstance(), "加载失败，请点击上方“刷新”按钮，重新加载", Toast.LENGTH_LONG).show();
                return false;
            }
        });
    }

    /**
     * The dialog lists a single tool, and choosing it runs onToolSelected, which ignores the
     * position.
     */
    private void showToolsDialog(View button) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.theme(Theme.LIGHT);
        builder.title("实用工具");
        builder.items(Arrays.asList("实用罗盘"));
        builder.itemsCallback(this::onToolSelected);
        builder.autoDismiss(true);
        MaterialDialog toolDialog = builder.build();
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(AppUtils.dp2px(App.getInstance(), 7));
        bg.setColor(Color.WHITE);
        toolDialog.getWindow().setBackgroundDrawable(bg);
        toolDialog.show();
    }

    /**
     * Shows the tool overlay in its own container and passes it the web view. It then hides the
     * tool panel and stops map taps from toggling it until a PanelClosedEvent arrives.
     */
    private void onToolSelected(MaterialDialog dialog, View itemView, int position, CharSequence text) {
        GossipTool tool = new GossipTool();
        tool.show((ViewGroup)rootView.findViewById(R.id.container_float_tool_planet), new Object[]{webView});
        setPanelHidden(true);
    }

    private void hideToolPanel() {
        toolPanel.setVisibility(View.GONE);
    }

    /**
     * A search result is turned into the same location item type and handled by
     * onEarthGoLocationEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoLocationForQqjjEvent(SearchLocationResult locationResult) {
        onEarthGoLocationEvent(new SearchLocationItem(locationResult.latitude, locationResult.longitude));
    }

    /**
     * When a location request finishes, the map centres on the helper's current location; any
     * exception while reading that location is printed and ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishLocationEvent(FinishLocationEvent event) {
        try {
            LocationInfo location = LocationHelper.getInstance().getLocation();
            onEarthGoLocationEvent(new SearchLocationItem(location.getLatitude(), location.getLongitude()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExitMapToolEvent(PanelClosedEvent event) {
        setPanelHidden(false);
    }

    /**
     * Passing true sets panelHidden and fades the panel out to GONE; passing false clears it,
     * makes the panel visible and fades it in.
     */
    private void setPanelHidden(boolean show) {
        panelHidden = show;
        if (show) {
            toolPanel.animate().alpha(0).setDuration(300).withEndAction(this::hideToolPanel).start();
        } else {
            toolPanel.setVisibility(View.VISIBLE);
            toolPanel.animate().alpha(1).setDuration(300).start();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEarthGoLocationEvent(SearchLocationItem event) {
        try {
            // The page receives coordinates converted from WGS-84 to GCJ-02, as latitude then
            // longitude; the converter returns [lng, lat].
            double[] result = CoordinateConverter.wgs84ToGcj02(event.longitude, event.latitude);
            webView.loadUrl("javascript:locate(" + result[1] + "," + result[0] + ");");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The web view is destroyed inside its own try, so an exception there is printed and EventBus
     * still unregisters this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            webView.destroy();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Launches this activity from any context with a plain explicit intent and no extras.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, PlanetActivity.class));
    }
}
