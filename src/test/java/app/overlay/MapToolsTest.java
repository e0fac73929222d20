/*
 * Tests the map tab's tools menu: the compass dial and its rotation, choosing and importing dial
 * images, the VIP-only elevation query, and the dial of the web-page map. setUp resets process
 * state, server time and the static full-screen flag. It also makes RxJava's io scheduler a
 * trampoline, so background work runs on the calling thread before a click returns. openMapTab
 * stores the main activity and its MapView. openTool opens the tools button's list and clicks the
 * item at a given index, which works only after chooseListItem has laid out the dialog's list.
 */
package app.overlay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dramenix.dragonmap.FreshProcess;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.user.User;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.ui.home.HomeFragment;
import com.dramenix.dragonmap.ui.home.map.MapSettingsFragment;
import com.dramenix.dragonmap.ui.home.source.tool.gossip.GossipSwitchActivity;
import com.dramenix.dragonmap.ui.main.MainActivity;
import com.dramenix.dragonmap.util.base.GsonUtil;
import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.MapView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import app.core.ServerTimeSync;
import app.map.CoordinateConverter;
import gossip.GossipManager;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import server.DragonServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map's tools menu: compass dial, dial chooser, elevation query, and the web-page map's dial. */
@RunWith(RobolectricTestRunner.class)
public class MapToolsTest {

    private MainActivity main;
    /**
     * The map view is the first child of map_container, read after openMapTab.
     */
    private MapView mapView;

    @BeforeClass
    public static void startServer() throws Exception {
        DragonServer.startShared();
    }

    @Before
    public void setUp() {
        FreshProcess.reset();
        ServerTimeSync.getInstance().reset();
        // A static flag that one test could leave set for the next.
        HomeFragment.isFullScreen = false;
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        // Restores RxJava's default schedulers after the trampoline set in setUp.
        RxJavaPlugins.reset();
    }

    private void openMapTab() {
        main = FreshProcess.openMapTab();
        mapView = (MapView) ((ViewGroup) main.findViewById(R.id.map_container)).getChildAt(0);
    }

    private static void chooseListItem(int index) {
        RecyclerView items = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        items.measure(0, 0);
        // The dialog's list is laid out at 500 by 1000 so that its rows exist to be clicked.
        items.layout(0, 0, 500, 1000);
        items.getChildAt(index).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private void openTool(int index) {
        main.findViewById(R.id.btn_tools).performClick();
        chooseListItem(index);
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // Exact 720 by 2000 specs give the chooser's grid a fixed size, so a stable set of child
        // views is created.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        return list;
    }

    @Test
    public void compassDialFollowsTheMapAndCloses() {
        openMapTab();
        // Index 1 is the compass tool, and index 2 is the elevation tool.
        openTool(1);
        ImageView dial = main.findViewById(R.id.gossip);
        assertEquals(R.drawable.ic_gossip_1, shadowOf(dial.getDrawable()).getCreatedFromResId());

        mapView.getMapboxMap().setCamera(new CameraOptions.Builder().bearing(90.0).build());
        // The dial turns against the map. A bearing of 90 gives a rotation of 270, which is 360
        // minus the bearing.
        assertEquals(270f, dial.getRotation(), 0);

        main.findViewById(R.id.btn_exit).performClick();
        shadowOf(getMainLooper()).idle();
        // The exit button hides the whole overlay container.
        assertEquals(View.GONE, main.findViewById(R.id.map_overlay_container).getVisibility());
    }

    @Test
    public void dialFromTheGalleryIsImportedChosenAndShown() throws Exception {
        openMapTab();
        openTool(1);
        main.findViewById(R.id.btn_gossip_switch).performClick();
        // The test builds the chooser from the intent the main activity started.
        GossipSwitchActivity chooser = Robolectric.buildActivity(GossipSwitchActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView dials = laidOut(chooser.findViewById(R.id.recycler_view));
        // The last grid item opens a list. Its item 1 starts an ACTION_GET_CONTENT pick for an
        // image.
        dials.getChildAt(dials.getChildCount() - 1).performClick();
        chooseListItem(1);
        Intent pick = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        File picture = new File(chooser.getCacheDir(), "dial.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A 64 by 64 PNG written to the cache is returned as the picked image's file URI.
        shadowOf(chooser).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        shadowOf(getMainLooper()).idle();
        // After the import the dial list holds five images.
        assertEquals(5, GossipManager.getInstance().getImages().size());

        // The grid is laid out again to show the new item. Clicking item 3 chooses a dial and
        // closes the chooser.
        laidOut(dials).getChildAt(3).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(chooser.isFinishing());
        assertTrue(GossipManager.getInstance().getCurrentImage().isLocal());
        ImageView dial = main.findViewById(R.id.gossip);
        // Glide's target tag on the dial shows that the local image was loaded through Glide.
        assertNotNull(dial.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));
    }

    @Test
    public void elevationQueryIsForVipsOnly() {
        openMapTab();
        openTool(2);
        // No VIP user is set, so the query answers with the VIP-only dialog.
        main.findViewById(R.id.btn_query).performClick();

        assertEquals("此功能仅对VIP用户开放，您现在还不是VIP用户，无法使用此功能。",
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
    }

    @Test
    public void elevationOfTheMapCentreComesFromTheServer() throws Exception {
        // A VIP user is installed before the map tab opens.
        UserProxy.getInstance().setUser(GsonUtil.fromJson("{\"uid\":\"u1\",\"vip\":true}", User.class));
        openMapTab();
        // The arguments are longitude then latitude (116.4 can only be a longitude). The server is
        // given the converted pair with its two values swapped, so the elevation is stored at the
        // map centre's converted position.
        double[] gcj = CoordinateConverter.wgs84ToGcj02(116.40395, 39.91507);
        DragonServer.startShared().putElevation(gcj[1], gcj[0], 44.0);
        openTool(2);
        main.findViewById(R.id.btn_query).performClick();
        shadowOf(getMainLooper()).idle();

        // 44.0 from the server is shown as "44".
        assertEquals("44", ((TextView) main.findViewById(R.id.elevation_text)).getText().toString());
    }

    @Test
    public void webPageMapHasItsOwnCompassDial() {
        openMapTab();
        MapSettingsFragment.saveSourceType(1003);
        // Saving the source type does not switch the map by itself; the posted event makes the map
        // reload the source.
        org.greenrobot.eventbus.EventBus.getDefault().post(new event.MapSourceChangedEvent());
        main.findViewById(R.id.other_map_container).performClick();
        // Item 0 of the list that other_map_container opens shows the web page, with its own dial.
        chooseListItem(0);

        ImageView dial = main.findViewById(R.id.gossip_image_view);
        assertEquals(R.drawable.ic_gossip_1, shadowOf(dial.getDrawable()).getCreatedFromResId());
        main.findViewById(R.id.reset_btn).performClick();
        com.tencent.smtt.sdk.WebView page = (com.tencent.smtt.sdk.WebView)
                ((ViewGroup) main.findViewById(R.id.frame_other)).getChildAt(0);
        // The reset button sends setRotate(0) to the page. The last loaded URL is read from the
        // platform WebView behind the page.
        assertEquals("javascript:setRotate(0);",
                shadowOf((android.webkit.WebView) page.getView()).getLastLoadedUrl());
    }
}
