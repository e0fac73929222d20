package com.dramenix.dragonmap.ui.discover;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.model.user.User;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.util.base.PrefsUtils;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedLooper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import app.core.ServerTimeSync;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test support for the Discover tab's tests: background work, server time and the app's singletons. */
public final class Background {

    private Background() {
    }

    /**
     * Idles the main looper until done holds; in between it blocks until a background thread posts
     * the next message to the main looper (no fixed sleeps).
     */
    public static void until(BooleanSupplier done) {
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(getMainLooper());
        long end = System.currentTimeMillis() + 20000;
        looper.idle();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("background work did not finish");
            }
            looper.poll(500);
            looper.idle();
        }
    }

    /**
     * A new process: the app's singletons that hold data read from files start again. Tests that
     * share a JVM start each from here.
     */
    public static void freshProcess() {
        String[][] singletons = {
                {"com.dramenix.dragonmap.model.user.UserProxy", "instance"},
                {"app.quiz.LevelManager", "instance"},
                {"com.dramenix.dragonmap.ui.discover.my.MyMapRepository", "instance"},
                {"onlinemap.OnlineMapManager", "instance"},
                {"app.storage.BuyRecordDao", "instance"},
                {"app.storage.OnlineMapDao", "instance"},
                {"app.storage.DatabaseHelper", "instance"},
                {"app.core.LocationHelper", "instance"},
                {"com.dramenix.dragonmap.util.base.PrefsUtils", "prefs"}};
        try {
            for (String[] s : singletons) {
                Field field = Class.forName(s[0]).getDeclaredField(s[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Logs in a user (as the server's login answer sets it), VIP or not, with this much gold. */
    public static void logIn(boolean vip, int gold) {
        User user = new Gson().fromJson("{\"id\":\"7001\",\"uid\":\"7001\",\"name\":\"tester\",\"gold\":" + gold
                + ",\"vip\":" + vip + "}", User.class);
        UserProxy.getInstance().setUser(user);
    }

    /** Syncs the server time from the server replacement, as the app does at start. */
    public static void syncServerTime() {
        ServerTimeSync.getInstance().reset();
        ServerTimeSync.getInstance().requestServerTime(null);
        until(() -> ServerTimeSync.getInstance().getOffset() != null);
    }

    /** An install first opened 20 minutes ago, with the server time synced: ads may show (AdManager.isFrequencyAllowed). */
    public static void adsAllowed() {
        // SettingsStore's first-open time (kept once), set as an install of 20 minutes ago would have it
        PrefsUtils.putLong2(App.getInstance(), "key_first_open_time", System.currentTimeMillis() - 20 * 60 * 1000L);
        syncServerTime();
    }

    /** The view of a list's item, after laying the list out on a large screen. */
    public static View item(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Starts the activity the given one has just started, with that intent. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, next).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }
}
