/*
 * Shows a compass dial whose rotation follows the orientation sensor, the current latitude and
 * longitude, and an altitude fetched from the server. Heading values come from a
 * CompassOrientationSensorManager tied to the view lifecycle and go straight to compassView.
 * Location fixes arrive as FinishLocationEvent on the EventBus after LocationHelper's permission
 * check; each one updates the coordinate labels and calls requestElevation. The requesting flag
 * and the disposable link the elevation request to onDestroyView. Together they allow at most one
 * request at a time, and a pending request is disposed when the view is destroyed.
 */
package com.dramenix.dragonmap.ui.discover.tool.compass;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.event.FinishLocationEvent;

import app.net.ApiClient;
import app.text.TextConstants;

import app.map.ToastHelper;

import ads.AdManager;

import app.map.CoordinateConverter;

import app.map.SafeAnalytics;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.model.common.SimpleObserver;
import com.dramenix.dragonmap.util.base.PrefsUtils;

import app.core.LocationHelper;

import java.util.HashMap;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class CompassFragment extends BaseFragment {
    private CompassView compassView;

    private TextView latitudeView;
    private TextView longitudeView;
    private TextView altitudeView;

    /**
     * Holds the running elevation request so onDestroyView can dispose it.
     */
    private Disposable disposable;

    /**
     * True from the start of requestElevation until onNext or onError; fixes that arrive in
     * between are ignored.
     */
    private boolean requesting;

    public static CompassFragment newInstance() {
        return new CompassFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_compass, container, false);
        // Registration is paired with the unregister in onDestroyView. EventBus throws if the same
        // subscriber is registered twice, so the two calls must stay balanced.
        EventBus.getDefault().register(this);

        compassView = rootView.findViewById(R.id.compass_view);

        final TextView addressView = rootView.findViewById(R.id.text_address);
        compassView.setOnTextChangedListener(new CompassView.OnTextChangedListener() {
            private String lastText;

            @Override
            public void onTextChanged(String text) {
                // Empty text keeps the previous address on screen, and repeated text is skipped,
                // so addressView changes only on a real change.
                if (!TextUtils.isEmpty(text) && !text.equals(lastText)) {
                    addressView.setText(text);
                    lastText = text;
                }
            }
        });

        latitudeView = rootView.findViewById(R.id.txt_latitude);
        longitudeView = rootView.findViewById(R.id.txt_longitude);
        altitudeView = rootView.findViewById(R.id.txt_altitude);

        AdManager.showInter(getActivity(), AdManager.getInterPlacement());

        LocationHelper.getInstance().checkPermissionWithDialogForFragment(this);

        // Added to the view lifecycle, not the fragment lifecycle, so the sensor listener is
        // registered on start and removed on stop of the view.
        getViewLifecycleOwner().getLifecycle().addObserver(new CompassOrientationSensorManager(this::updateCompassRotation));

        rootView.findViewById(R.id.btn_back).setOnClickListener(this::onBackClicked);

        // The flag starts false, so the tip shows on the first open and the flag is then set to
        // true; after that it is never shown again.
        if (!PrefsUtils.getBoolean2(getContext(), "key_compass_tip_show_times", false)) {
            rootView.findViewById(R.id.text_help_tip).setVisibility(View.VISIBLE);
            PrefsUtils.putBoolean2(getContext(), "key_compass_tip_show_times", true);
        }

        SafeAnalytics.onEvent("e_compass_show");

        return rootView;
    }

    private void updateCompassRotation(float compassRotation) {
        compassView.updateRotation(compassRotation);
    }

    private void onBackClicked(View v) {
        getActivity().finish();
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so the text views can be updated
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishLocationEvent(FinishLocationEvent event) {
        try {
            latitudeView.setText(LocationHelper.formatDms(event.location.getLatitude()));
            longitudeView.setText(LocationHelper.formatDms(event.location.getLongitude()));

            requestElevation(event.location.getLatitude(), event.location.getLongitude());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The WGS-84 fix is converted to GCJ-02 with longitude first; the result keeps longitude at
     * index 0 and latitude at index 1.
     */
    private void requestElevation(double lat, double lng) {
        if (requesting) return;
        requesting = true;
        final double[] latLng = CoordinateConverter.wgs84ToGcj02(lng, lat);
        // The empty string only starts the chain, and map ignores it; the signed HTTP call runs on
        // the io scheduler.
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(response -> {
                    HashMap<String, String> paramMap = new HashMap<>();
                    paramMap.put("lat", String.valueOf(latLng[1]));
                    paramMap.put("lng", String.valueOf(latLng[0]));

                    if (ApiClient.addSignedParams(paramMap)) {
                        return ApiClient.getJson(TextConstants.serverHost + "elevation", paramMap, String.class);
                    }

                    // RxJava 2 does not allow null from map, so this case ends in onError and
                    // shows 0.0.
                    return null;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<String>() {
                    @Override
                    public void onNext(String response) {
                        requesting = false;
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // The value is cut to an int before display, so 123.7 becomes 123 and
                            // is shown as 123.0 followed by the unit.
                            double elevation = (int) jsonObject.getJSONArray("results").getJSONObject(0).getDouble("elevation");

                            altitudeView.setText(elevation + "米");
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastHelper.makeText(App.getInstance(), "查询失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The flag is cleared here too, so the next location fix can try again.
                        requesting = false;
                        altitudeView.setText("0.0米");
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Passes results to LocationHelper, which handles the permission request started in
        // onCreateView.
        LocationHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        EventBus.getDefault().unregister(this);

        try {
            // requesting is reset only when a request was subscribed, so after the view is
            // destroyed a new view can make requests again.
            if (disposable != null) {
                disposable.dispose();
                disposable = null;
                requesting = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
