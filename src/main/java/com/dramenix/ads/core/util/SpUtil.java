/*
 * Wraps one private SharedPreferences file named sp_ad with typed get and put helpers keyed by
 * string. Each put writes at once through commit, and each get returns the given default when the
 * key is absent.
 */
package com.dramenix.ads.core.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtil {
    /**
     * Created on first use from whichever Context is passed in; later calls ignore their Context.
     */
    private static SharedPreferences sharedPreferences;

    public static synchronized float getParams(Context context, String key, float defaultValue) {
        return getSharedPreferences(context).getFloat(key, defaultValue);
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences("sp_ad", Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    public static synchronized void putParams(Context context, String key, String value) {
        // commit blocks until the write finishes and returns a success flag, which is ignored
        // here.
        getSharedPreferences(context).edit().putString(key, value).commit();
    }

    public static void removeParam(Context context, String key) {
        getSharedPreferences(context).edit().remove(key).commit();
    }

    public static synchronized long getParams(Context context, String key, long defaultValue) {
        return getSharedPreferences(context).getLong(key, defaultValue);
    }

    public static synchronized void putParams(Context context, String key, long value) {
        getSharedPreferences(context).edit().putLong(key, value).commit();
    }


    public static synchronized String getParams(Context context, String key, String defaultValue) {
        return getSharedPreferences(context).getString(key, defaultValue);
    }

    /**
     * A key stored under another type, such as a string, makes SharedPreferences throw
     * ClassCastException rather than return the default.
     */
    public static synchronized boolean getParams(Context context, String key, boolean defaultValue) {
        return getSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public static synchronized void putParams(Context context, String key, boolean value) {
        getSharedPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static synchronized void putParams(Context context, String key, float value) {
        getSharedPreferences(context).edit().putFloat(key, value).commit();
    }
}
