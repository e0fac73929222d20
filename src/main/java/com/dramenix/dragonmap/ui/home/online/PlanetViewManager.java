/*
 * Shows a planet view inside a MapWebView and drives it through URL loads and javascript calls.
 * switchPlanetType is the hub: it picks a page for one of four type codes, toggles the planet view
 * and the bars, and posts a MapClickEvent. Its loading flag drops further calls while a page for
 * type 2001 or 2002 waits on a server id. initViews must run before setMapVisible, because it
 * finds the views and registers the EventBus subscribers for location and planet-type events;
 * onDestroy unregisters them and destroys the web view. Location events reach the page only while
 * visible is true.
 */
package com.dramenix.dragonmap.ui.home.online;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import web.MapWebView;
import app.settings.SettingsStore;
import com.dramenix.dragonmap.core.event.GoLocationEvent;
import app.event.FinishLocationEvent;
import com.dramenix.dragonmap.core.event.MapClickEvent;
import event.HomeFullScreenEvent;
import com.dramenix.dragonmap.core.event.PlanetTypeEvent;
import app.core.LocationHelper;
import app.core.ServerTimeSync;
import app.support.AppUtils;
import geo.LocationInfo;
import com.dramenix.dragonmap.ui.home.online.map.MapSettingsFragment;
import com.dramenix.dragonmap.util.MapUtils;
import app.map.ToastHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlanetViewManager implements IViewManager, View.OnClickListener {

    private LinearLayout zoomInLayout;
    private LinearLayout zoomOutLayout;
    private LinearLayout planetButton;
    private LinearLayout sideBar;
    private View bottomBar;
    private View.OnTouchListener touchListener;
    private MapWebView webView;
    private ViewGroup container;
    private View planetView;
    /**
     * True from the start of switchPlanetType until a page load is issued; while it is true,
     * further switches return at once.
     */
    private boolean loading;
    /**
     * Holds the last value passed to setMapVisible. It gates location events and decides whether
     * the bars hide for type 2004.
     */
    private boolean visible;

    public PlanetViewManager(ViewGroup container, MapWebView webView) {
        this.container = container;
        this.webView = webView;
    }

    /**
     * Callback for corrected coordinates. It passes ds[0] and then ds[1] to the page's locate
     * function, the same argument order the uncorrected path uses for longitude and latitude.
     */
    private void locateWebView(double[] ds) {
        webView.loadUrl("javascript:locate(" + ds[0] + "," + ds[1] + ");");
    }

    /**
     * Adapter for the server-time callback. The condition flag is not read, so the id is loaded
     * whatever the flag holds.
     */
    private void loadPlanetByCallback(int type, boolean condition, long planetId) {
        loadPlanetUrl(type, planetId);
    }

    private void loadPlanetUrl(int type, long planetId) {
        // Clears loading before the load, so switchPlanetType accepts the next request as soon as
        // a URL is issued.
        loading = false;
        String url = AppUtils.buildImageUrl(App.getInstance(), planetId, type);
        webView.loadUrl(url);
    }

    private void switchPlanetType(int planetType) {
        if (loading) {
            return;
        }
        loading = true;
        // A set trial flag overrides the requested type, so every switch then goes through the
        // 2002 branch.
        if (MapSettingsFragment.vipTrialUnlocked) {
            planetType = 2002;
        }
        // Built once and reused. It returns false so the web view still receives every touch. Only
        // a release with no move in between posts HomeFullScreenEvent(1).
        if (touchListener == null) {
            touchListener = new View.OnTouchListener() {
                // Kept between gestures and reset on each release, so a finished drag does not
                // suppress the next tap.
                private boolean move;

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_MOVE:
                            if (!move) {
                                move = true;
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            if (move) {
                                move = false;
                            } else {
                                // a tap without dragging
                                EventBus.getDefault().post(new HomeFullScreenEvent(1));
                            }
                            break;
                    }
                    return false;
                }
            };
        }
        // Attached before the switch so that the 2004 branch can detach it again.
        webView.setMapTouchListener(touchListener);
        switch (planetType) {
            case 2001:
                // The 2001 and 2002 branches differ only in the type passed to loadPlanetType; in
                // both, loading stays true until that request loads a URL.
                loadPlanetType(1);
                planetView.setVisibility(View.VISIBLE);
                EventBus.getDefault().post(new MapClickEvent(3, false));
                break;
            case 2002:
                loadPlanetType(2);
                planetView.setVisibility(View.VISIBLE);
                EventBus.getDefault().post(new MapClickEvent(3, false));
                break;
            case 2003:
                // A local asset page loads at once, so loading is cleared here rather than in
                // loadPlanetUrl.
                webView.loadUrl(MapUtils.getAssetUrl("/BGlobe.html"));
                planetView.setVisibility(View.VISIBLE);
                loading = false;
                EventBus.getDefault().post(new MapClickEvent(3, false));
                break;
            case 2004:
                // For 2004 the listener is removed, so taps there post no HomeFullScreenEvent.
                webView.setMapTouchListener(null);
                String moonHtml = MapUtils.getAssetUrl("/moon.html");
                webView.loadUrl(moonHtml);
                planetView.setVisibility(View.GONE);
                loading = false;
                EventBus.getDefault().post(new MapClickEvent(3, true));
                break;
        }
        // Example: visible true with type 2004 hides both bars, while the same type when hidden,
        // or any other type, shows them.
        if (visible && planetType == 2004) {
            bottomBar.setVisibility(View.GONE);
            sideBar.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
            sideBar.setVisibility(View.VISIBLE);
        }
    }

    private void loadPlanetType(int normalType) {
        // requestServerTime returns an id and also takes a callback that loads through
        // loadPlanetByCallback. A positive return loads right away; otherwise the load waits for
        // that callback.
        long planetId = ServerTimeSync
                .getInstance()
                .requestServerTime((condition, planetId1) -> loadPlanetByCallback(normalType, condition, planetId1));
        if (planetId > 0) {
            loadPlanetUrl(normalType, planetId);
        }
    }

    public void initViews(Activity activity, ViewGroup bottomLayout, Bundle savedInstanceState) {
        // Registered first, so the subscribers are live once the views exist. Greenrobot EventBus
        // rejects a second register of the same object, so this can run only once per instance
        // before onDestroy.
        EventBus.getDefault().register(this);
        zoomInLayout = bottomLayout.findViewById(R.id.zoom_in_layout);
        zoomOutLayout = bottomLayout.findViewById(R.id.zoom_out_layout);
        planetButton = bottomLayout.findViewById(R.id.planet_layout);
        sideBar = bottomLayout.findViewById(R.id.side_bar);
        planetView = bottomLayout.findViewById(R.id.planet_v);
        bottomBar = bottomLayout.findViewById(R.id.online_map_ll_bottom);
    }

    @Override
    public void setMapVisible(boolean visible) {
        this.visible = visible;
        if (visible) {
            container.setVisibility(View.VISIBLE);
            planetButton.setVisibility(View.VISIBLE);
            zoomInLayout.setOnClickListener(this);
            zoomOutLayout.setOnClickListener(this);
            planetButton.setOnClickListener(this);
            // WebView timers are process-wide, so resuming or pausing them here affects every
            // WebView in the app.
            webView.resumeTimers();
        } else {
            planetButton.setVisibility(View.GONE);
            webView.pauseTimers();
            container.setVisibility(View.GONE);
        }
        // Runs on hide as well as on show, so hiding still reloads the stored planet type unless a
        // load is already in progress.
        switchPlanetType(SettingsStore.getPlanetType());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.planet_layout:
                // The toast appears on every tap, even when the loading guard then drops the
                // switch.
                ToastHelper.makeText(App.getInstance(), "请稍后", Toast.LENGTH_SHORT).show();
                if (MapSettingsFragment.vipTrialUnlocked) {
                    switchPlanetType(
                            2002);
                } else {
                    switchPlanetType(
                            SettingsStore.getPlanetType());
                }
                break;
            case R.id.zoom_in_layout:
                webView.loadUrl("javascript:zoomIn();");
                break;
            case R.id.zoom_out_layout:
                webView.loadUrl("javascript:zoomOut();");
                break;
        }
    }

    @Override
    public void onLowMemory() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEarthGoLocationEvent(GoLocationEvent event) {
        try {
            if (!visible) {
                return;
            }
            int planetType = SettingsStore.getPlanetType();
            // Correction is skipped for type 2003 and for events not marked for it; both cases
            // call locate directly, longitude first.
            if (event.needCorrect && planetType != 2003) {
                MapUtils.correctLocation(
                        webView,
                        event.longitude,
                        event.latitude,
                        (ds -> locateWebView(ds))
                );
            } else {
                webView.loadUrl(
                        "javascript:locate("
                                + event.longitude
                                + ","
                                + event.latitude
                                + ");"
                );
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishLocationEvent(FinishLocationEvent event) {
        try {
            LocationInfo result = LocationHelper.getInstance().getLocation();
            // The event is marked for correction and handled directly rather than posted, so only
            // this instance reacts to it.
            GoLocationEvent locationEvent = new GoLocationEvent(
                    result.getLongitude(),
                    result.getLatitude()
            );
            locationEvent.markNeedCorrect();
            onEarthGoLocationEvent(locationEvent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchPlanetTypeEvent(PlanetTypeEvent event) {
        switchPlanetType(event.planetType);
    }

    /**
     * Does nothing; this manager moves the page only through GoLocationEvent and
     * FinishLocationEvent.
     */
    @Override
    public void moveTo(double latitude, double longitude, boolean unused1, boolean unused2) {

    }

    @Override
    public void onDetach() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // The web view is destroyed before unregistering, and none of the load calls above may run
        // on it afterwards.
        webView.destroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }
}
