/*
 * Hosts MapGridItemSummaryFragment with a map described as JSON in its arguments, then checks the
 * title it shows and that its second button opens a CommonActivity page.
 */
package com.dramenix.dragonmap.ui.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;


import com.dramenix.dragonmap.CommonHost;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.CommonActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.DragonServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The older map library's summary page (ui/map, the fullest copy): it starts and its China-map button opens the provinces page. */
@RunWith(RobolectricTestRunner.class)
public class MapGridItemSummaryFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        DragonServer.startShared();
    }

    @Test
    public void startsAndOpensProvincesPage() {
        Bundle args = new Bundle();
        // chinaZQ set to true in the JSON is the case in which btn2 is expected to be visible.
        args.putString(MapGridItemSummaryFragment.PARAMS_MAP, "{\"title\":\"中国地图\",\"url\":\"https://maps-cdn.example/china.jpg\","
                + "\"summary\":\"全国政区\",\"updateDate\":\"2020-01-01\",\"chinaZQ\":true}");
        CommonHost host = CommonHost.host(MapGridItemSummaryFragment.newInstance(args));

        assertEquals("中国地图", ((TextView) host.findViewById(R.id.list_item_title)).getText().toString());
        Button btn2 = host.findViewById(R.id.btn2);
        assertEquals(View.VISIBLE, btn2.getVisibility());
        btn2.performClick();
        // btn2 starts CommonActivity with fragment_tag set to fragment_browser.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(CommonActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("fragment_browser", next.getStringExtra("fragment_tag"));
    }
}
