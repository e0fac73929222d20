/*
 * A compass screen that turns an image against the device heading and labels the heading with a
 * direction word and its whole degree. It also shows air pressure, an altitude derived from it,
 * and latitude and longitude as degree-minute-second text. onCreateView binds the views and system
 * services, shows an interstitial, logs the visit and asks for fine location. onResume then
 * registers the orientation and pressure sensors and, with permission, network location updates,
 * and onPause undoes them. Sensor events arrive in onSensorChanged and location fixes in
 * onLocationChanged, both writing straight into the views, with currentDegree carried between
 * orientation events.
 */
package com.dramenix.dragonmap.ui.home;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ads.AdsManager;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.util.other.AnalyzeUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CompassFragment extends BaseFragment implements SensorEventListener, LocationListener {

    private ImageView mImage;
    private TextView mDegree;
    private TextView mText1, mText2, mText3, mText4;
    /**
     * Rotation the image was last animated to, stored as the negated heading so the next animation
     * starts where the previous one ended.
     */
    private float currentDegree = 0f;
    private SensorManager mSensorManager;
    private LocationManager mLocationManager;

    public static CompassFragment newInstance() {
        return new CompassFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.fragment_compass, container, false);
        mImage = contentView.findViewById(R.id.image);
        mDegree = contentView.findViewById(R.id.tip);
        mText1 = contentView.findViewById(R.id.text1);
        mText2 = contentView.findViewById(R.id.text2);
        mText3 = contentView.findViewById(R.id.text3);
        mText4 = contentView.findViewById(R.id.text4);
        // onResume and onPause rely on both managers being set here.
        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        AdsManager.showInterstitial(getActivity(), "inter");
        AnalyzeUtil.sendEvent(AnalyzeUtil.SCR_COMPASS, AnalyzeUtil.KEY_ACTION, "show");
        // This only asks for the permission; updates start in onResume, which returns before
        // requesting them while the permission is still missing.
        checkAndRequestPermission();
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The orientation sensor drives the dial at game rate, while pressure, used for the
        // altitude text, updates at the slower normal rate.
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE), SensorManager.SENSOR_DELAY_NORMAL);
        // Only the network provider is used, with fixes at most every 1000 ms and no minimum
        // distance. The permission check returns after the sensors are already registered, so the
        // compass and pressure readings still run without location.
        if (mLocationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            mLocationManager.requestLocationUpdates(android.location.LocationManager.NETWORK_PROVIDER, 1000, 0, this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering this listener removes both sensor registrations made in onResume.
        mSensorManager.unregisterListener(this);
        mSensorManager.unregisterListener(this);
        // removeUpdates is reached only when the permission is held, the same condition under
        // which updates were requested.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mLocationManager.removeUpdates(this);
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            float degree = sensorEvent.values[0];
            // Rotates about the image centre from the last angle to the negated heading, so the
            // dial turns against the device's rotation.
            RotateAnimation ra = new RotateAnimation(
                    currentDegree,
                    -degree,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f);
            ra.setDuration(200);
            // fillAfter keeps the final rotation on screen once the 200 ms animation ends.
            ra.setFillAfter(true);
            mImage.startAnimation(ra);
            currentDegree = -degree;
            // The heading is truncated to whole degrees for both the sector test and the label;
            // for example 345.7 becomes 345, which takes the first branch because it is 340 or
            // more.
            int idegree = (int) degree;
            StringBuilder sb = new StringBuilder();
            if (idegree <= 22 || idegree >= 340) {
                sb.append("北");
                mDegree.setText(sb);
            } else if (idegree <= 75) {
                sb.append("东北");
                mDegree.setText(sb);
            } else if (idegree <= 110) {
                sb.append("东");
                mDegree.setText(sb);
            } else if (idegree <= 158) {
                sb.append("东南");
                mDegree.setText(sb);
            } else if (idegree <= 202) {
                sb.append("南");
                mDegree.setText(sb);
            } else if (idegree <= 248) {
                sb.append("西南");
                mDegree.setText(sb);
            } else if (idegree <= 291) {
                sb.append("西");
                mDegree.setText(sb);
            } else if (idegree <= 339) {
                sb.append("西北");
                mDegree.setText(sb);
            }
            // The label is rebuilt on each event as direction word, a full-width space, then the
            // whole degree; a heading of 90 passes the 110 test and ends in 90°.
            sb.append("　").append(idegree).append("°");
            mDegree.setText(sb);
        } else {
            // Only two sensors are registered, so any other event is taken as pressure in hPa.
            float value = sensorEvent.values[0];
            mText3.setText(value + "hPa");
            DecimalFormat df = new DecimalFormat("0.00");
            df.getRoundingMode();

            // Altitude comes from the ratio of the reading to the 1013.25 hPa reference; a reading
            // of exactly 1013.25 gives a ratio of 1 and an altitude of 0.00.
            double altitude = 44330000 * (1 - Math.pow((value / 1013.25), 0.00019029495718363463));
            mText4.setText(df.format(altitude) + "M");
        }
    }

    @Override
    public void onAccuracyChanged(android.hardware.Sensor sensor, int i) {
    }

    @Override
    public void onLocationChanged(Location location) {
        // Both coordinates are shown as degree-minute-second text through dblToLocation.
        if (location != null) {
            mText1.setText(dblToLocation(location.getLatitude()));
            mText2.setText(dblToLocation(location.getLongitude()));
        }
    }

    /**
     * 经纬度转拼接格式
     */
    public static String dblToLocation(double location) {
        // Splits a decimal coordinate into truncated degrees, minutes and seconds; 12.25 gives
        // 12°15′0″ and -12.25 gives -12°15′0″, since minutes use the absolute remainder. The
        // explicit minus covers values between -1 and 0, where the int cast yields 0 and would
        // drop the sign: -0.5 gives -0°30′0″.
        int du = (int) location;
        String ll = (location < 0 && du == 0 ? "-" : "") + String.valueOf(du) + "°";
        double fen = Math.abs(location - du) * 60;
        int f = (int) fen;
        ll += String.valueOf(f) + "′";
        double miao = (fen - f) * 60;
        int m = (int) miao;
        ll += String.valueOf(m) + "″";

        return ll;
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Android 6.0 及以上版本动态权限申请
     */
    private void checkAndRequestPermission() {
        if (Build.VERSION.SDK_INT < 23) { //6.0才用动态权限
            return;
        }

        List<String> list = new ArrayList<>();
        if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            list.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // A request is made only when something is missing, so an already granted permission shows
        // no dialog.
        if (list.size() > 0) {
            String[] permissions = new String[list.size()];
            list.toArray(permissions);
            requestPermissions(permissions, 0x400);
        }
    }

}
