package com.dramenix.dragonmap;

import android.os.Looper;

import com.dramenix.dragonmap.model.user.User;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.util.base.PrefsUtils;
import com.google.gson.Gson;

import java.util.function.BooleanSupplier;

import ads.AdManager;
import app.core.ServerTimeSync;
import app.settings.SettingsStore;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: a run after the first one. App has started with "key_first_open" true, so its
 * initDeferred (and the signature check in it, which ends a process that isn't the signed app)
 * returned early; the flag is turned false afterwards, as the consent would, and the part of
 * initDeferred the ads need (AdManager.initAds) is done here.
 */
public final class LaterRun {
    public static final long MINUTE = 60 * 1000L;

    private LaterRun() {
    }

    /** The app was first opened firstOpenAgo ms ago (by the server's clock) and has consented since. */
    public static void start(long firstOpenAgo) throws Exception {
        resetAppState();
        freshPrefs();
        PrefsUtils.putBoolean2(App.getInstance(), "key_first_open", false);
        SettingsStore.recordFirstOpenTime(App.getInstance(), System.currentTimeMillis() - firstOpenAgo);
        syncServerTime();
        AdManager.initAds(App.getInstance());
    }

    /**
     * Undoes start(): the next test's App must start as a first run again (else App.onCreate runs
     * initDeferred's signature check).
     */
    public static void end() throws Exception {
        PrefsUtils.putBoolean2(App.getInstance(), "key_first_open", true);
        freshPrefs();
    }

    /**
     * Empty prefs. PrefsUtils keeps the first SharedPreferences it is given in a static field: the
     * prefs of an earlier test's App.
     */
    public static void freshPrefs() throws Exception {
        java.lang.reflect.Field field = PrefsUtils.class.getDeclaredField("prefs");
        field.setAccessible(true);
        field.set(null, null);
        App.getInstance().getSharedPreferences("share_prefile", android.content.Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * Waits for the online params App asked for at its start (OPManager.init), so that a late answer
     * can't overwrite params a test loads after changing them. Call it before anything idles the
     * main thread.
     */
    public static void appParamsLoaded() throws Exception {
        freshPrefs();
        waitFor(() -> PrefsUtils.getLong2(App.getInstance(), "hwAdVersionCode", -1) >= 0);
    }

    /** Drops the known server time and asks the server again, as a return to the app does. */
    public static void syncServerTime() throws Exception {
        ServerTimeSync.getInstance().reset();
        ServerTimeSync.getInstance().requestServerTime(null);
        waitFor(() -> ServerTimeSync.getInstance().getOffset() != null);
    }

    /**
     * Robolectric makes a new App for each test but keeps static fields: activities earlier tests
     * left started still count, and their background time stays.
     */
    public static void resetAppState() throws Exception {
        setAppStatic("activityCount", 0);
        setAppStatic("backgroundTime", 0L);
    }

    /** As if the app went to the background ms ago. */
    public static void backgroundSince(long ms) throws Exception {
        setAppStatic("backgroundTime", System.currentTimeMillis() - ms);
    }

    private static void setAppStatic(String name, Object value) throws Exception {
        java.lang.reflect.Field field = App.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** A logged-in user with or without VIP (the user as the server's login answer gives it). */
    public static void setVip(boolean vip) {
        UserProxy.getInstance().setUser(vip
                ? new Gson().fromJson("{\"uid\":\"10001\",\"name\":\"vip\",\"vip\":true}", User.class)
                : new User());
    }

    /** Waits for work on other threads (the server's answers), running what they post to the main thread. */
    public static void waitFor(BooleanSupplier cond) throws Exception {
        for (int i = 0; i < 400 && !cond.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(cond.getAsBoolean());
    }
}
