/*
 * Drives FullScreenActivity's map viewer on a PNG copied from the shared server into the files
 * dir. open writes that image and opens the viewer, passing disableSave through unchanged; pinch
 * builds two-finger events centred on x=500. The tests check that a pinch zooms to the maximum
 * scale and slides the bottom bar away. They also check that a VIP's save asks for the storage
 * permission and then saves to Pictures, and that saving is refused for a non-VIP and for a map
 * that forbids it.
 */
package com.dramenix.dragonmap.ui.discover.map;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.FullScreenActivity;
import com.dramenix.dragonmap.ui.discover.Background;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;

import server.DragonServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The full-screen map image: zoom, and saving it to the gallery (VIP or video, storage permission). */
@RunWith(RobolectricTestRunner.class)
public class MapViewerTest {

    /**
     * The two storage permissions a save asks for; their count is checked against the request the
     * viewer makes.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @BeforeClass
    public static void startServer() throws Exception {
        DragonServer.startShared();
    }

    @Before
    public void setUp() {
        Background.freshProcess();
    }

    /** Opens the viewer as the map summary does, on a downloaded map image. */
    private static FullScreenActivity open(boolean disableSave) throws Exception {
        // The image is written to the same file each time, so a second open replaces it.
        File map = new File(App.getInstance().getFilesDir(), "world_terrain");
        try (FileOutputStream out = new FileOutputStream(map)) {
            out.write(DragonServer.startShared().getFile("map/world_terrain.png"));
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // disableSave is handed to the viewer as given; true makes the save button refuse even a
        // VIP.
        FullScreenActivity.openMapDetails(from, map.getAbsolutePath(), disableSave);
        return Background.follow(from, FullScreenActivity.class);
    }

    private static MotionEvent pinch(int action, float spread) {
        // Pointer 0 sits spread pixels left of x=500 and pointer 1 spread pixels right, both at
        // y=800, so a spread of 100 gives 400 and 600.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 500 + (i == 0 ? -spread : spread);
            coords[i].y = 800;
        }
        // Builds one event from the two pointers, with no meta or button state and precision 1 on
        // both axes.
        return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void aPinchZoomsInAndHidesTheBar() throws Exception {
        FullScreenActivity viewer = open(false);
        SubsamplingScaleImageView image = viewer.findViewById(R.id.mapView);
        // A bitmap the size of the image view gives draw a canvas to render into.
        Bitmap screen = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        // the image is decoded in the background; the first frame drawn after that makes it ready
        Background.until(() -> {
            image.draw(new Canvas(screen));
            return image.isReady();
        });
        float start = image.getScale();
        // The first finger goes down at 400, where pointer 0 lies for a spread of 100; pointer 1
        // is then added with its index shifted into the action.
        image.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 800, 0));
        image.onTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100));
        image.onTouchEvent(pinch(MotionEvent.ACTION_MOVE, 110));
        // Widening the fingers from 200 to 800 pixels apart overshoots the limit, so the scale
        // ends clamped at getMaxScale.
        image.onTouchEvent(pinch(MotionEvent.ACTION_MOVE, 400));
        assertTrue(image.getScale() > start);
        assertEquals(image.getMaxScale(), image.getScale(), 0.001);
        // 400 ms of looper time lets the bar's hide animation finish, leaving it translated by
        // minus its own height.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        View bar = viewer.findViewById(R.id.bottomBar);
        assertTrue(bar.getHeight() > 0);
        assertEquals(-bar.getHeight(), bar.getTranslationY(), 0.5);
    }

    @Test
    public void aVipSavesTheMapAfterTheStoragePermissionIsGranted() throws Exception {
        Background.logIn(true, 0);
        FullScreenActivity viewer = open(false);
        viewer.findViewById(R.id.btnSave).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // A VIP sees the free-save text rather than the VIP-only dialog.
        assertEquals("您是VIP用户，可以免费保存此地图", dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Idling after the confirm lets the viewer make its permission request.
        shadowOf(getMainLooper()).idle();
        // asked for the storage permission first; granted, the map is saved
        String[] asked = shadowOf(viewer).getLastRequestedPermission().requestedPermissions;
        assertEquals(STORAGE.length, asked.length);
        shadowOf(viewer).grantPermissions(STORAGE);
        // The viewer's own request code is read back and passed to onRequestPermissionsResult
        // together with both grants.
        int requestCode = shadowOf(viewer).getLastRequestedPermission().requestCode;
        viewer.onRequestPermissionsResult(requestCode, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The toast names a path under Pictures/.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("已保存到 Pictures/"));
    }

    @Test
    public void savingIsRefusedWithoutVipOrAdsAndWhenTheMapForbidsIt() throws Exception {
        FullScreenActivity viewer = open(false);
        viewer.findViewById(R.id.btnSave).performClick();
        MaterialDialog vipOnly = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(vipOnly.getContentView().getText().toString().startsWith("此功能仅对VIP用户开放"));
        // The refusal happens before any save starts, so no toast is shown at all.
        assertNull(ShadowToast.getTextOfLatestToast());

        Background.logIn(true, 0);
        // With disableSave set to true, even a VIP gets the save_failure_message dialog.
        viewer = open(true);
        viewer.findViewById(R.id.btnSave).performClick();
        MaterialDialog forbidden = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(viewer.getString(R.string.save_failure_message), forbidden.getContentView().getText().toString());
    }
}
