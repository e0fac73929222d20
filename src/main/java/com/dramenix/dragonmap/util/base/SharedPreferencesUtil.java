/*
 * Stores and reads String, long and boolean values in one app-private preferences file named
 * "share_prefile". The SharedPreferences object is created on first use and cached in a static
 * field. Every put and removeParam writes with commit, which blocks until the value is saved.
 */
package com.dramenix.dragonmap.util.base;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {

    /**
     * Once set, this is reused for all later calls, and the Context passed later is ignored.
     */
    private static SharedPreferences sharedPreferences = null;

    /**
     * Not synchronized itself; it is guarded only when called from the synchronized get and put
     * methods.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences("share_prefile",
                    Context.MODE_PRIVATE);
        }

        return sharedPreferences;
    }

    public static synchronized void putParams(Context context, String name,
            String value) {
        // The boolean result of commit, which reports whether the write succeeded, is discarded.
        getSharedPreferences(context).edit().putString(name, value).commit();
    }

    public static synchronized void putParams(Context context, String name,
            long value) {
        getSharedPreferences(context).edit().putLong(name, value).commit();
    }

    public static synchronized void putParams(Context context, String name,
            boolean value) {
        getSharedPreferences(context).edit().putBoolean(name, value).commit();
    }

    /**
     * The getters return defValue for a missing key. Reading a key stored with a different type
     * throws ClassCastException.
     */
    public static synchronized long getParams(Context context, String name,
            long defValue) {
        return getSharedPreferences(context).getLong(name, defValue);
    }

    public static synchronized String getParams(Context context, String name,
            String defValue) {
        return getSharedPreferences(context).getString(name, defValue);
    }

    public static synchronized boolean getParams(Context context, String name,
            boolean defValue) {
        return getSharedPreferences(context).getBoolean(name, defValue);
    }

    /**
     * Unlike the other methods this is not synchronized, so it does not take the class lock.
     */
    public static void removeParam(Context context, String name) {
        getSharedPreferences(context).edit().remove(name).commit();
    }
}
