/*
 * Drives the online map library on the first Discover page against the shared DragonServer.
 * openLibrary waits until the grid holds more than its search row. The tests check the category
 * layout and a text search. They also check the 最近使用 section that a viewed map adds, and that this
 * section is kept across a fresh process. The last test checks that pull-to-refresh picks up an
 * edited list; it changes the shared server's list file and version param, and its finally block
 * restores both so later tests see the original list.
 */
package com.dramenix.dragonmap.ui.discover.map;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.ui.discover.Background;
import com.dramenix.dragonmap.ui.main.MainActivity;
import com.dramenix.dragonmap.util.base.PrefsUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import server.DragonServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The online map library (Discover's first page): maps by category from the server, search, recent, refresh. */
@RunWith(RobolectricTestRunner.class)
public class MapLibraryTest {

    @BeforeClass
    public static void startServer() throws Exception {
        DragonServer.startShared();
    }

    @Before
    public void setUp() throws Exception {
        Background.freshProcess();
    }

    static RecyclerView openLibrary(MainActivity main) {
        RecyclerView grid = main.findViewById(R.id.online_maps_recyclerView);
        // Row 0, the search box, exists before any data, so a count above 1 means the maps have
        // arrived.
        Background.until(() -> grid.getAdapter().getItemCount() > 1);
        return grid;
    }

    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
    }

    @Test
    public void listsTheServersMapsByCategoryAndSearchesThem() {
        MainActivity main = main();
        RecyclerView grid = openLibrary(main);
        // search box, then each category title with its maps
        assertEquals(7, grid.getAdapter().getItemCount());
        RecyclerView categories = main.findViewById(R.id.map_category_recyclerView);
        // the search entry and the two categories
        assertEquals(3, categories.getAdapter().getItemCount());

        EditText search = Background.item(grid, 0).findViewById(R.id.searchInput);
        search.setText("地形");
        // Typing filters the grid at once, from 7 rows to 3; the clear button brings back all 7.
        assertEquals(3, grid.getAdapter().getItemCount());
        Background.item(grid, 0).findViewById(R.id.clearButton).performClick();
        assertEquals(7, grid.getAdapter().getItemCount());

        // Row 2 is the first map under the first category title; it opens CommonActivity with
        // mapId m_world_terrain.
        Background.item(grid, 2).performClick();
        Intent summary = shadowOf(main).getNextStartedActivity();
        assertEquals(CommonActivity.class.getName(), summary.getComponent().getClassName());
        assertEquals("m_world_terrain", summary.getStringExtra("mapId"));
    }

    @Test
    public void aViewedMapIsListedUnderRecentAfterARestart() {
        MainActivity main = main();
        RecyclerView grid = openLibrary(main);
        // the free map downloads without any cost and opens
        Background.item(grid, 3).performClick();
        CommonActivity summary = Background.follow(main, CommonActivity.class);
        summary.findViewById(R.id.btn_action).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Waiting for the dialog to close lets the download finish before the grid is counted.
        Background.until(() -> !dialog.isShowing());
        // Viewing a map adds a 最近使用 title and that map, so 7 + 2 = 9 rows.
        assertEquals(9, grid.getAdapter().getItemCount());

        Background.freshProcess();
        grid = openLibrary(main());
        // A new MainActivity after a fresh process still lists 9 rows, with 世界政区图 first under
        // 最近使用, so the recent list is stored.
        assertEquals(9, grid.getAdapter().getItemCount());
        assertEquals("最近使用", ((android.widget.TextView) Background.item(grid, 1).findViewById(R.id.title)).getText().toString());
        assertEquals("世界政区图", ((android.widget.TextView) Background.item(grid, 2).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void pullToRefreshLoadsANewVersionOfTheList() throws Exception {
        DragonServer server = DragonServer.startShared();
        // The original bytes are kept so that the finally block can put them back.
        byte[] library = server.getFile("map/online_map.json");
        try {
            MainActivity main = main();
            RecyclerView grid = openLibrary(main);
            // the online params the app loads at start have arrived
            Background.until(() -> PrefsUtils.getLong2(App.getInstance(), "onlineMapVersionCode", -1) == 0);
            // The new map entry is inserted in front of the m_world_terrain entry, so the list
            // grows by exactly one.
            String added = new String(library, StandardCharsets.UTF_8).replaceFirst("\\{\"id\":\"m_world_terrain\"",
                    "{\"id\":\"m_new\",\"title\":\"新地图\",\"url\":\"map/world_terrain.png\"},{\"id\":\"m_world_terrain\"");
            server.putFile("map/online_map.json", added.getBytes(StandardCharsets.UTF_8));
            // The version param goes from 0 to 2 together with the edited file.
            server.putParam(DragonServer.APP_PACKAGE, "onlineMapVersionCode", 2);

            SmartRefreshLayout refresh = main.findViewById(R.id.online_map_refresh_layout);
            long t = android.os.SystemClock.uptimeMillis();
            // A drag at x=300 from y=100 down to 1500 in steps of 50, all with one timestamp,
            // pulls the layout far enough to start refreshing.
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
            for (int y = 150; y <= 1500; y += 50) {
                refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 300, y, 0));
            }
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 300, 1500, 0));
            assertTrue(refresh.isRefreshing());
            // the spinner's animation, which Robolectric does not draw, ends by calling the listener
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            // The listener is read by reflection from the private mListener field and called by
            // hand.
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
            // 7 rows plus the added map gives 8, and by then the spinner has stopped.
            Background.until(() -> grid.getAdapter().getItemCount() == 8);
            assertTrue(!refresh.isRefreshing());
        } finally {
            // The shared server is restored whether or not the assertions pass.
            server.putFile("map/online_map.json", library);
            server.putParam(DragonServer.APP_PACKAGE, "onlineMapVersionCode", 0);
        }
    }
}
