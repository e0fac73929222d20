/*
 * Drives the region screen under Robolectric. open launches a CommonActivity for a region code
 * from a plain Activity and waits until the screen's info list has rows; search types a name into
 * the search box and taps the search icon. The first test checks the title, the facts, the
 * sub-region grid, and how a name search resolves either to one region or to a pick list. The
 * second test checks the toasts for an empty name and an unknown one. Both tests rely on the
 * shared DragonServer, which is started once for the class.
 */
package com.dramenix.dragonmap.ui.discover.city;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.ui.discover.Background;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.DragonServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Region facts (the tools' 行政区划): a region's facts and sub-regions, and the search by name. */
@RunWith(RobolectricTestRunner.class)
public class CitySearchTest {

    @BeforeClass
    public static void startServer() throws Exception {
        DragonServer.startShared();
    }

    /** Opens a region as the tool and the sub-region grid do. */
    private static CommonActivity open(String code) {
        // A set-up Activity acts as the launcher, so the CommonActivity it starts can be followed
        // from it.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CommonActivity.openCitySearch(from, code);
        CommonActivity city = Background.follow(from, CommonActivity.class);
        // The facts arrive in the background; waiting for the first child of ll_info keeps the
        // assertions from reading an empty screen.
        Background.until(() -> ((LinearLayout) city.findViewById(R.id.ll_info)).getChildCount() > 0);
        return city;
    }

    private static void search(CommonActivity city, String name) {
        ((TextView) city.findViewById(R.id.et_search)).setText(name);
        city.findViewById(R.id.iv_search).performClick();
    }

    @Test
    public void showsTheFactsAndSubRegionsAndFindsARegionByName() {
        CommonActivity china = open("100000000000");
        assertEquals("中国", china.getTitle().toString());
        assertEquals(3, ((LinearLayout) china.findViewById(R.id.ll_info)).getChildCount());
        RecyclerView regions = china.findViewById(R.id.rv_city);
        assertEquals(3, regions.getAdapter().getItemCount());
        Background.item(regions, 2).performClick();
        // Tapping the third sub-region starts another region screen, and only its params_city_code
        // extra is checked.
        assertEquals("440000000000", shadowOf(china).getNextStartedActivity().getStringExtra("params_city_code"));

        search(china, "广州");
        // A single match opens that region directly, so the new screen is followed rather than a
        // dialog read.
        CommonActivity guangzhou = Background.follow(china, CommonActivity.class);
        assertEquals("440100000000", guangzhou.getIntent().getStringExtra("params_city_code"));

        // two regions match: picked from a list that names their parents
        search(china, "城区");
        // Two matches show a MaterialDialog instead, and each item is labelled with its parent
        // before the district name.
        MaterialDialog results = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, results.getItems().size());
        assertEquals("北京市 - 西城区", results.getItems().get(1).toString());
        Background.item(results.getRecyclerView(), 1).performClick();
        assertEquals("110102000000", shadowOf(china).getNextStartedActivity().getStringExtra("params_city_code"));
    }

    @Test
    public void anEmptyOrUnknownNameOpensNothing() {
        CommonActivity china = open("100000000000");
        search(china, "");
        assertEquals("请输入省市区的名称", ShadowToast.getTextOfLatestToast());
        search(china, "纽约");
        assertEquals("未找到该城市", ShadowToast.getTextOfLatestToast());
        // Neither the empty name nor the unknown name starts an activity; each only raises a
        // toast.
        assertNull(shadowOf(china).getNextStartedActivity());
    }
}
