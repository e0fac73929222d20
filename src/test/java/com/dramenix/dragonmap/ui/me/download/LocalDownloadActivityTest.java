/*
 * Robolectric tests of the local-download list opened from the Me page. Each test serves a map
 * catalogue at "map/online_map.json", makes OnlineMapManager reload it, and waits until the maps
 * can be looked up by id. It then creates an empty file at each map's local storage path, which is
 * enough for the app to count the map as downloaded. The first test follows one map through
 * listing, opening and deleting, and watches the Me page's count fall from "1/" to "0/". The
 * second checks that the status line's totals come from the catalogue sizes, before and after one
 * map is deleted.
 */
package com.dramenix.dragonmap.ui.me.download;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.FullScreenActivity;
import com.dramenix.dragonmap.model.online.OnlineMap;
import com.dramenix.dragonmap.ui.main.MainActivity;
import com.dramenix.dragonmap.ui.me.MeFragmentTest;
import com.dramenix.dragonmap.util.base.StringUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;

import login.Accounts;
import onlinemap.OnlineMapManager;
import server.DragonServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalDownloadActivityTest {

    /**
     * Obtained once per class and used only to publish the map catalogue.
     */
    private static DragonServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Accounts.server();
    }

    @Before
    public void setUp() throws Exception {
        Accounts.freshStart();
    }

    @Test
    public void aDownloadedMapIsListedOpenedAndDeleted() throws Exception {
        // The map library (served as the app fetches it) with one map, whose file is on the device.
        server.putFile("map/online_map.json", ("{\"fileList\":[{\"id\":\"dir1\",\"title\":\"中国\",\"isDir\":true,\"fileList\":["
                + "{\"id\":\"m1\",\"title\":\"中国地形图\",\"url\":\"map/m1.jpg\",\"size\":2048}]}]}").getBytes(StandardCharsets.UTF_8));
        OnlineMapManager.getInstance().reload();
        // reload returns before the catalogue is parsed, so the test polls until "m1" can be
        // looked up.
        Accounts.waitFor(() -> OnlineMapManager.getInstance().getMapById("m1") != null);
        OnlineMap map = OnlineMapManager.getInstance().getMapById("m1");
        File file = map.getLocalStorageFile();
        file.getParentFile().mkdirs();
        // createNewFile returns true only if no file was there yet, so this also shows no earlier
        // download survived setUp; the file stays empty.
        assertTrue(file.createNewFile());

        MainActivity main = MeFragmentTest.openMe();
        TextView count = main.findViewById(R.id.map_count);
        // The Me page's count begins with the number of maps found on the device, so "1/" means
        // the empty file was picked up.
        Accounts.waitFor(() -> count.getText().toString().startsWith("1/"));
        main.findViewById(R.id.local_download_container).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        LocalDownloadActivity downloads = Robolectric.buildActivity(LocalDownloadActivity.class, intent).setup().get();
        RecyclerView list = downloads.findViewById(R.id.recyclerView);
        // The list fills asynchronously; with no wait, the count could still be 0.
        Accounts.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // The RecyclerView creates no child views until it is measured and laid out, and
        // getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals("中国地形图", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());

        // Clicking the row selects it, and the Open and Delete buttons act on that selection.
        list.getChildAt(0).performClick();
        downloads.findViewById(R.id.btnOpen).performClick();
        Intent open = shadowOf(downloads).getNextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), open.getComponent().getClassName());
        // The viewer receives the map as the absolute path of the local file in the "mapPath"
        // extra.
        assertEquals(file.getAbsolutePath(), open.getStringExtra("mapPath"));

        downloads.findViewById(R.id.btnDelete).performClick();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(file.exists());
        // The list shrinks as soon as Delete is clicked, while the Me page's count only updates
        // later, hence the wait on the next line.
        assertEquals(0, list.getAdapter().getItemCount());
        Accounts.waitFor(() -> count.getText().toString().startsWith("0/"));
    }

    @Test
    public void deletingAMapTakesItsSizeOutOfTheTotal() throws Exception {
        // Two maps of 2,000,000 and 3,000,000 bytes; the local files stay empty, so any byte
        // totals shown can only come from these catalogue sizes.
        server.putFile("map/online_map.json", ("{\"fileList\":[{\"id\":\"dir1\",\"title\":\"中国\",\"isDir\":true,\"fileList\":["
                + "{\"id\":\"m1\",\"title\":\"中国地形图\",\"url\":\"map/m1.jpg\",\"size\":2000000},"
                + "{\"id\":\"m2\",\"title\":\"中国政区图\",\"url\":\"map/m2.jpg\",\"size\":3000000}]}]}").getBytes(StandardCharsets.UTF_8));
        OnlineMapManager.getInstance().reload();
        Accounts.waitFor(() -> OnlineMapManager.getInstance().getMapById("m2") != null);
        for (String id : new String[]{"m1", "m2"}) {
            File file = OnlineMapManager.getInstance().getMapById(id).getLocalStorageFile();
            file.getParentFile().mkdirs();
            assertTrue(file.createNewFile());
        }

        MainActivity main = MeFragmentTest.openMe();
        main.findViewById(R.id.local_download_container).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        LocalDownloadActivity downloads = Robolectric.buildActivity(LocalDownloadActivity.class, intent).setup().get();
        RecyclerView list = downloads.findViewById(R.id.recyclerView);
        Accounts.waitFor(() -> list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        TextView status = downloads.findViewById(R.id.tv_status);
        // Total shown is 2,000,000 + 3,000,000 = 5,000,000 for two maps, formatted by
        // StringUtils.formatFileSize, with zero maps and zero bytes selected.
        assertEquals("共2个，合计" + StringUtils.formatFileSize(5000000) + "，已选择0个，合计" + StringUtils.formatFileSize(0),
                status.getText().toString());

        // Row 0 must be "m1", so deleting it removes the 2,000,000-byte map.
        assertEquals("中国地形图", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        list.getChildAt(0).performClick();
        downloads.findViewById(R.id.btnDelete).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        // After the delete, one map of 3,000,000 bytes remains and the selection count and size
        // are back at 0.
        assertEquals("共1个，合计" + StringUtils.formatFileSize(3000000) + "，已选择0个，合计" + StringUtils.formatFileSize(0),
                status.getText().toString());
    }
}
