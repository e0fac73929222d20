/*
 * Tests the map settings screen, which opens from the map tab in CommonActivity, and the custom
 * tile sources it manages. Each test resets the process and opens the map tab; the tests then
 * click settings views and check both the stored value in MapSettingsFragment and its effect on
 * the live Mapbox view. Choosing other sources hides the Mapbox view and loads a tile page in a
 * WebView, which the tests drive through its JavaScript bridge and the URLs it last loaded. The
 * source tests create, choose, edit, delete and QR-share entries through
 * CreateOtherSourceActivity, the long-press menu of the list and a scanner screen, checking the
 * OtherSourceManager singleton after each step.
 */
package com.dramenix.dragonmap.ui.home.map;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dramenix.dragonmap.FreshProcess;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.common.ui.FullScreenActivity;
import com.dramenix.dragonmap.model.online.OtherMapSource;
import com.dramenix.dragonmap.ui.home.source.OtherSourceManager;
import com.dramenix.dragonmap.ui.main.MainActivity;
import com.mapbox.maps.MapView;
import com.mapbox.maps.plugin.MapProjection;
import com.mapbox.maps.plugin.gestures.GesturesPlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map settings screen, opened by the map tab's settings button, and the custom tile sources. */
@RunWith(RobolectricTestRunner.class)
public class MapSettingsFragmentTest {

    private MainActivity main;
    /**
     * The first child of R.id.map_container, taken after each reset so that settings changes can
     * be checked on the live map.
     */
    private MapView mapView;

    /** The app's server replacement, before the app's classes read where their server is. */
    @org.junit.BeforeClass
    public static void startServer() throws Exception {
        server.DragonServer.startShared();
    }

    @Before
    public void openMapThenSettings() {
        FreshProcess.reset();
        main = FreshProcess.openMapTab();
        mapView = (MapView) ((ViewGroup) main.findViewById(R.id.map_container)).getChildAt(0);
    }

    private CommonActivity openSettings() {
        main.findViewById(R.id.action_setting).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The click only records the intent, so the settings screen is built from it here.
        CommonActivity settings = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return settings;
    }

    @Test
    public void eachSettingIsStoredAndReachesTheMap() {
        CommonActivity settings = openSettings();

        settings.findViewById(R.id.radio_standard).performClick();
        shadowOf(getMainLooper()).idle();
        // The stored setting keeps the standard style URL, while the map itself loads a different
        // style URI, so the two checks differ.
        assertEquals("mapbox://styles/mapbox/streets-v11", MapSettingsFragment.getMapStyle());
        assertEquals("mapbox://styles/example-user/style-streets",
                mapView.getMapboxMap().getStyle().getStyleURI());

        settings.findViewById(R.id.radio_english).performClick();
        assertEquals(Locale.ENGLISH, MapSettingsFragment.getLanguage());
        // The language choice is stored and also set as the label locale of the map style.
        assertEquals(Locale.ENGLISH, mapView.getMapboxMap().getStyle().getLabelLocale());

        settings.findViewById(R.id.lay__rotate).performClick();
        // Each click on the row toggles the setting; rotation was on before this first click and
        // is now off both in storage and in the gestures plugin.
        assertFalse(MapSettingsFragment.isRotateEnabled());
        assertFalse(((GesturesPlugin) mapView.getPlugin("MAPBOX_GESTURES_PLUGIN_ID")).getRotateEnabled());

        settings.findViewById(R.id.lay__earth).performClick();
        assertFalse(MapSettingsFragment.isEarthEnabled());
        // With the earth view off, the map falls back to the Mercator projection.
        assertEquals(MapProjection.Mercator.INSTANCE, mapView.getMapboxMap().getMapProjection());
    }

    @Test
    public void markerIconsAreInTheStyleChosenLater() {
        CommonActivity settings = openSettings();

        settings.findViewById(R.id.radio_outdoors).performClick();
        shadowOf(getMainLooper()).idle();

        com.mapbox.maps.Style style = mapView.getMapboxMap().getStyle();
        assertEquals("mapbox://styles/example-user/style-outdoors", style.getStyleURI());
        // Every colour type in MapMarker's table must have its image in the new style, so
        // switching styles adds the marker icons again.
        for (int colorType : com.dramenix.dragonmap.model.online.MapMarker.getAllMark().keySet()) {
            assertTrue(style.getStyleImage(com.dramenix.dragonmap.model.online.MapMarker.getMarkKeyByColorType(colorType)) != null);
        }
    }

    @Test
    public void choosingOtherSourcesShowsTheTilePageInsteadOfMapbox() throws Exception {
        CommonActivity settings = openSettings();

        settings.findViewById(R.id.btn__other_sources).performClick();
        shadowOf(getMainLooper()).idle();

        assertEquals(1003, MapSettingsFragment.getSourceType());
        // The source type becomes 1003, the Mapbox container is hidden and frame_other shows the
        // tile page.
        assertEquals(View.GONE, main.findViewById(R.id.map_container).getVisibility());
        ViewGroup frame = main.findViewById(R.id.frame_other);
        assertEquals(View.VISIBLE, frame.getVisibility());
        android.webkit.WebView page = (android.webkit.WebView)
                ((com.tencent.smtt.sdk.WebView) frame.getChildAt(0)).getView();
        assertEquals(app.text.TextConstants.OTHER_MAP_URL, shadowOf(page).getLastLoadedUrl());

        // The page reports it is ready through its bridge; it is then centred and zoomed by the map.
        Object bridge = shadowOf(page).getJavascriptInterface("jsObj");
        // getMethod finds only public methods; setAccessible lets the call go through even if the
        // bridge's class is not public.
        java.lang.reflect.Method loaded = bridge.getClass().getMethod("onPageLoaded");
        loaded.setAccessible(true);
        loaded.invoke(bridge);
        shadowOf(getMainLooper()).idle();
        assertEquals("javascript:setCenter(39.91507,116.40395,4);", shadowOf(page).getLastLoadedUrl());
        main.findViewById(R.id.action_level_add).performClick();
        // Once the page is ready, the zoom button sends its command to the page instead of the
        // map.
        assertEquals("javascript:zoomIn();", shadowOf(page).getLastLoadedUrl());
    }

    /**
     * Measuring with AT_MOST 4000 lets the list take the height of its content, and the layout at
     * that height creates every row view.
     */
    private RecyclerView sourceList(CommonActivity settings) {
        RecyclerView list = settings.findViewById(R.id.rv__other_sources_setting);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, list.getMeasuredHeight());
        return list;
    }

    /** The row of the source with this title in the settings list, or null. */
    private View row(CommonActivity settings, String title) {
        RecyclerView list = sourceList(settings);
        for (int i = 0; i < list.getChildCount(); i++) {
            View box = list.getChildAt(i).findViewById(R.id.checkbox);
            if (box != null && title.equals(((android.widget.CheckBox) box).getText().toString())) {
                return box;
            }
        }
        return null;
    }

    private CreateOtherSourceActivity startedEditor(CommonActivity settings) {
        Intent intent = shadowOf(settings).getNextStartedActivity();
        // Built from the intent the settings screen recorded, which carries the source when an
        // existing one is edited.
        return Robolectric.buildActivity(CreateOtherSourceActivity.class, intent).setup().get();
    }

    /**
     * The zoom goes in as text, so the editor has to parse and range-check it.
     */
    private static void fill(CreateOtherSourceActivity editor, String title, String url, String zoom) {
        ((EditText) editor.findViewById(R.id.edt__source_name)).setText(title);
        ((EditText) editor.findViewById(R.id.edt__source_url)).setText(url);
        ((EditText) editor.findViewById(R.id.edt__max_zoom_level)).setText(zoom);
        editor.findViewById(R.id.btn__save).performClick();
    }

    /**
     * Long-presses the row and clicks the given item in the action list; in these tests 0 opens
     * the editor, 1 deletes and 2 shares the source as a QR image.
     */
    private void chooseAction(View row, int item) {
        row.performLongClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getRecyclerView().measure(0, 0);
        dialog.getRecyclerView().layout(0, 0, 500, 1000);
        dialog.getRecyclerView().getChildAt(item).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void customSourceIsCreatedChosenEditedAndDeleted() {
        CommonActivity settings = openSettings();
        settings.findViewById(R.id.btn__other_sources).performClick();
        shadowOf(getMainLooper()).idle();

        // The create entry is a view inside the source list, so the list is laid out first.
        sourceList(settings).findViewById(R.id.create).performClick();
        CreateOtherSourceActivity editor = startedEditor(settings);
        ((android.widget.RadioButton) editor.findViewById(R.id.radio_tencent)).setChecked(true);
        ((EditText) editor.findViewById(R.id.edt__custom_road)).setText("https://road/{z}/{x}/{y}.png");
        fill(editor, "等高线", "https://tiles/{z}/{x}/{y}.png", "16");
        // A valid save finishes the editor.
        assertTrue(editor.isFinishing());
        shadowOf(getMainLooper()).idle();

        // Chosen: the tile page is handed the source's zoom, tiles and road layer.
        row(settings, "等高线").performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("等高线", OtherSourceManager.getInstance().getCurrent().getTitle());
        // Choosing the source makes it current and shows a toast with its title.
        assertEquals("已切换为“等高线”图源", ShadowToast.getTextOfLatestToast());
        com.tencent.smtt.sdk.WebView page = (com.tencent.smtt.sdk.WebView)
                ((ViewGroup) main.findViewById(R.id.frame_other)).getChildAt(0);
        // quote gives the JSON string literal of the template, so the expected script matches the
        // escaped road template handed to the page.
        assertEquals("javascript:setHybridTemplate(" + org.json.JSONObject.quote("https://road/{z}/{x}/{y}.png") + ");",
                shadowOf((android.webkit.WebView) page.getView()).getLastLoadedUrl());

        chooseAction(row(settings, "等高线"), 0);
        editor = startedEditor(settings);
        // The editor opens filled with the source's saved values.
        assertEquals("等高线", ((EditText) editor.findViewById(R.id.edt__source_name)).getText().toString());
        fill(editor, "等高线图", "https://tiles/{z}/{x}/{y}.png", "17");
        shadowOf(getMainLooper()).idle();
        // Editing the current source also updates the current entry, here to max zoom 17.
        assertEquals(17, OtherSourceManager.getInstance().getCurrent().getMaxZoom());

        chooseAction(row(settings, "等高线图"), 1);
        // The deleted source leaves the list and also OtherSourceManager's source list.
        assertEquals(null, row(settings, "等高线图"));
        for (OtherMapSource s : OtherSourceManager.getInstance().getSources()) {
            assertFalse("等高线图".equals(s.getTitle()));
        }
    }

    @Test
    public void deletingAnotherSourceKeepsTheChosenOne() {
        OtherSourceManager.getInstance().getSources();
        OtherSourceManager.getInstance().saveSource(
                new OtherMapSource("影像", "https://img/{z}/{x}/{y}.jpg", null, 12));
        OtherSourceManager.getInstance().saveSource(
                new OtherMapSource("等高线", "https://tiles/{z}/{x}/{y}.png", null, 16));
        CommonActivity settings = openSettings();
        settings.findViewById(R.id.btn__other_sources).performClick();
        shadowOf(getMainLooper()).idle();
        row(settings, "等高线").performClick();
        shadowOf(getMainLooper()).idle();

        // Deleting a different source leaves the current choice and its ticked checkbox unchanged.
        chooseAction(row(settings, "影像"), 1);

        assertEquals("等高线", OtherSourceManager.getInstance().getCurrent().getTitle());
        assertTrue(((android.widget.CheckBox) row(settings, "等高线")).isChecked());
    }

    @Test
    public void builtInSourceCanNeitherBeEditedNorDeleted() {
        CommonActivity settings = openSettings();
        settings.findViewById(R.id.btn__other_sources).performClick();
        shadowOf(getMainLooper()).idle();

        android.app.Dialog before = ShadowDialog.getLatestDialog();
        // A long-press on the built-in 天地图 source only shows a toast.
        row(settings, "天地图").performLongClick();

        assertEquals("默认图源不可以编辑或删除", ShadowToast.getTextOfLatestToast());
        // The latest dialog is the same instance as before, so no action menu was opened.
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void editorRejectsMissingOrMalformedInput() {
        // Built without an intent, the editor starts with empty fields, as for a new source.
        CreateOtherSourceActivity editor = Robolectric.buildActivity(CreateOtherSourceActivity.class).setup().get();
        fill(editor, "", "https://t/{z}/{x}/{y}", "10");
        assertEquals(editor.getString(R.string.toast_fill_title), ShadowToast.getTextOfLatestToast());
        fill(editor, "a", "", "10");
        assertEquals(editor.getString(R.string.toast_fill_url), ShadowToast.getTextOfLatestToast());
        // A tile URL without the {z}/{x}/{y} placeholders is rejected.
        fill(editor, "a", "https://tiles/abc", "10");
        assertEquals("瓦片地址格式不正确", ShadowToast.getTextOfLatestToast());
        // A max zoom of 29 is outside the allowed range.
        fill(editor, "a", "https://t/{z}/{x}/{y}", "29");
        assertEquals("最大层级范围不正确", ShadowToast.getTextOfLatestToast());
        // The editor stays open after all four rejected saves.
        assertFalse(editor.isFinishing());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void sourceSharedAsQrCodeIsAddedBackFromTheImage() throws Exception {
        OtherSourceManager.getInstance().getSources();
        OtherSourceManager.getInstance().saveSource(
                new OtherMapSource("影像", "https://img/{z}/{x}/{y}.jpg", null, 12));
        CommonActivity settings = openSettings();
        settings.findViewById(R.id.btn__other_sources).performClick();
        shadowOf(getMainLooper()).idle();

        chooseAction(row(settings, "影像"), 2);
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        // The share writes the QR image to share/qrcode.jpg under the app's files directory.
        java.io.File image = new java.io.File(settings.getFilesDir(), "share/qrcode.jpg");
        assertTrue(image.length() > 0);

        // The source is deleted first, so only the scan can add it back.
        chooseAction(row(settings, "影像"), 1);
        assertEquals(null, row(settings, "影像"));

        // "扫码添加" opens the scanner; the shared picture is read there.
        sourceList(settings).findViewById(R.id.fullscreen).performClick();
        Intent scan = shadowOf(settings).getNextStartedActivity();
        FullScreenActivity scanner = Robolectric.buildActivity(FullScreenActivity.class, scan).setup().get();
        ZXingView zxing = scanner.findViewById(R.id.zxingview);
        // The saved picture is decoded to a bitmap and given straight to the scanner instead of
        // coming from a camera.
        try (java.io.FileInputStream in = new java.io.FileInputStream(image)) {
            zxing.decodeQRCode(android.graphics.BitmapFactory.decodeStream(in));
        }
        shadowOf(getMainLooper()).idle();

        assertEquals("成功添加“影像”", ShadowToast.getTextOfLatestToast());
        // A successful scan adds the source, shows a toast with its title, closes the scanner, and
        // puts the row back in the list.
        assertTrue(scanner.isFinishing());
        assertTrue(row(settings, "影像") != null);
    }
}
