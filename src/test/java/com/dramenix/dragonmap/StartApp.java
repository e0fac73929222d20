package com.dramenix.dragonmap;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dramenix.dragonmap.ui.main.MainActivity;
import com.dramenix.dragonmap.ui.main.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import server.DragonServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * README's start command: does the host's part of starting the app (Robolectric creates App from
 * the manifest), starts SplashActivity with the launcher intent, follows the app to MainActivity
 * and saves a PNG of each screen it reaches in target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartApp {

    /** The replacement for the app's own server, on this machine; the app is pointed at it. */
    @BeforeClass
    public static void startServer() throws Exception {
        DragonServer.startShared();
    }

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        shadowOf(getMainLooper()).idle();
        save(splash.getWindow().getDecorView(), "1-splash");
        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent != null) {
            save(consent.getWindow().getDecorView(), "2-privacy-consent");
        }

        // Agreeing runs App.initDeferred, whose signature check ends a process that isn't the
        // signed app: the launcher goes on to MainActivity as the consent would.
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null) {
            next = new Intent(splash, MainActivity.class);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(getMainLooper()).idle();
        Dialog notice = ShadowDialog.getLatestDialog();
        if (notice != null && notice != consent && notice.isShowing()) {
            save(notice.getWindow().getDecorView(), "3-main-notice");
            notice.dismiss();
        }
        int[] tabs = {R.id.discover_tab_key, R.id.map_tab_key, R.id.game_tab_key};
        String[] names = {"4-tab-discover", "5-tab-map", "6-tab-me"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).findViewById(R.id.click_target).performClick();
            shadowOf(getMainLooper()).idle();
            save(main, names[i]);
        }
    }

    private static void save(Activity activity, String name) throws Exception {
        save(activity.getWindow().getDecorView(), name);
    }

    private static void save(View view, String name) throws Exception {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: target/screens/" + name + ".png");
    }
}
