/*
 * Exercises the measure tool on a fresh map tab and the saved-shape list it feeds. It checks the
 * labels drawn on the map, what ShapeCategoryManager holds, and what is still there after
 * FreshProcess.reset. Setup opens the tools dialog and picks its first item, and IO-scheduled
 * RxJava work runs in place, so saves, deletes and imports finish before the next assertion.
 * Points are tapped on MapView coordinates, then labels and lines read the map's annotation
 * managers to see what was drawn. The line test saves, edits and deletes through 我的测绘; the polygon
 * test saves, exports to KML, deletes everything and imports the file back.
 */
package com.dramenix.dragonmap.ui.home.source.tool.shape;

import android.app.Dialog;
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
import com.dramenix.dragonmap.ui.main.MainActivity;
import com.mapbox.geojson.Point;
import com.mapbox.maps.MapView;
import com.mapbox.maps.plugin.annotation.AnnotationManager;
import com.mapbox.maps.plugin.annotation.AnnotationPlugin;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.shape.MapShape;
import app.shape.ShapeCategoryManager;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shapes drawn with the map's measure tool, named, listed in 我的测绘, exported, imported and deleted. */
@RunWith(RobolectricTestRunner.class)
public class MapShapeCollectActivityTest {

    private MainActivity main;
    /**
     * Child 0 of map_container; labels and lines read what the measure tool drew from its
     * annotation plugin.
     */
    private MapView mapView;

    /** The app's server replacement, before the app's classes read where their server is. */
    @org.junit.BeforeClass
    public static void startServer() throws Exception {
        server.DragonServer.startShared();
    }

    @Before
    public void openMeasureTool() {
        FreshProcess.reset();
        // The trampoline runs IO work on the calling thread at once, so store writes finish before
        // performClick returns; tearDown resets the plugins so other tests get the normal
        // scheduler.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        main = FreshProcess.openMapTab();
        mapView = (MapView) ((ViewGroup) main.findViewById(R.id.map_container)).getChildAt(0);
        main.findViewById(R.id.btn_tools).performClick();
        // The tools button shows a list dialog; item 0 opens the measure mode whose tb_polyline,
        // tb_polygon and save_btn controls the tests press.
        chooseListItem(0);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        // Clears the key_first_open preference after each test, so the next test starts with it
        // unset.
        com.dramenix.dragonmap.util.base.PrefsUtils.remove2(org.robolectric.RuntimeEnvironment.getApplication(), "key_first_open");
    }

    static void chooseListItem(int index) {
        // Works only while the tools list is the latest dialog shown and is a MaterialDialog.
        RecyclerView items = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        // measure(0, 0) passes UNSPECIFIED specs; the 500 by 1000 layout makes the RecyclerView
        // create item views, so getChildAt finds the entry.
        items.measure(0, 0);
        items.layout(0, 0, 500, 1000);
        items.getChildAt(index).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private List<String> labels() {
        List<String> texts = new ArrayList<>();
        // Gathers the text field of every point annotation in every point manager; an entry may be
        // null, which is why the polygon test checks for null before matching.
        AnnotationPlugin plugin = mapView.getPlugin("MAPBOX_ANNOTATION_PLUGIN_ID");
        for (AnnotationManager<?> m : plugin.getAnnotationManagers()) {
            if (m instanceof PointAnnotationManager) {
                for (PointAnnotation a : ((PointAnnotationManager) m).getAnnotations()) {
                    texts.add(a.getTextField());
                }
            }
        }
        return texts;
    }

    private int lines() {
        int n = 0;
        AnnotationPlugin plugin = mapView.getPlugin("MAPBOX_ANNOTATION_PLUGIN_ID");
        // Counts polyline annotations across all polyline managers, so each drawn or saved line
        // adds one.
        for (AnnotationManager<?> m : plugin.getAnnotationManagers()) {
            if (m instanceof PolylineAnnotationManager) {
                n += m.getAnnotations().size();
            }
        }
        return n;
    }

    @Test
    public void lineIsMeasuredNamedListedAndDeleted() {
        main.findViewById(R.id.tb_polyline).performClick();
        mapView.tap(Point.fromLngLat(116.0, 39.0));
        main.findViewById(R.id.save_btn).performClick();
        // A line needs two points, so saving after one tap shows a toast and opens no name dialog.
        assertEquals("请至少添加两个点", ShadowToast.getTextOfLatestToast());
        mapView.tap(Point.fromLngLat(116.0, 40.0));
        assertTrue(labels().contains("起点"));
        // The two taps share a longitude and differ by one degree of latitude, and that segment is
        // labelled 111.23千米; the first point is labelled 起点.
        assertTrue(labels().contains("111.23千米"));

        main.findViewById(R.id.save_btn).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.et_in_name)).setText("骑行路线");
        // The color row opens an AlertDialog; its positive button accepts the selection that is
        // later read back as #E7862D.
        edit.findViewById(R.id.rl_line_color).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        edit.findViewById(R.id.btn_confirm).performClick();
        shadowOf(getMainLooper()).idle();
        MapShape saved = ShapeCategoryManager.getInstance().getShapes().get(0);
        // The saved shape carries the typed name, the picked color and both tapped points, and one
        // polyline stays on the map.
        assertEquals("骑行路线", saved.getName());
        assertEquals("#E7862D", saved.getLineColor());
        assertEquals(2, saved.getPoints().size());
        assertEquals(1, lines());

        // 我的测绘 lists the saved shape; deleting it there removes it from the map and the store.
        main.findViewById(R.id.go_saved_btn).performClick();
        MapShapeCollectActivity list = Robolectric.buildActivity(MapShapeCollectActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(getMainLooper()).idle();
        ViewPager pager = list.findViewById(R.id.view_pager);
        // The pager's page 0 is a fragment, and its view holds the saved-shape list, which is laid
        // out at a fixed size so its rows exist as children.
        View page = ((androidx.fragment.app.Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView();
        RecyclerView rows = page.findViewById(R.id.recycler);
        rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 720, 2000);
        assertEquals("骑行路线", ((TextView) rows.getChildAt(0).findViewById(R.id.title)).getText().toString());
        // A row is clicked before both btn_edit and btn_delete are pressed.
        rows.getChildAt(0).performClick();
        // Editing it again and confirming without a pick keeps its line color.
        page.findViewById(R.id.btn_edit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        shadowOf(getMainLooper()).idle();
        // Confirming the edit dialog without picking a color keeps the color saved before.
        assertEquals("#E7862D", ShapeCategoryManager.getInstance().getShapes().get(0).getLineColor());
        rows.getChildAt(0).performClick();
        page.findViewById(R.id.btn_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        assertTrue(ShapeCategoryManager.getInstance().getShapes().isEmpty());
        FreshProcess.reset();
        // Checked again after FreshProcess.reset, the same step the polygon test uses to show what
        // is kept, so the deletion must hold there too.
        assertTrue(ShapeCategoryManager.getInstance().getShapes().isEmpty());
    }

    @Test
    public void polygonShowsItsAreaAndIsKeptAcrossARestart() {
        main.findViewById(R.id.tb_polygon).performClick();
        mapView.tap(Point.fromLngLat(116.0, 39.0));
        mapView.tap(Point.fromLngLat(116.1, 39.0));
        main.findViewById(R.id.save_btn).performClick();
        // A polygon needs three points, so two taps give a toast and no dialog.
        assertEquals("请至少添加三个点", ShadowToast.getTextOfLatestToast());
        mapView.tap(Point.fromLngLat(116.1, 39.1));
        boolean area = false;
        for (String label : labels()) {
            // Once any label matches, |= keeps area true whatever order the managers return them
            // in; null text fields are skipped.
            area |= label != null && label.startsWith("面积：\n") && label.contains("平方千米");
        }
        assertTrue(area);

        main.findViewById(R.id.save_btn).performClick();
        // Confirming without typing a name still saves; the name is then expected to start with
        // 面_.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        shadowOf(getMainLooper()).idle();

        FreshProcess.reset();
        MapShape kept = ShapeCategoryManager.getInstance().getShapes().get(0);
        // Type 3 is the polygon type, and all three tapped points are kept.
        assertEquals(3, kept.getType());
        assertTrue(kept.getName().startsWith("面_"));
        assertEquals(3, kept.getPoints().size());

        // 我的测绘 exports the polygon and a line as KML; opened with the app, both come back as shapes.
        MapShape line = new MapShape();
        line.setType(2);
        line.setStamp("line");
        line.setName("骑行路线");
        line.setPoints(new ArrayList<>(java.util.Arrays.asList(Point.fromLngLat(116.0, 39.0), Point.fromLngLat(116.2, 39.2))));
        // The line is type 2 and goes through MapShapeDao.typed before it is added beside the
        // polygon.
        ShapeCategoryManager.getInstance().addShape(app.storage.MapShapeDao.typed(line));
        MapShapeCollectActivity list = Robolectric.setupActivity(MapShapeCollectActivity.class);
        // Export writes map_shape.kml into the MapDownload files folder, the same file opened
        // below.
        shadowOf(list).clickMenuItem(R.id.action_export);
        // Every shape is deleted before the file is opened, so the two shapes found afterwards can
        // only have come from the import.
        ShapeCategoryManager.getInstance().deleteShapes(true, new ArrayList<>(ShapeCategoryManager.getInstance().getShapes()), null);
        shadowOf(getMainLooper()).idle();
        MainActivity opened = FreshProcess.openKml(new java.io.File(app.util.file.StorageDirs.getFilesDirFile(list, "MapDownload"), "map_shape.kml"));

        assertEquals("成功导入2个测绘", ShadowToast.getTextOfLatestToast());
        // After importing, the app goes on to the shape list.
        assertEquals(MapShapeCollectActivity.class.getName(),
                shadowOf(opened).getNextStartedActivity().getComponent().getClassName());
        FreshProcess.reset();
        List<MapShape> back = ShapeCategoryManager.getInstance().getShapes();
        assertEquals(2, back.size());
        // The test does not fix the order of the two shapes, so each is picked by type: 3 for the
        // polygon, 2 for the line.
        MapShape polygon = back.get(back.get(0).getType() == 3 ? 0 : 1);
        assertEquals(kept.getName(), polygon.getName());
        // The point lists must compare equal, so the coordinates survive the KML round trip
        // exactly.
        assertEquals(kept.getPoints(), polygon.getPoints());
        MapShape road = back.get(back.get(0).getType() == 2 ? 0 : 1);
        assertEquals("骑行路线", road.getName());
        assertEquals(line.getPoints(), road.getPoints());
    }
}
