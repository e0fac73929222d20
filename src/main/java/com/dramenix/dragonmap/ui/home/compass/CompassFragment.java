/*
 * Compass screen that wires three lifecycle observers into its view: a location manager whose
 * fixes fill two text fields as degrees, minutes and seconds, an orientation sensor that turns the
 * compass dial, and a pressure sensor whose altitude text fills a height row. The observers are
 * attached to the view lifecycle, so they start and stop with the view rather than with the
 * fragment. Location needs the fine-location permission. The fragment asks for it through
 * EasyPermissions, and it tells the location manager to start once the permission is granted or
 * the user comes back from the app settings screen.
 */
package com.dramenix.dragonmap.ui.home.compass;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ads.AdsManager;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.util.base.SharedPreferencesUtil;
import com.dramenix.dragonmap.util.other.AnalyzeUtil;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class CompassFragment extends BaseFragment implements EasyPermissions.PermissionCallbacks {

    /**
     * Request code sent with the location permission request; the grant and deny callbacks below
     * do not check it.
     */
    private static final int REQUEST_CODE_GET_LOCATION = 10;

    private CompassLocationManager mLocationMgr;
    private TextView mText1, mText2;

    private CompassView mCompassView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup mContentView = (ViewGroup) inflater.inflate(R.layout.fragment_compass, container, false);

        mCompassView = mContentView.findViewById(R.id.compassView);
        TextView titleTv = mContentView.findViewById(R.id.title_tv);
        mCompassView.setChangedCallback(new CompassView.OnOrientationChangeListener() {
            // Last title shown, so the title text is only reset when the dial reports different
            // text.
            private String lastText;

            @Override
            public void onOrientationChanged(String text4Center) {
                if (!text4Center.equals(lastText)) {
                    titleTv.setText(text4Center);
                    lastText = text4Center;
                }
            }
        });
        mText1 = mContentView.findViewById(R.id.text1);
        mText2 = mContentView.findViewById(R.id.text2);

        AdsManager.showInterstitial(getActivity(), "inter");

        AnalyzeUtil.sendEvent(AnalyzeUtil.SCR_COMPASS, AnalyzeUtil.KEY_ACTION, "show");

        // 位置监听
        mLocationMgr = new CompassLocationManager(new Runnable() {
            @Override
            public void run() {
                // Runs on every location fix, after the manager has stored the new latitude and
                // longitude, so these getters read that same fix.
                mText1.setText(dblToLocation(mLocationMgr.getLatitude()));
                mText2.setText(dblToLocation(mLocationMgr.getLongitude()));
            }
        });
        // Registered before checkAndRequestPermission so mLocationMgr already exists when
        // onPermissionsGranted or onActivityResult calls doRequestLocation; as an observer it also
        // starts updates by itself at ON_START when the permission is already held.
        getViewLifecycleOwner().getLifecycle().addObserver(mLocationMgr);
        checkAndRequestPermission();

        // Each orientation reading in degrees goes straight to the dial.
        getViewLifecycleOwner().getLifecycle().addObserver(new CompassOrientationSensorManager(orientation -> {
            mCompassView.setVal(orientation);
        }));
        TextView text4 = mContentView.findViewById(R.id.text4);
        ViewGroup heightLayout = mContentView.findViewById(R.id.heightLayout);
        getViewLifecycleOwner().getLifecycle().addObserver(new CompassPressureSensorManager(text -> {
            // The height row is made visible on every reading, so it shows once the first pressure
            // value arrives.
            heightLayout.setVisibility(View.VISIBLE);
            text4.setText(text);
        }));

        mContentView.findViewById(R.id.back).setOnClickListener(view -> getActivity().finish());

        // 提示
        if (!SharedPreferencesUtil.getParams(getContext(), "key_compass_tip_show_times", false)){
            mContentView.<TextView>findViewById(R.id.tip_tv).setVisibility(View.VISIBLE);
            SharedPreferencesUtil.putParams(getContext(), "key_compass_tip_show_times", true);
        }
        return mContentView;
    }

    // 检查定位权限
    private void checkAndRequestPermission() {
        // Below Android M the permission is granted at install, so no runtime request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!EasyPermissions.hasPermissions(App.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                EasyPermissions.requestPermissions(this, getString(R.string.tip_no_permission_location), REQUEST_CODE_GET_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions turns the raw result into a call to onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        try {
            // Starts location updates now that the permission exists, since ON_START may already
            // have run without it.
            mLocationMgr.doRequestLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings dialog opened from onPermissionsDenied returns here; location is requested
        // again without rechecking the permission, and any failure is only printed.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            try {
                mLocationMgr.doRequestLocation();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decimal degrees to degrees, minutes and seconds, each truncated toward zero. 39.9042 gives
     * 39°54'15". A negative input carries the sign on the degrees only: -12.5 gives -12°30'0".
     */
    public static String dblToLocation(double d) {
        int degree = (int) d;
        // An int of 0 prints no sign, so the minus is added by hand only when a negative value
        // truncates to 0 degrees: -0.5 gives -0°30'0".
        String text = (d < 0 && degree == 0 ? "-" : "") + degree + "°";

        // The absolute value keeps minutes and seconds positive; the fraction times 60 gives
        // minutes, and the fraction of that times 60 gives seconds.
        d = Math.abs(d - degree) * 60;
        degree = (int) d;
        text = text.concat(degree + "'");

        d = (d - degree) * 60;
        degree = (int) d;
        text = text.concat(degree + "\"");
        return text;
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Only a permanent denial opens the app settings dialog; a plain denial leaves location
        // off until the permission is asked for again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    public static CompassFragment newInstance() {
        return new CompassFragment();
    }
}
