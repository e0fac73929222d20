/*
 * Keeps one process-wide location fix and the permission flow that leads to it. requestLocation
 * delegates to a LocationCallback, which asks a LocationClient for a fix only if fine or coarse
 * location is granted. On success the shared LocationInfo is updated in place and a
 * FinishLocationEvent is posted on the default EventBus, unless enableLocation started the
 * request. The dialog methods explain the need for permission and request it with code 10, and
 * onRequestPermissionsResult then restarts the request. Static helpers convert decimal coordinates
 * to and from degrees, minutes and seconds.
 */
package app.core;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import app.event.FinishLocationEvent;
import app.map.ToastHelper;
import app.support.AppUtils;

import com.dramenix.dragonmap.App;

import location.LocationClient;
import location.LocationListener;
import location.LocationResult;
import location.LocationServices;

import geo.LocationInfo;

import pub.devrel.easypermissions.EasyPermissions;

import org.greenrobot.eventbus.EventBus;

public class LocationHelper {

    /**
     * Volatile so the double-checked locking in getInstance cannot hand out a partly constructed
     * helper.
     */
    private static volatile LocationHelper instance = null;

    /**
     * Only fine location is checked and requested here, while LocationCallback.execute also
     * proceeds with coarse location alone.
     */
    private static final String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Set only by enableLocation. It makes the next successful fix update the location without
     * posting FinishLocationEvent.
     */
    private boolean pendingEnable;
    /**
     * Updated in place by each successful fix and never reassigned, so getLocation and every
     * FinishLocationEvent hand out this same object.
     */
    private LocationInfo location = new LocationInfo();
    /**
     * Created along with the helper, so the LocationClient inside it is obtained when the helper
     * is constructed.
     */
    private LocationTask task = new LocationCallback();

    abstract class LocationTask {
        abstract void execute();
    }

    public static LocationHelper getInstance() {
        if (instance == null) {
            synchronized (LocationHelper.class) {
                if (instance == null) {
                    instance = new LocationHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Before Android M permissions are granted at install time, so older releases report true
     * without checking.
     */
    public static boolean hasLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return EasyPermissions.hasPermissions(App.getInstance(), locationPermissions);
        }
        return true;
    }

    public void requestLocation() {
        task.execute();
    }

    public LocationInfo getLocation() {
        return location;
    }

    /**
     * The requestCode is not checked; only the first grant result decides. An empty result array
     * throws, is caught and yields false, the same as a denial.
     */
    public boolean onRequestPermissionsResult(int requestCode,
                                              String[] permissions, int[] grantResults) {
        try {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestLocation();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true when the explanation dialog was shown and the outcome is still pending, false
     * when permission was already held or the release predates M and a fix was requested at once.
     * Back and outside taps cannot dismiss the dialog, so the positive button leads on to the
     * system prompt.
     */
    public boolean checkPermissionWithDialog(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!EasyPermissions.hasPermissions(App.getInstance(), locationPermissions)) {
                MaterialDialog mDialog = new MaterialDialog.Builder(activity)
                        .theme(Theme.LIGHT)
                        .content(2131820941)
                        .titleColor(Color.BLACK)
                        .cancelable(false)
                        .canceledOnTouchOutside(false)
                        .title("定位")
                        .positiveText(2131820942)
                        .onPositive((dialog, action) -> {
                            requestPermissionForActivity(activity, dialog, action);
                        })
                        .build();
                // Replaces the window background with a white shape with 6dp corners so the dialog
                // appears rounded.
                GradientDrawable shap = new GradientDrawable();
                shap.setCornerRadius(AppUtils.dp2px(activity, 6f));
                shap.setColor(Color.WHITE);
                mDialog.getWindow().setBackgroundDrawable(shap);
                mDialog.show();
                return true;
            } else {
                requestLocation();
            }
        } else {
            requestLocation();
        }
        return false;
    }

    /**
     * Same flow as checkPermissionWithDialog, but the request goes through the fragment, so the
     * system delivers the result to that fragment.
     */
    public boolean checkPermissionWithDialogForFragment(Fragment fragment) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!EasyPermissions.hasPermissions(App.getInstance(), locationPermissions)) {
                MaterialDialog mDialog = new MaterialDialog.Builder(fragment.getContext())
                        .theme(Theme.LIGHT)
                        .content(2131820941)
                        .titleColor(Color.BLACK)
                        .cancelable(false)
                        .canceledOnTouchOutside(false)
                        .title("定位")
                        .positiveText(2131820942)
                        .onPositive((dialog, action) -> {
                            requestPermissionForFragment(fragment, dialog, action);
                        })
                        .build();
                GradientDrawable shap = new GradientDrawable();
                shap.setCornerRadius(AppUtils.dp2px(fragment.getContext(), 6f));
                shap.setColor(Color.WHITE);
                mDialog.getWindow().setBackgroundDrawable(shap);
                mDialog.show();
                return true;
            } else {
                requestLocation();
            }
        } else {
            requestLocation();
        }
        return false;
    }

    private static void requestPermissionForFragment(Fragment fragment, MaterialDialog dialog, DialogAction action) {
        // Request code 10 is shared with the activity path.
        fragment.requestPermissions(locationPermissions, 10);
    }

    private static void requestPermissionForActivity(Activity activity, MaterialDialog dialog, DialogAction action) {
        // Activity.requestPermissions exists only from API 23; it is reached only from inside the
        // M branch of checkPermissionWithDialog.
        activity.requestPermissions(locationPermissions, 10);
    }

    public void enableLocation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (EasyPermissions.hasPermissions(App.getInstance(), locationPermissions)) {
                // Set before the request so onSuccess sees it and skips the event for this fix.
                pendingEnable = true;
                requestLocation();
            } else {
                ToastHelper.makeText(App.getInstance(), "您没有授予“定位”权限，默认您的位置为“北京-天安门”", Toast.LENGTH_LONG).show();
            }
        } else {
            pendingEnable = true;
            requestLocation();
        }
    }

    /**
     * Shares location and pendingEnable with the enclosing helper and acts as both the task and
     * the listener handed to the client.
     */
    class LocationCallback extends LocationTask implements LocationListener<LocationResult> {

        private LocationClient client = LocationServices.getClient(App.getInstance());

        @Override
        void execute() {
            // 精确和粗略定位权限都没有时不请求定位
            if (ContextCompat.checkSelfPermission(App.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(App.getInstance(), Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
                // Returning here means no callback runs, so neither the location nor pendingEnable
                // changes.
                return;
            }
            client.requestLocation(this);
        }

        @Override
        public void onSuccess(LocationResult locationResult) {
            // Updated before posting so subscribers read the new fix through the shared object.
            location.update(locationResult);
            if (pendingEnable) {  // 由 enableLocation 发起的定位只更新位置，不发送事件
                pendingEnable = false;
            } else {
                EventBus.getDefault().post(new FinishLocationEvent(location));
            }
        }

        @Override
        public void onFailure(@NonNull Exception e) {
            // pendingEnable is cleared here, so the next successful fix after a failed enable
            // posts the event.
            pendingEnable = false;
            ToastHelper.makeText(App.getInstance(), "GPS信号弱，定位失败", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Truncates toward zero, keeping the sign: -12.5 gives -12 and 12.9 gives 12.
     */
    public static int degrees(double location) {
        return (int) location;
    }

    /**
     * The fractional part times 60, truncated, then made positive for negative input: -12.5 gives
     * -0.5 * 60 = -30, times -1 = 30.
     */
    public static int minutes(double location) {
        return ((int) (60 * (location - degrees(location)))) * (location < 0 ? -1 : 1);
    }

    /**
     * Seconds come from the fraction left after whole minutes: 12.5125 gives t1 = 30.75 and t2 =
     * 45.0, returned as 45.00. The default locale decides the decimal separator.
     */
    public static String seconds(double location) {
        double t1 = 60 * (location - degrees(location));
        double t2 = 60 * (t1 - (int) t1);
        return String.format("%.2f", Math.abs(t2));
    }

    /**
     * The sign comes from d alone: d = -12, m = 30, s = 45 gives (30 + 0.75) / 60 = 0.5125, then
     * 12.5125, returned as -12.5125.
     */
    public static double toDecimal(int d, int m, double s) {
        double decimal = (m + s / 60) / 60;
        decimal = Math.abs(d) + decimal;
        return (d < 0 ? -decimal : decimal);
    }

    /**
     * For a value between -1 and 0 the degrees print as 0 with no sign, so a minus is prefixed:
     * -0.5 becomes -0°30'0.00".
     */
    public static String formatDms(double location) {
        return (location < 0 && degrees(location) == 0 ? "-" : "")
                + degrees(location) + "°" + minutes(location) + "'" + seconds(location) + "\"";
    }

}
