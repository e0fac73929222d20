/*
 * Tests saved places from end to end through the real main activity. Places are added by
 * long-pressing the map, then opened by a tap for editing, sharing and deletion, and listed in
 * MapCollectActivity with one ViewPager page per category for moving, removal, category deletion,
 * show-on-map and KML export and import. Each test starts from FreshProcess.reset() with the
 * RxJava IO scheduler swapped for trampoline, and idles the main looper after each action so
 * posted results land before the asserts. Tests seed the CollectManager singleton directly, and
 * the screens read that same store; the helpers read titles back from the map's annotations and
 * from rows laid out by hand.
 */
package com.dramenix.dragonmap.ui.home.collcet;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dramenix.dragonmap.FreshProcess;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.online.MapMarker;
import com.dramenix.dragonmap.ui.home.HomeFragment;
import com.dramenix.dragonmap.ui.main.MainActivity;
import com.mapbox.geojson.Point;
import com.mapbox.maps.MapView;
import com.mapbox.maps.plugin.annotation.AnnotationPlugin;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.collect.CollectManager;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Saved places: added on the map, shown, edited, shared, deleted, and listed by category. */
@RunWith(RobolectricTestRunner.class)
public class MapCollectActivityTest {

    private MainActivity main;
    /**
     * Taken as the first child of R.id.map_container and set together with main by openMapTab, so
     * a test has to call openMapTab, directly or through openList, before it uses markerTitles or
     * reads the camera.
     */
    private MapView mapView;

    /** The app's server replacement, before the app's classes read where their server is. */
    @org.junit.BeforeClass
    public static void startServer() throws Exception {
        // JUnit runs this once for the class, before any test opens an activity.
        server.DragonServer.startShared();
    }

    @Before
    public void setUp() {
        FreshProcess.reset();
        // The flag is static and outlives a test in the same JVM, so it is set back explicitly
        // instead of keeping whatever value an earlier test left.
        HomeFragment.isFullScreen = false;
        // The stores' background work runs at once; its results still come back on the main looper.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        // Undoes the trampoline override so that later test classes get the normal IO scheduler.
        RxJavaPlugins.reset();
        // The next test's App must not see key_first_open=false in the cached preferences.
        com.dramenix.dragonmap.util.base.PrefsUtils.remove2(RuntimeEnvironment.getApplication(), "key_first_open");
        // Reset again at the end so the singletons of this test do not leak into the next class.
        FreshProcess.reset();
    }

    private void openMapTab() {
        main = FreshProcess.openMapTab();
        mapView = (MapView) ((ViewGroup) main.findViewById(R.id.map_container)).getChildAt(0);
    }

    private List<String> markerTitles() {
        List<String> titles = new ArrayList<>();
        // Marker labels are read from the text field of each annotation, so a place shows up here
        // under its title.
        AnnotationPlugin plugin = mapView.getPlugin("MAPBOX_ANNOTATION_PLUGIN_ID");
        // Only the first annotation manager is read; markers held by any other manager are not
        // seen.
        for (PointAnnotation a : ((PointAnnotationManager) plugin.getAnnotationManagers().get(0)).getAnnotations()) {
            titles.add(a.getTextField());
        }
        return titles;
    }

    private static void editMarker(String title, String desc) {
        // The editor must be the most recent dialog, so this has to be called right after the
        // long-press, the edit action or a rejected save.
        Dialog editor = ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.inputName)).setText(title);
        ((EditText) editor.findViewById(R.id.inputDesc)).setText(desc);
        editor.findViewById(R.id.tvConfirm).performClick();
        // Idles the looper so the saved marker reaches the map before the caller asserts on it.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Builds a place at the fixed point 30.5, 114.3 whose time is the id parsed as a long; "100"
     * gives time 100, and an id that is not numeric throws NumberFormatException.
     */
    private static MapMarker marker(String id, String title, String category) {
        MapMarker m = new MapMarker();
        m.setId(id);
        m.setTitle(title);
        m.setCategory(category);
        m.setLatitude(30.5);
        m.setLongitude(114.3);
        m.setColorType(9001);
        m.setCoordinateType(1001);
        m.setTime(Long.parseLong(id));
        return m;
    }

    @Test
    public void placeAddedOnTheMapIsShownEditedSharedAndDeleted() {
        openMapTab();
        Point where = Point.fromLngLat(114.3, 30.5);
        // A long-press at this point opens the editor for a new place.
        mapView.longPress(where);
        // An empty name is rejected with a toast and the editor stays open as the latest dialog,
        // so the next editMarker call fills in that same editor.
        editMarker("", "");
        assertEquals("请输入名称", ShadowToast.getTextOfLatestToast());
        editMarker("公司", "三楼");
        // A valid save dismisses the editor.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(markerTitles().contains("公司"));

        // A tap on the same point hits the new marker and opens its detail dialog.
        mapView.tap(where);
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("三楼", ((TextView) detail.findViewById(R.id.tvDesc)).getText().toString());
        // The edit action reopens the editor; saving it updates the same marker, and the map now
        // shows the new title.
        detail.findViewById(R.id.dialog_menu_edit).performClick();
        editMarker("新公司", "三楼");
        assertTrue(markerTitles().contains("新公司"));

        mapView.tap(where);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_menu_share).performClick();
        shadowOf(getMainLooper()).idle();
        // Robolectric only records the started activity, so the share is checked as the next
        // intent started from main.
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://uri.amap.com/marker?position="));

        mapView.tap(where);
        // Delete first asks for confirmation in a MaterialDialog; its positive button carries out
        // the removal.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDelete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The place is gone from the store and from the map's annotations.
        assertTrue(CollectManager.getInstance().getMarkers().isEmpty());
        assertFalse(markerTitles().contains("新公司"));
    }

    /**
     * Opens the list from the map tab's collect button, then builds MapCollectActivity from the
     * intent that was recorded, since Robolectric does not start it by itself.
     */
    private MapCollectActivity openList() {
        openMapTab();
        main.findViewById(R.id.action_collect).performClick();
        MapCollectActivity list = Robolectric.buildActivity(MapCollectActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Idles so the list's pages and rows are filled before the caller reads them.
        shadowOf(getMainLooper()).idle();
        return list;
    }

    /** The page of the category, made current, with its rows laid out. */
    private static View page(MapCollectActivity list, String category) {
        ViewPager pager = list.findViewById(R.id.view_pager);
        // The page index follows the order of the category list in CollectManager.
        int index = CollectManager.getInstance().getCategories().indexOf(category);
        pager.setCurrentItem(index);
        shadowOf(getMainLooper()).idle();
        // Asks the adapter for the fragment at that index in order to reach the page's view.
        View page = ((androidx.fragment.app.Fragment) pager.getAdapter().instantiateItem(pager, index)).getView();
        RecyclerView rows = page.findViewById(R.id.marker_list);
        // A RecyclerView only creates row views during layout, so without this explicit 720×2000
        // measure and layout getChildCount would stay 0.
        rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 720, 2000);
        return page;
    }

    /**
     * Counts only the rows that were laid out, which is every row that fits in the 2000-pixel
     * height set by page.
     */
    private static List<String> rowTitles(View page) {
        RecyclerView rows = page.findViewById(R.id.marker_list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    /**
     * Clicks the first row whose title matches exactly, and fails the test if there is none.
     */
    private static void select(View page, String title) {
        RecyclerView rows = page.findViewById(R.id.marker_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (title.equals(((TextView) rows.getChildAt(i).findViewById(R.id.title)).getText().toString())) {
                rows.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Picks an item in the latest MaterialDialog list by the start of its label, so "旅行" matches
     * any label that begins with it.
     */
    private static void chooseItem(String text) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView items = dialog.getRecyclerView();
        // measure(0, 0) passes the UNSPECIFIED spec for both sides, so the list sizes itself to
        // its items before the layout creates them.
        items.measure(0, 0);
        items.layout(0, 0, 500, 1000);
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView label = items.getChildAt(i).findViewById(R.id.md_title);
            if (label.getText().toString().startsWith(text)) {
                items.getChildAt(i).performClick();
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    @Test
    public void placesAreListedByCategoryMovedAndKeptAcrossARestart() {
        // Both places go straight into the store under the 全部 category before the list is opened.
        CollectManager.getInstance().addMarker(marker("100", "山顶", "全部"));
        CollectManager.getInstance().addMarker(marker("200", "湖边", "全部"));
        MapCollectActivity list = openList();
        assertEquals(2, rowTitles(page(list, "全部")).size());

        // Adds a 旅行 category through the menu's input dialog; the pager then holds two pages, 全部
        // and 旅行.
        shadowOf(list).clickMenuItem(R.id.action_add_category);
        MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
        input.getInputEditText().setText("旅行");
        input.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(2, ((ViewPager) list.findViewById(R.id.view_pager)).getAdapter().getCount());

        View all = page(list, "全部");
        select(all, "山顶");
        all.findViewById(R.id.move_btn).performClick();
        // The move dialog lists the target categories, and picking 旅行 moves the selected place
        // there.
        chooseItem("旅行");
        assertEquals(java.util.Collections.singletonList("山顶"), rowTitles(page(list, "旅行")));

        // A new process reads the places and categories back from storage.
        FreshProcess.reset();
        assertEquals("山顶", CollectManager.getInstance().getMarkersByCategory("旅行").get(0).getTitle());
        assertTrue(CollectManager.getInstance().getCategories().contains("旅行"));
    }

    @Test
    public void removingFromACategoryKeepsThePlaceAndAnEmptyCategoryCanBeDeleted() {
        // The category is created before the place that names it.
        CollectManager.getInstance().addCategory("旅行");
        CollectManager.getInstance().addMarker(marker("100", "山顶", "旅行"));
        MapCollectActivity list = openList();

        View trip = page(list, "旅行");
        select(trip, "山顶");
        // Removing a place from a category, once confirmed, returns it to 全部 instead of deleting
        // it.
        trip.findViewById(R.id.delete_btn).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("全部", CollectManager.getInstance().getMarkers().get(0).getCategory());

        trip = page(list, "旅行");
        // Once its last place has left, the category page shows action_btn, and a click on it
        // deletes the category.
        assertEquals(View.VISIBLE, trip.findViewById(R.id.action_btn).getVisibility());
        trip.findViewById(R.id.action_btn).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(CollectManager.getInstance().getCategories().contains("旅行"));
        assertEquals("分类已删除", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void afterACategoryIsDeletedTheNextCategorysPageShowsItsOwnPlaces() {
        CollectManager.getInstance().addCategory("旅行");
        CollectManager.getInstance().addCategory("工作");
        CollectManager.getInstance().addMarker(marker("100", "公司", "工作"));
        MapCollectActivity list = openList();

        // Deletes 旅行, which sits before 工作 in the category order, so the pages after it move down
        // one index.
        page(list, "旅行").findViewById(R.id.action_btn).performClick();
        shadowOf(getMainLooper()).idle();

        // The 工作 page must list its own place, not rows kept from the page that used to hold that
        // index.
        assertEquals(java.util.Collections.singletonList("公司"), rowTitles(page(list, "工作")));
    }

    @Test
    public void listActionsCheckTheSelection() {
        CollectManager.getInstance().addMarker(marker("100", "山顶", "全部"));
        CollectManager.getInstance().addMarker(marker("200", "湖边", "全部"));
        MapCollectActivity list = openList();
        View all = page(list, "全部");

        // With nothing selected, edit shows a toast and does nothing.
        all.findViewById(R.id.edit_btn).performClick();
        assertEquals("请先选中要编辑的收藏点", ShadowToast.getTextOfLatestToast());
        select(all, "山顶");
        select(all, "湖边");
        // With two rows selected, show-on-map accepts only a single place.
        all.findViewById(R.id.on_map_btn).performClick();
        assertEquals("一次只能查看1个收藏点", ShadowToast.getTextOfLatestToast());
        // With 全部 as the only category there is nowhere to move to.
        all.findViewById(R.id.move_btn).performClick();
        assertEquals("无法移动，请创建新的分类", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showOnMapMovesTheMapToThePlace() {
        MapMarker far = marker("100", "雪山", "全部");
        far.setLatitude(27.9);
        far.setLongitude(86.9);
        CollectManager.getInstance().addMarker(far);
        MapCollectActivity list = openList();
        View all = page(list, "全部");
        select(all, "雪山");
        // Show-on-map closes the list and moves the camera of the main map, the one held in
        // mapView since openList.
        all.findViewById(R.id.on_map_btn).performClick();
        shadowOf(getMainLooper()).idle();

        assertTrue(list.isFinishing());
        Point center = mapView.getMapboxMap().getCameraState().getCenter();
        assertEquals(86.9, center.longitude(), 1e-9);
        assertEquals(27.9, center.latitude(), 1e-9);
    }

    @Test
    public void exportedKmlOpenedWithTheAppImportsTheSamePlaces() throws Exception {
        MapMarker gcj = marker("100", "山顶", "旅行");
        gcj.setCoordinateType(1002);
        CollectManager.getInstance().addCategory("旅行");
        CollectManager.getInstance().addMarker(gcj);
        CollectManager.getInstance().setCurrentCategory("都不显示"); // else the next place joins 旅行
        // The title contains an ampersand, which must be escaped in the KML's XML to come back
        // unchanged.
        CollectManager.getInstance().addMarker(marker("200", "湖边 & 桥", "全部"));
        MapCollectActivity list = openList();

        shadowOf(list).clickMenuItem(R.id.action_export);
        Intent chooser = shadowOf(list).getNextStartedActivity();
        // Export starts a chooser that wraps the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/vnd.google-earth.kml+xml", send.getType());
        java.io.File kml = CollectManager.getKmlFile();
        assertTrue(kml.length() > 0);

        // The store is emptied and 旅行 removed, so only the import can bring both places and the
        // category back.
        CollectManager.getInstance().clearAll(null);
        CollectManager.getInstance().removeCategory("旅行");
        shadowOf(getMainLooper()).idle();

        // Opens the exported file with the app in a new process.
        MainActivity opened = FreshProcess.openKml(kml);

        assertEquals("成功导入2个收藏点", ShadowToast.getTextOfLatestToast());
        assertEquals(MapCollectActivity.class.getName(),
                shadowOf(opened).getNextStartedActivity().getComponent().getClassName());
        List<MapMarker> trip = CollectManager.getInstance().getMarkersByCategory("旅行");
        assertEquals("山顶", trip.get(0).getTitle());
        // The expected longitude comes from converting 114.3, 30.5 with gcj02ToWgs84; the imported
        // place, saved with coordinate type 1002, must match wgs[0] to within 1e-9.
        double[] wgs = app.map.CoordinateConverter.gcj02ToWgs84(114.3, 30.5);
        assertEquals(wgs[0], trip.get(0).getLongitude(), 1e-9);
        assertEquals("湖边 & 桥", CollectManager.getInstance().getMarkersByCategory("全部").get(0).getTitle());
        assertTrue(CollectManager.getInstance().getCategories().contains("旅行"));
    }
}
