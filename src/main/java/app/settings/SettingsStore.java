package app.settings;

import android.content.Context;
import android.text.format.DateUtils;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.BuildConfig;
import com.dramenix.dragonmap.common.Constant;
import com.dramenix.dragonmap.util.base.DateUtils2;
import com.dramenix.dragonmap.util.base.GsonUtil;
import com.dramenix.dragonmap.util.base.PrefsUtils;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * App state kept in the shared preferences file: sign-in, raffle, reward video, push, SMS code,
 * first-open and check times, the planet type, and string lists stored as JSON. Keys that
 * common.SystemParams also uses (sign-in, raffle, push) are the same, so both see one state.
 */
public class SettingsStore {

    private static final String KEY_LAST_WATCH_VIDEO_TIME = "key_last_watch_video_time";
    private static final String KEY_LAST_SIGN_IN_DLG_SHOW_TIME = "key_last_sign_in_dlg_show_time";
    private static final String KEY_LAST_CODE_TIME = "key_last_code_time";
    private static final String KEY_FIRST_OPEN_TIME = "key_first_open_time";
    private static final String KEY_LAST_MY_MAP_SYNC_TIME = "key_last_my_map_sync_time";
    private static final String KEY_LAST_CHECK_VERSION_TIME = "key_last_check_version_time";
    private static final String KEY_PLANET_TYPE = "key_planet_type";
    /** PlanetActivity.PLANET_ORDINARY, the type shown before one is chosen. */
    private static final int DEFAULT_PLANET_TYPE = 2001;

    // WeChat pay/login keys: BuildConfig's hidden strings.
    public static String getWxAppId() {
        return BuildConfig.WX_APPID;
    }

    public static String getAppKeyId() {
        return BuildConfig.WX_PARTNER_ID;
    }

    public static String getWxAppSecret() {
        return BuildConfig.WX_APP_KEY;
    }

    /**
     * The list saved under key, or null when nothing was saved.
     */
    public static List<String> getStringList(String key) {
        String json = PrefsUtils.getString3(App.getInstance(), key, null);
        if (json == null) {
            return null;
        }
        try {
            return GsonUtil.fromJson(json, new TypeToken<List<String>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void saveStringList(List<String> list, String key) {
        PrefsUtils.putString2(App.getInstance(), key, GsonUtil.toJson(list));
    }

    public static int getPlanetType() {
        return (int) PrefsUtils.getLong2(App.getInstance(), KEY_PLANET_TYPE, DEFAULT_PLANET_TYPE);
    }

    public static void savePlanetType(int type) {
        PrefsUtils.putLong2(App.getInstance(), KEY_PLANET_TYPE, type);
    }

    // Sign-in
    public static void recordSignInTime(Context context) {
        PrefsUtils.putLong2(context, Constant.KEY_LAST_SIGN_IN_TIME, System.currentTimeMillis());
    }

    public static long getLastSignInTime(Context context) {
        return PrefsUtils.getLong2(context, Constant.KEY_LAST_SIGN_IN_TIME, 0L);
    }

    /**
     * Start of the day after the last sign-in: the next sign-in is due then.
     */
    public static long getNextSignInDayStart(Context context) {
        return DateUtils2.startOfDay(getLastSignInTime(context) + DateUtils.DAY_IN_MILLIS);
    }

    public static int getSignInTimes(Context context) {
        return (int) PrefsUtils.getLong2(context, Constant.KEY_SIGN_IN_TIMES, 0L);
    }

    public static void incrementSignInTimes(Context context) {
        PrefsUtils.putLong2(context, Constant.KEY_SIGN_IN_TIMES, getSignInTimes(context) + 1);
    }

    public static void recordSignInDlgShowTime(Context context) {
        PrefsUtils.putLong2(context, KEY_LAST_SIGN_IN_DLG_SHOW_TIME, System.currentTimeMillis());
    }

    public static long getLastSignInDlgShowTime(Context context) {
        return PrefsUtils.getLong2(context, KEY_LAST_SIGN_IN_DLG_SHOW_TIME, 0L);
    }

    // Gold tasks
    public static void recordRaffleTime(Context context) {
        PrefsUtils.putLong2(context, Constant.KEY_LAST_RAFFLE_TIME, System.currentTimeMillis());
    }

    public static long getLastRaffleTime(Context context) {
        return PrefsUtils.getLong2(context, Constant.KEY_LAST_RAFFLE_TIME, 0L);
    }

    public static void recordWatchVideoTime(Context context) {
        PrefsUtils.putLong2(context, KEY_LAST_WATCH_VIDEO_TIME, System.currentTimeMillis());
    }

    public static long getLastWatchVideoTime(Context context) {
        return PrefsUtils.getLong2(context, KEY_LAST_WATCH_VIDEO_TIME, 0L);
    }

    // Local push: at most one a day
    public static void recordPushTime(Context context) {
        PrefsUtils.putLong2(context, Constant.KEY_LAST_PUSH_TIME, System.currentTimeMillis());
    }

    public static boolean isPushedToday(Context context) {
        return DateUtils.isToday(PrefsUtils.getLong2(context, Constant.KEY_LAST_PUSH_TIME, 0L));
    }

    // SMS login code
    public static void recordCodeTime(Context context) {
        PrefsUtils.putLong2(context, KEY_LAST_CODE_TIME, System.currentTimeMillis());
    }

    public static long getLastCodeTime(Context context) {
        return PrefsUtils.getLong2(context, KEY_LAST_CODE_TIME, 0L);
    }

    /**
     * Keeps the first (server) time the app was opened; later calls leave it unchanged.
     */
    public static void recordFirstOpenTime(Context context, long time) {
        if (getFirstOpenTime(context) <= 0) {
            PrefsUtils.putLong2(context, KEY_FIRST_OPEN_TIME, time);
        }
    }

    public static long getFirstOpenTime(Context context) {
        return PrefsUtils.getLong2(context, KEY_FIRST_OPEN_TIME, 0L);
    }

    public static void recordMyMapSyncTime(Context context) {
        PrefsUtils.putLong2(context, KEY_LAST_MY_MAP_SYNC_TIME, System.currentTimeMillis());
    }

    public static long getLastMyMapSyncTime(Context context) {
        return PrefsUtils.getLong2(context, KEY_LAST_MY_MAP_SYNC_TIME, 0L);
    }

    /**
     * When the online params were last fetched (they are fetched at most once per 3 days).
     */
    public static void recordCheckVersionTime(Context context) {
        PrefsUtils.putLong2(context, KEY_LAST_CHECK_VERSION_TIME, System.currentTimeMillis());
    }

    public static long getLastCheckVersionTime(Context context) {
        return PrefsUtils.getLong2(context, KEY_LAST_CHECK_VERSION_TIME, 0L);
    }
}
