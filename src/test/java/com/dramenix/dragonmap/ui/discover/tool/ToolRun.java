package com.dramenix.dragonmap.ui.discover.tool;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.tool.Tool;
import com.dramenix.dragonmap.model.user.User;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.util.base.PrefsUtils;
import com.google.gson.Gson;
import com.dramenix.dragonmap.ui.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import java.util.function.BooleanSupplier;

import app.core.ServerTimeSync;
import server.DragonServer;
import toolbox.ToolManager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The way the app reaches a tool: MainActivity, the Discover tab, its tools button, the hub
 * (ToolActivity), the tool's chip on the all-tools page. Shared by the tools' tests.
 */
public final class ToolRun {
    private ToolRun() {
    }

    /** The app's start up to the tools hub, with no tool used yet. */
    public static ToolActivity openHub() {
        ToolManager.getInstance().clearHistory();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        shadowOf(getMainLooper()).idle();
        main.findViewById(R.id.discover_tab_key).findViewById(R.id.click_target).performClick();
        shadowOf(getMainLooper()).idle();
        main.findViewById(R.id.discoverTools).performClick();
        Intent hub = shadowOf(main).getNextStartedActivity();
        ToolActivity activity = Robolectric.buildActivity(ToolActivity.class, hub).setup().visible().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** The chip of this tool on the hub's all-tools page. */
    public static View findChip(ToolActivity hub, int toolId) {
        RecyclerView list = hub.findViewById(R.id.tool_list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            View chip = find(list, toolId);
            if (chip != null) {
                return chip;
            }
        }
        return null;
    }

    private static View find(View view, int toolId) {
        if (view.getId() == R.id.chip && view.getTag() instanceof Tool && ((Tool) view.getTag()).getId() == toolId) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), toolId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the tool's chip on the hub and gives the intent it starts (null if it starts none). */
    public static Intent tapTool(ToolActivity hub, int toolId) {
        View chip = findChip(hub, toolId);
        assertNotNull("no chip for tool " + toolId, chip);
        chip.performClick();
        shadowOf(getMainLooper()).idle();
        return shadowOf(hub).getNextStartedActivity();
    }

    /** From the app's start to the tool's screen, created, started and resumed. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(int toolId, Class<T> screen) {
        Intent intent = tapTool(openHub(), toolId);
        assertNotNull(intent);
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(screen.getName()));
        T activity = Robolectric.buildActivity(screen, intent).setup().visible().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /**
     * The server replacement's clock is known to the app, and the ads' first-open wait is over
     * (first open a day ago), as for a user of some days.
     */
    public static DragonServer serverAndClock() throws Exception {
        DragonServer server = DragonServer.startShared();
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        ServerTimeSync.getInstance().reset();
        ServerTimeSync.getInstance().syncServerTimeFromCache();
        firstOpened(86400000L);
        return server;
    }

    /** The app was first opened this long ago (server time). */
    public static void firstOpened(long agoMillis) {
        PrefsUtils.putLong2(App.getInstance(), "key_first_open_time", ServerTimeSync.getInstance().getServerTime() - agoMillis);
    }

    /** A signed-in VIP user, or no one signed in (VIP needs a sign-in). */
    public static void setVip(boolean vip) {
        UserProxy.getInstance().setUser(new Gson().fromJson(vip ? "{\"uid\":\"9001\",\"vip\":true}" : "{}", User.class));
    }

    /** Answers the screen's image picker (the last activity it started for a result) with a PNG of the bitmap. */
    public static void pickImage(Activity screen, Bitmap bitmap) throws Exception {
        File file = new File(screen.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertTrue(Intent.ACTION_GET_CONTENT.equals(picker.intent.getAction()));
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(getMainLooper()).idle();
    }

    /** Types the colour into the open colour dialog's hex field and confirms it. */
    public static void pickColor(String hex) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = find(dialog.getWindow().getDecorView(), EditText.class);
        field.requestFocus();
        field.setText(hex);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return (V) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds (background work: server, downloads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(getMainLooper()).idle();
        assertTrue("condition not reached", condition.getAsBoolean());
    }
}
