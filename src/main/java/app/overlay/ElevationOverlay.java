/*
 * Map overlay panel that asks a server for the elevation at the centre of the map's camera. A
 * query shows a loading dialog. The centre is converted with CoordinateConverter.wgs84ToGcj02 and
 * sent as signed lat/lng parameters on an IO thread. The first "elevation" value in the JSON
 * "results" array is shown on the main thread. Users without VIP must first pass a trial-with-ad
 * or VIP-only dialog. The loading flag keeps that unlock in force until a result arrives. The
 * panel's controls fade in and out when the map is tapped. Closing the panel clears its container,
 * posts PanelClosedEvent and disposes any request still running.
 */
package app.overlay;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.dialog2.LoadingDialog;
import app.event.PanelClosedEvent;
import app.map.CoordinateConverter;
import app.map.SafeAnalytics;
import app.map.ToastHelper;
import app.net.ApiClient;
import app.support.AppUtils;
import app.text.TextConstants;

import ads.AdManager;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.common.SimpleObserver;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.util.base.LoginUtils;
import com.dramenix.dragonmap.util.base.NetworkUtils;
import com.mapbox.geojson.Point;
import com.mapbox.maps.MapView;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.schedulers.Schedulers;

public class ElevationOverlay extends OverlayPanel implements View.OnClickListener {
    private Activity activity;
    private ViewGroup container;
    private MapView mapView;
    private TextView elevationText;
    private ViewGroup panel;
    private Disposable pendingRequest;

    private double longitude;
    private double latitude;

    // elevation
    private int elevation;

    private boolean visible;
    private boolean loading; // Set once the query is unlocked, cleared after a successful result

    /**
     * Each call reads the current camera centre, so the result always matches where the map is
     * pointing when the query button is pressed.
     */
    private void fetchElevation() {
        SafeAnalytics.onEvent("e_elevation_search");
        NetworkUtils.checkNetwork();
        LoadingDialog.showLoading(activity);

        latitude = mapView.getMapboxMap().getCameraState().getCenter().latitude();
        longitude = mapView.getMapboxMap().getCameraState().getCenter().longitude();

        // The converter is given longitude first; requestElevation reads index 0 as lng and index
        // 1 as lat.
        final double[] coords = CoordinateConverter.wgs84ToGcj02(longitude, latitude);

        // Zeroed before the request, so while the query runs the text shows the new coordinates
        // with 0 rather than the previous point's elevation.
        elevation = 0;
        updateElevationText();

        Observable
                .just("")
                .subscribeOn(Schedulers.io())
                .map(trigger -> requestElevation(coords, trigger))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so hide() can dispose the request; once disposed, neither onNext
                        // nor onError runs on the removed views.
                        pendingRequest = d;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // With RxJava 2, a null returned from map (for example when signing fails
                        // in requestElevation) arrives here as an error rather than in onNext.
                        LoadingDialog.dismissLoading();
                        ToastHelper.makeText(App.getInstance(), "", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(String response) {
                        LoadingDialog.dismissLoading();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The value is truncated toward zero by the int cast: 123.9 becomes
                            // 123 and -4.7 becomes -4. A missing or empty "results" array throws
                            // and goes to the catch below.
                            elevation = (int) jsonObject.getJSONArray("results").getJSONObject(0).getDouble("elevation");
                            updateElevationText();
                            // Cleared only after a parsed result, so a failed attempt after an
                            // unlock can be retried without showing the dialog again.
                            loading = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastHelper.makeText(App.getInstance(), "", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Runs on the IO thread. The trigger string is not used.
     */
    private static String requestElevation(double[] coords, String trigger) throws Exception {
        final HashMap<String, String> params = new HashMap<>();
        params.put("lat", String.valueOf(coords[1]));
        params.put("lng", String.valueOf(coords[0]));
        // Returns null when the signed parameters cannot be added, so no request is made.
        if (!ApiClient.addSignedParams(params)) {
            return null;
        }
        return ApiClient.getJson(TextConstants.serverHost + "elevation", params, String.class);
    }

    /**
     * Callback for the trial-with-ad dialog. It sets loading first, so repeated presses skip the
     * dialog until a successful result clears the flag.
     */
    private void refresh() {
        loading = true;
        fetchElevation();
    }

    /**
     * The container is emptied and hidden before the PanelClosedEvent is posted. Disposal is
     * wrapped so that an exception while disposing cannot stop the panel from closing.
     */
    private void hide() {
        container.removeAllViews();
        container.setVisibility(View.GONE);
        EventBus.getDefault().post(new PanelClosedEvent());
        try {
            if (pendingRequest != null) {
                pendingRequest.dispose();
                pendingRequest = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateElevationText() {
        elevationText.setText(new StringBuilder()
                .append("")
                .append(String.format("", longitude))
                .append("")
                .append(String.format("", latitude))
                .append("")
                .append(elevation)
                .append(""));
    }

    private void setPanelVisible(boolean visible) {
        // Returns early when there is no change, so a repeated call does not restart the fade.
        if (visible == this.visible) {
            return;
        }

        if (visible) {
            // Alpha is set to 0 before the panel is made visible, so it fades in from transparent
            // instead of flashing at full opacity.
            panel.setAlpha(0);
            panel.setVisibility(View.VISIBLE);
            panel.animate()
                    .alpha(1)
                    .setDuration(300)
                    .start();
        } else {
            // The panel becomes GONE only when the 300 ms fade ends; until then it stays in the
            // layout.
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

        this.visible = visible;
    }

    @Override
    public void show(ViewGroup viewGroup, Object[] args) {
        activity = AppUtils.getActivityFromView(viewGroup);
        container = viewGroup;
        // args[0] must be the MapView. The cast throws if another type is passed.
        mapView = (MapView) args[0];

        SafeAnalytics.onEvent("e_map_elevation_show");

        viewGroup.removeAllViews();

        // Inflated with no parent and then added by hand, after the container has been emptied, so
        // only one panel is ever inside it.
        View view = (ViewGroup) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.panel_elevation, null, false);
        viewGroup.addView(view);
        viewGroup.setVisibility(View.VISIBLE);

        elevationText = view.findViewById(R.id.elevation_text);
        panel = view.findViewById(R.id.hide_on_click_panel);

        view.findViewById(R.id.btn_query).setOnClickListener(this);
        view.findViewById(R.id.btn_exit).setOnClickListener(this);

        setPanelVisible(true);
    }

    @Override
    public boolean onKey(int keyCode, KeyEvent event) {
        // Any key closes the panel; returning true consumes the key.
        hide();
        return true;
    }

    @Override
    public void onMapClick(Point point) {
        setPanelVisible(!visible);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_exit:
                hide();
                break;

            case R.id.btn_query:
                // Without VIP and before an unlock, the user gets the trial-with-ad dialog when
                // AdManager allows another ad, otherwise the VIP-only dialog. With VIP, or while
                // loading is still set, the query runs at once.
                if (!UserProxy.getInstance().isVip() && !loading) {
                    if (AdManager.isFrequencyAllowed()) {
                        LoginUtils.showTrialDialogWithAd(activity, this::refresh, "elevation");
                    } else {
                        LoginUtils.showVipOnlyDialog(activity, "elevation");
                    }
                } else {
                    fetchElevation();
                }
                break;
        }
    }
}
