/*
 * Tests BdjjFragment, hosted in FragmentHostActivity, with a Baidu map and a Baidu panorama view.
 * A map click is sent by calling the map's click listener directly. It moves the panorama to the
 * tapped point and then either shows a no-street-view toast or the capture date, and it recentres
 * the map. Search goes through SuggestionSearch into SearchActivity, and the picked result moves
 * the panorama. PanoramaView.setTestAnswer and SuggestionSearch.setTestResult feed canned answers;
 * tearDown clears both so no answer carries over into the next test.
 */
package com.dramenix.dragonmap.ui.home.jj;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.dramenix.dragonmap.FragmentHostActivity;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.ui.home.online.search.SearchActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BdjjTest {

    @After
    public void tearDown() {
        // These hooks are static, so they are cleared after each test.
        PanoramaView.setTestAnswer(null);
        SuggestionSearch.setTestResult(null);
    }

    @Test
    public void aMapTapLoadsThePanoramaThereAndShowsWhenItWasTaken() {
        FragmentHostActivity host = FragmentHostActivity.host(BdjjFragment.newInstance(new Bundle()));
        BaiduMap map = ((MapView) host.findViewById(R.id.bdm_jj)).getMap();
        PanoramaView panorama = host.findViewById(R.id.bdp_jj);

        // The listener is called directly instead of sending a touch event on the map view.
        map.getOnMapClickListener().onMapClick(new LatLng(31.2, 121.5));
        shadowOf(getMainLooper()).idle();
        // The panorama moves to the tapped longitude even when there is no answer, in which case
        // the no-street-view toast is shown.
        assertEquals(121.5, panorama.getLongitude(), 1e-9);
        assertEquals("此区域没有街景图", ShadowToast.getTextOfLatestToast());

        // Mercator metres of a place near Tian'anmen.
        PanoramaView.setTestAnswer("{\"X\":12958175,\"Y\":4825923,\"Date\":\"20190512\"}");
        map.getOnMapClickListener().onMapClick(new LatLng(39.9087, 116.3975));
        shadowOf(getMainLooper()).idle();
        assertEquals(39.9087, panorama.getLatitude(), 1e-9);
        // The answer's Date of "20190512" appears as 2019-05-12 after the 拍摄于 prefix.
        assertEquals("拍摄于2019-05-12", ((TextView) host.findViewById(R.id.date)).getText().toString());
        assertEquals(116.40, map.getMapStatus().target.longitude, 0.01);
    }

    @Test
    public void searchFindsPlacesThroughBaiduAndThePanoramaGoesToThePickedOne() {
        // A single canned suggestion, which becomes the only row of the search list.
        SuggestionSearch.setTestResult(new SuggestionResult(Collections.singletonList(
                new SuggestionResult.SuggestionInfo("天安门广场", new LatLng(39.9031, 116.3979), "景点", "东城区"))));
        FragmentHostActivity host = FragmentHostActivity.host(BdjjFragment.newInstance(new Bundle()));
        host.findViewById(R.id.search).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        SearchActivity page = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();

        ((TextView) page.findViewById(R.id.bd_search_input)).setText("天安门");
        shadowOf(getMainLooper()).idle();
        RecyclerView list = page.findViewById(R.id.bd_search_list);
        // The list is laid out by hand so that the view holder at position 0 exists.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("天安门广场", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());

        // Picking the row closes the search page and moves the panorama to the suggestion's
        // longitude.
        row.performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(page.isFinishing());
        assertEquals(116.3979, ((PanoramaView) host.findViewById(R.id.bdp_jj)).getLongitude(), 1e-9);
    }
}
