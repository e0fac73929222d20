/*
 * Reads and writes typed values in one private SharedPreferences file named "share_prefile". The
 * instance is fetched from the first Context passed in and cached for the whole process.
 */
package com.dramenix.dragonmap.util.base;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtils {

    /**
     * Cached by getPrefs; contexts passed in later calls are ignored once this is set.
     */
    private static SharedPreferences prefs;

    public static synchronized long getLong2(Context context, String key, long defaultValue) {
        return getPrefs(context).getLong(key, defaultValue);
    }

    public static synchronized String getString3(Context context, String key, String defaultValue) {
        return getPrefs(context).getString(key, defaultValue);
    }

    public static synchronized boolean getBoolean2(Context context, String key, boolean defaultValue) {
        return getPrefs(context).getBoolean(key, defaultValue);
    }

    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("share_prefile", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * commit() writes to disk synchronously on the calling thread; its success result is
     * discarded.
     */
    public static synchronized void putLong2(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).commit();
    }

    public static synchronized void putString2(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).commit();

    }

    public static synchronized void putBoolean2(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).commit();
    }

    public static void remove2(Context context, String key) {
        getPrefs(context).edit().remove(key).commit();

    }
}
