/*
 * Records trips end to end under Robolectric. Before every test, accounts and the singletons
 * holding trip, location and database state are reset. Each test signs in a VIP user and records a
 * three-fix trip from the list screen. It then checks the list, deletion from the preview, or a
 * photo saved after the preview was recreated. Each next screen is a CommonActivity built from the
 * intent the previous activity started, and asynchronous saves are awaited with Accounts.waitFor
 * on a condition over OrbitRepository.
 */
package com.dramenix.dragonmap.ui.home.online.orbit;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.CommonHost;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.core.location.LocationService;
import com.dramenix.dragonmap.model.user.User;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import app.storage.DatabaseHelper;
import login.Accounts;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Trip recording (ui/home/online/orbit): a recorded trip is listed; deleting it from its preview removes it. */
@RunWith(RobolectricTestRunner.class)
public class OrbitTest {

    @Before
    public void fresh() throws Exception {
        Accounts.server();
        Accounts.freshStart();
        // Setting each class's static field named instance to null makes the next getInstance
        // build a fresh object, so trips and location state cannot pass from one test to the next.
        // getDeclaredField throws if a class has no such field.
        for (Class<?> owner : new Class<?>[]{OrbitTracker.class, LocationService.class, DatabaseHelper.class}) {
            Field field = owner.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Starts the screen the activity's last opener asked for. */
    private static Activity next(Activity from) {
        // Robolectric removes the intent it returns here, so each call takes the next started
        // screen only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /**
     * Longitude is fixed at 116.4, so fixes differ only in latitude and address.
     */
    private static void fix(double lat, String address) {
        BDLocation location = new BDLocation();
        location.setLatitude(lat);
        location.setLongitude(116.4);
        location.setAddrStr(address);
        LocationClient.deliverTestLocation(location);
    }

    private static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** A VIP user opens the trip list, records a trip of three fixes about 111 m apart, and is back at the list. */
    private static Activity recordFromList(String uid) throws Exception {
        // The user is built from JSON with vip set to true.
        UserProxy.getInstance().setUser(new Gson().fromJson("{\"uid\":\"" + uid + "\",\"vip\":true}", User.class));
        Activity list = CommonHost.host(OrbitListFragment.newInstance());
        list.findViewById(R.id.rl_empty).performClick();
        Activity record = next(list);
        // This fix arrives before the start button and the confirm dialog, so the recorder has a
        // position when recording starts.
        fix(39.900, "天安门");
        record.findViewById(R.id.record_start_button).performClick();
        confirm();
        shadowOf(getMainLooper()).idle();
        fix(39.900, "天安门");
        // Each 0.001 degree step in latitude is about 111 m, so the fixes at 39.900, 39.901 and
        // 39.902 add up to about 222 m, shown later as "222米".
        fix(39.901, "东长安街");
        fix(39.902, "王府井");
        record.findViewById(R.id.stop_button).performClick();
        confirm();
        // The last fix (the end address) arrives before the track service answers the stop.
        fix(39.902, "王府井");
        // Waits until exactly one trip is saved; only then is the record screen expected to be
        // finishing.
        Accounts.waitFor(() -> OrbitRepository.getInstance().getOrbits().size() == 1);
        assertTrue(record.isFinishing());
        return list;
    }

    /** Taps the first trip in the list and starts its preview. */
    private static ActivityController<CommonActivity> openPreview(Activity host) {
        // Laying the list out at 1000 by 2000 creates row 0 so it can be clicked.
        RecyclerView list = host.findViewById(R.id.orbit_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).performClick();
        // The preview is returned as a controller so the photo test can recreate it.
        ActivityController<CommonActivity> preview = Robolectric.buildActivity(CommonActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        shadowOf(getMainLooper()).idle();
        return preview;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void aRecordedTripIsListed() throws Exception {
        RecyclerView list = recordFromList("orbit-1").findViewById(R.id.orbit_list);
        assertEquals(1, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View row = list.getChildAt(0);
        // The start address comes from the first fix after start, and the end address from the fix
        // that arrived after stop.
        assertEquals("天安门", text(row, R.id.tv_start_address));
        assertEquals("王府井", text(row, R.id.tv_end_address));
        assertEquals("222米", text(row, R.id.tv_distance));
    }

    @Test
    public void deletingFromThePreviewRemovesTheTrip() throws Exception {
        Activity host = recordFromList("orbit-2");
        RecyclerView list = host.findViewById(R.id.orbit_list);
        Activity preview = openPreview(host).get();
        assertEquals("222米", text(preview.getWindow().getDecorView(), R.id.tv_total_distance));
        // After the delete is confirmed and the looper idles, the preview finishes, the repository
        // is empty, and the list still open behind it shows no rows.
        shadowOf(preview).clickMenuItem(R.id.menu_action_delete);
        confirm();
        shadowOf(getMainLooper()).idle();
        assertTrue(preview.isFinishing());
        assertTrue(OrbitRepository.getInstance().getOrbits().isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void aPhotoPickedWhileThePreviewWasRecreatedIsSaved() throws Exception {
        ActivityController<CommonActivity> preview = openPreview(recordFromList("orbit-3"));
        // Photo button 2 opens a choice dialog; its item 1 starts a picker for result, and the
        // request code is kept for the reply.
        preview.get().findViewById(R.id.image_btn_photo_2).performClick();
        RecyclerView items = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        items.measure(0, 0);
        items.layout(0, 0, 500, 1000);
        items.getChildAt(1).performClick();
        int requestCode = shadowOf(preview.get()).getNextStartedActivityForResult().requestCode;
        // The system recreates the screen while the gallery is open.
        preview.recreate();
        // The 10 by 10 PNG in the cache directory serves as the picked image. After recreate,
        // preview.get() is the new activity, and that activity receives the result.
        File picked = new File(App.getInstance().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(preview.get()).callOnActivityResult(requestCode, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        // The test expects the second photo button to fill image index 1 of the first trip.
        Accounts.waitFor(() -> OrbitRepository.getInstance().getOrbits().get(0).getImgLocalFile(1).exists());
    }
}
