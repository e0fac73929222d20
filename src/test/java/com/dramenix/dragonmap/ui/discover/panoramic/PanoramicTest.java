/*
 * Feeds PanoramicFragment a parsed panorama list straight through PanoramicMapLoadCallback, then
 * checks both adapters and that a tapped map opens its page in a WebView and that back closes it.
 * DATA holds two groups: 北京 with two maps and 西安 with one.
 */
package com.dramenix.dragonmap.ui.discover.panoramic;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.dramenix.dragonmap.FragmentHostActivity;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.panoramic.PanoramicMapData;
import com.dramenix.dragonmap.util.base.GsonUtil;
import com.tencent.smtt.sdk.WebView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.ViewGroup;

import server.DragonServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PanoramicTest {
    private static final String DATA = "{\"mapList\":[{\"groupName\":\"北京\",\"mapList\":["
            + "{\"id\":1,\"name\":\"故宫\",\"image\":\"\",\"url\":\"gugong\"},"
            + "{\"id\":2,\"name\":\"天坛\",\"image\":\"\",\"url\":\"tiantan\"}]},"
            + "{\"groupName\":\"西安\",\"mapList\":[{\"id\":3,\"name\":\"钟楼\",\"image\":\"\",\"url\":\"zhonglou\"}]}]}";

    @BeforeClass
    public static void startServer() throws Exception {
        DragonServer.startShared();
    }

    private static void layout(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
    }

    @Test
    public void groupsAndMapsAreListedAndAMapOpensItsPage() {
        PanoramicFragment fragment = new PanoramicFragment();
        fragment.setArguments(new Bundle());
        FragmentHostActivity host = FragmentHostActivity.host(fragment);
        // onNext is called directly with parsed DATA, so no request is involved.
        new PanoramicMapLoadCallback(fragment).onNext(GsonUtil.fromJson(DATA, PanoramicMapData.class));

        assertEquals(2, fragment.rightAdapter.getItemCount());
        // The left list mixes headers and maps: 北京 at 0, 故宫 1, 天坛 2, 西安 3, 钟楼 4, giving five rows;
        // the right list has one row per group.
        assertEquals(5, fragment.leftAdapter.getItemCount());
        assertEquals(3, fragment.leftAdapter.indexOfGroup("西安"));

        RecyclerView maps = host.findViewById(R.id.left);
        layout(maps);
        // Position 2 is 天坛, so the page opens with its url value appended to the panorama address.
        maps.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(getMainLooper()).idle();
        WebView page = (WebView) ((ViewGroup) host.findViewById(R.id.webContainer)).getChildAt(0);
        assertEquals("https://720yun.com/t/tiantan", page.getUrl());

        assertEquals(1, host.getSupportFragmentManager().getBackStackEntryCount());
        // backView pops the page from the back stack, removing webContainer and resuming the list
        // fragment.
        host.findViewById(R.id.backView).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(null, host.findViewById(R.id.webContainer));
        assertTrue(fragment.isResumed());
    }
}
