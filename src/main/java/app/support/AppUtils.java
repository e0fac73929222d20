package app.support;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.util.base.Md5Util;
import com.dramenix.dragonmap.util.base.NetworkUtils;
import com.dramenix.dragonmap.util.base.PrefsUtils;
import com.dramenix.dragonmap.util.base.WindowUtils;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import app.net.ApiClient;
import app.net.ApiParams;
import app.net.ResponseCallback;
import app.text.TextConstants;

/**
 * Display, view, version and clipboard helpers shared by the whole app.
 */
public class AppUtils {

    /**
     * The versionName the app was first installed with, recorded once by initInstalledVersion.
     */
    private static final String KEY_INSTALLED_VERSION = "key_installed_version";

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The activity a view lives in, unwrapping ContextWrappers; null if there is none.
     */
    public static Activity getActivityFromView(View view) {
        if (view == null) {
            return null;
        }
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * light true: dark status-bar text and icons on a white status bar (API 23+).
     */
    public static void setLightStatusBar(boolean light, Window window) {
        if (window != null) {
            WindowUtils.setStatusBarLightMode(light, window);
        }
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * True while the fragment is attached to a live activity and not being removed, so async
     * results can still touch its views.
     */
    public static boolean isFragmentAlive(Fragment fragment) {
        if (fragment == null || !fragment.isAdded() || fragment.isRemoving() || fragment.isDetached()) {
            return false;
        }
        Activity activity = fragment.getActivity();
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) App.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Full display height including system bars.
     */
    public static int getRealHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return context.getResources().getDisplayMetrics().heightPixels;
        }
        Point size = new Point();
        wm.getDefaultDisplay().getRealSize(size);
        return size.y;
    }

    /**
     * {width, height} in pixels of the app's display area.
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    private static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Days since the app was first installed, counting the install day as day 1.
     */
    public static int getInstallDays(Context context) {
        try {
            long first = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            return (int) TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - first) + 1;
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the URL in whatever app handles ACTION_VIEW.
     */
    public static void jumpUrl(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the versionName the app was first installed with. Later launches (after upgrades)
     * keep the first value.
     */
    public static void initInstalledVersion() {
        App app = App.getInstance();
        if (PrefsUtils.getString3(app, KEY_INSTALLED_VERSION, null) == null) {
            String current = getVersionName(app);
            if (current != null) {
                PrefsUtils.putString2(app, KEY_INSTALLED_VERSION, current);
            }
        }
    }

    /**
     * True when the version the app was first installed with is older than the given one,
     * comparing dotted numbers part by part ("2.17.4" is older than "3.22.0"). Before
     * initInstalledVersion has run the current versionName is used.
     */
    public static boolean isVersionOlderThan(String version) {
        App app = App.getInstance();
        String installed = PrefsUtils.getString3(app, KEY_INSTALLED_VERSION, null);
        if (installed == null) {
            installed = getVersionName(app);
        }
        if (installed == null) {
            return false;
        }
        return compareVersions(installed, version) < 0;
    }

    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int va = i < pa.length ? parsePart(pa[i]) : 0;
            int vb = i < pb.length ? parsePart(pb[i]) : 0;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parsePart(String part) {
        int end = 0;
        while (end < part.length() && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Integer.parseInt(part.substring(0, end));
    }

    /**
     * Android 9 shows a "detected problems with API compatibility" dialog for apps reaching hidden
     * APIs (SDKs do so through reflection). This turns the warning off the way the platform's own
     * ActivityThread flag allows.
     */
    public static void disableHiddenApiWarning() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        try {
            Class<?> clazz = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = clazz.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            Object activityThread = currentActivityThread.invoke(null);
            java.lang.reflect.Field field = clazz.getDeclaredField("mHiddenApiWarningShown");
            field.setAccessible(true);
            field.setBoolean(activityThread, true);
        } catch (Throwable e) {
            // Not present on this platform: nothing to turn off.
        }
    }

    /**
     * Uploads the signed-in user's gold to the app's server (the same request as the gold dialog's
     * sync button), so the account on the server follows the device. Nothing is sent for a user
     * who is not signed in, or while offline.
     */
    public static void syncCloudData() {
        if (!UserProxy.getInstance().isLogin() || !NetworkUtils.isNetworkAvailable(App.getInstance())) {
            return;
        }
        ApiClient.requestAsync(TextConstants.PAY_URL, ApiParams.changeGoldParams(), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailure() {
            }
        }, "GET");
    }

    /**
     * The planet (earth) page URL, signed like the app's other requests: timestamp in seconds,
     * sign = md5(package name + app signature + last five digits of the timestamp), and the image
     * level (1 standard, 2 high definition).
     */
    public static String buildImageUrl(Context context, long serverTimeMillis, int imgLevel) {
        String timestamp = String.valueOf(serverTimeMillis / 1000);
        String sign = Md5Util.md5(context.getPackageName() + Md5Util.appSignature(context)
                + timestamp.substring(timestamp.length() - 5));
        return TextConstants.earthMapUrl + "?timestamp=" + timestamp + "&sign=" + sign + "&imgLevel=" + imgLevel;
    }
}
