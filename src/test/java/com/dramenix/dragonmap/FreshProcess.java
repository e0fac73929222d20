package com.dramenix.dragonmap;

import android.content.Intent;
import android.os.Looper;

import com.dramenix.dragonmap.ui.home.HomeFragment;
import com.dramenix.dragonmap.ui.main.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Robolectric gives each test a new application but keeps the JVM's static fields. A test that
 * starts the app as a new process calls reset() first: the singletons of the map's managers and
 * stores, the cached preferences and the default event bus, start again empty (the stores then read what the previous
 * "process" saved, when the same application data is kept).
 */
public final class FreshProcess {

    private static final String[] SINGLETONS = {
            "app.storage.DatabaseHelper", "app.storage.MarkDao", "app.storage.MapShapeDao",
            "app.storage.BuyRecordDao", "app.storage.OnlineMapDao", "app.collect.CollectManager",
            "app.shape.ShapeCategoryManager", "gossip.GossipManager", "app.core.LocationHelper",
            "com.dramenix.dragonmap.ui.home.source.OtherSourceManager", "com.dramenix.dragonmap.model.user.UserProxy",
    };

    private FreshProcess() {
    }

    public static void reset() {
        try {
            for (String name : SINGLETONS) {
                clear(Class.forName(name), "instance");
            }
            clear(EventBus.class, "defaultInstance");
            clear(Class.forName("com.dramenix.dragonmap.util.base.PrefsUtils"), "prefs");
            clear(Class.forName("com.dramenix.dragonmap.util.base.SharedPreferencesUtil"), "sharedPreferences");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Starts MainActivity as SplashActivity does and taps the map tab. */
    public static MainActivity openMapTab() {
        HomeFragment.isFullScreen = false;
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        main.findViewById(R.id.map_tab_key).findViewById(R.id.click_target).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Opens a KML file with the app: SplashActivity passes it on to MainActivity, which is returned. */
    public static MainActivity openKml(java.io.File kml) {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        com.dramenix.dragonmap.util.base.PrefsUtils.putBoolean2(app, "key_first_open", false);
        Intent view = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(android.net.Uri.fromFile(kml), "application/vnd.google-earth.kml+xml")
                .setClassName(app, com.dramenix.dragonmap.ui.main.SplashActivity.class.getName());
        com.dramenix.dragonmap.ui.main.SplashActivity splash = Robolectric.buildActivity(
                com.dramenix.dragonmap.ui.main.SplashActivity.class, view).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        Intent toMain = shadowOf(splash).getNextStartedActivity();
        org.junit.Assert.assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return opened;
    }

    private static void clear(Class<?> type, String fieldName) throws Exception {
        Field field = type.getDeclaredField(fieldName);
        if (Modifier.isStatic(field.getModifiers())) {
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
