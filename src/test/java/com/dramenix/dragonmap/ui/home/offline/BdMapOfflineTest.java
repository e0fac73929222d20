/*
 * Drives the offline-map fragment under Robolectric. It hosts the fragment and lays out its city
 * list so rows have view holders, then clicks rows to open their MaterialDialog. It checks
 * download state through a fresh MKOfflineMap, and the assertions expect that instance to see the
 * same records as the fragment's. One test starts and then suspends a download; the other seeds a
 * finished download and deletes it. Each test removes the record it made.
 */
package com.dramenix.dragonmap.ui.home.offline;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.dramenix.dragonmap.CommonHost;
import com.dramenix.dragonmap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Baidu offline city maps (ui/home/offline): the city list, starting a download, deleting a map. */
@RunWith(RobolectricTestRunner.class)
public class BdMapOfflineTest {

    /**
     * Measuring and laying the list out at 1080 by 1920 makes the RecyclerView bind rows; without
     * it findViewHolderForAdapterPosition returns null and every helper below fails.
     */
    private static RecyclerView cities() {
        CommonHost host = CommonHost.host(BdMapOfflineFragment.newInstance());
        RecyclerView list = host.findViewById(R.id.left);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * The cast assumes the row click showed a dialog, so the latest dialog Robolectric recorded is
     * that row's MaterialDialog.
     */
    private static MaterialDialog open(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void citiesAreListedAndADownloadStarts() {
        RecyclerView list = cities();
        // 推荐下载, 北京市, 上海市, 广东省, 广州市, 深圳市 (the base package is left out)
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("北京市", text(list, 1, R.id.title));
        assertEquals("广东省", text(list, 3, R.id.title));

        // Row 1 is the first city after the header row; the assertions expect its positive button
        // to start city 131 and relabel itself with the downloading text.
        MaterialDialog dialog = open(list, 1);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        MKOfflineMap offline = new MKOfflineMap();
        assertEquals(MKOLUpdateElement.DOWNLOADING, offline.getUpdateInfo(131).status);
        assertEquals(list.getContext().getString(R.string.offline_downloading),
                dialog.getActionButton(DialogAction.POSITIVE).getText().toString());

        // The negative button of the same dialog pauses the download, which turns the record
        // SUSPENDED and shows a toast.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(MKOLUpdateElement.SUSPENDED, offline.getUpdateInfo(131).status);
        assertEquals("已暂停下载", ShadowToast.getTextOfLatestToast());
        // Drops the suspended record so no later test sees city 131 in the offline store.
        offline.remove(131);
    }

    @Test
    public void aDownloadedCityIsDeleted() {
        MKOfflineMap offline = new MKOfflineMap();
        // The record is seeded before the fragment is hosted, so the list binds it from the start;
        // ratio 100 is shown as "100%" in row 2's progress text.
        offline.start(289);
        offline.getUpdateInfo(289).ratio = 100;
        RecyclerView list = cities();
        assertEquals("100%", text(list, 2, R.id.progress));

        open(list, 2).getActionButton(DialogAction.POSITIVE).performClick();
        // Idling runs the work the delete posts to the main looper, including its toast, before
        // the assertions.
        shadowOf(getMainLooper()).idle();
        assertNull(offline.getUpdateInfo(289));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // A fresh layout rebinds row 2 after the delete, so its progress text reads empty instead
        // of keeping the stale "100%".
        list.layout(0, 0, 1080, 1920);
        assertEquals("", text(list, 2, R.id.progress));
    }
}
