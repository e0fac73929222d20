/*
 * Exercises the tools hub, ToolActivity, reached through ToolRun.openHub, which clears the tool
 * history first so each test starts with no recent tools. Tests find a tool's chip by id on the
 * all-tools list, tap it with ToolRun.tapTool, and check the intent it starts, or null when it
 * starts none. Recent use is stored as comma-separated ids in the tool_history preference, newest
 * first. With that history the view pager opens on page 0, the recent tools; without it, on page
 * 1, all tools.
 */
package com.dramenix.dragonmap.ui.discover.tool;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.common.ui.FullScreenActivity;
import com.dramenix.dragonmap.model.tool.Tool;
import com.dramenix.dragonmap.ui.discover.city.CitySearchFragment;
import com.dramenix.dragonmap.util.base.PrefsUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.DragonServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToolHubTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class, before any test.
        DragonServer.startShared();
    }

    @Test
    public void hubListsToolsByCategoryAndRemembersTheLastUsed() {
        ToolActivity hub = ToolRun.openHub();
        ViewPager pager = hub.findViewById(R.id.view_pager);
        // Nothing used yet: the hub opens on all tools, four categories.
        assertEquals(1, pager.getCurrentItem());
        RecyclerView list = hub.findViewById(R.id.tool_list);
        // The all-tools list adapter has one entry for each of the four categories.
        assertEquals(4, list.getAdapter().getItemCount());

        Intent compass = ToolRun.tapTool(hub, Tool.TOOL_ZNZ);
        assertEquals(FullScreenActivity.class.getName(), compass.getComponent().getClassName());
        // The compass chip starts FullScreenActivity with fragment_tag set to fragment_compass.
        // The LED tap only adds a second history entry.
        assertEquals("fragment_compass", compass.getStringExtra("fragment_tag"));
        ToolRun.tapTool(hub, Tool.TOOL_LED);

        // ToolMainFragment heard AddToolHistoryEvent: the recent tools, newest first.
        assertEquals(View.VISIBLE, hub.findViewById(R.id.history_layout).getVisibility());
        ViewGroup recent = hub.findViewById(R.id.history_flow);
        // Two recent chips are shown, LED first. The preference holds the same two ids, newest
        // first.
        assertEquals(2, recent.getChildCount());
        assertEquals(Tool.TOOL_LED, ((Tool) recent.getChildAt(0).findViewById(R.id.chip).getTag()).getId());
        assertEquals("4046,4005", PrefsUtils.getString3(App.getInstance(), "tool_history", null));

        // A recent chip opens its tool too and moves it to the front.
        recent.getChildAt(1).findViewById(R.id.chip).performClick();
        // Tapping the older chip, at index 1, starts FullScreenActivity again and moves that
        // tool's id to the front of the string.
        assertEquals(FullScreenActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        assertEquals("4005,4046", PrefsUtils.getString3(App.getInstance(), "tool_history", null));

        // With a history the hub opens on the recent tools.
        ToolActivity again = Robolectric.buildActivity(ToolActivity.class).setup().get();
        assertEquals(0, ((ViewPager) again.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void clearedHistoryShowsTheEmptyViewWhichLeadsToAllTools() {
        ToolActivity hub = ToolRun.openHub();
        ToolRun.tapTool(hub, Tool.TOOL_SDT);
        ViewPager pager = hub.findViewById(R.id.view_pager);
        // One tap makes a history, and the pager is moved to page 0, the recent tools.
        pager.setCurrentItem(0);

        hub.findViewById(R.id.clear_btn).performClick();
        assertEquals("清理完毕", ShadowToast.getTextOfLatestToast());
        // Clearing writes an empty string rather than removing the key. With null as the default,
        // a removed key would read null here.
        assertEquals("", PrefsUtils.getString3(App.getInstance(), "tool_history", null));
        View empty = hub.findViewById(R.id.empty_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
        empty.performClick();
        shadowOf(getMainLooper()).idle();
        // The empty view leads to page 1 once the looper has run.
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void regionFactsAndProvinceMapOpenFromTheHub() {
        ToolActivity hub = ToolRun.openHub();
        Intent city = ToolRun.tapTool(hub, Tool.TOOL_CITY);
        assertEquals("fragment_city_search", city.getStringExtra("fragment_tag"));
        // The city tool passes a region code in params_city_code.
        assertEquals("100000000000", city.getStringExtra("params_city_code"));
        CommonActivity page = Robolectric.buildActivity(CommonActivity.class, city).setup().get();
        boolean shown = false;
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            shown |= f instanceof CitySearchFragment;
        }
        // Building CommonActivity from that intent must attach a CitySearchFragment, found by
        // scanning every fragment the support manager holds.
        assertTrue(shown);

        Intent province = ToolRun.tapTool(hub, Tool.TOOL_GSQY);
        assertEquals(CommonActivity.class.getName(), province.getComponent().getClassName());
        // The province map opens CommonActivity with a url extra ending in chinamap/index.html.
        assertTrue(province.getStringExtra("url").endsWith("chinamap/index.html"));
    }

    @Test
    public void qqFriendOpensItsLinkOrSaysQqIsMissing() {
        ToolActivity hub = ToolRun.openHub();
        Intent qq = ToolRun.tapTool(hub, Tool.TOOL_QQ_FRIEND);
        assertEquals(Intent.ACTION_VIEW, qq.getAction());
        // The QQ tool starts an ACTION_VIEW intent whose data uses the mqqapi scheme.
        assertEquals("mqqapi", qq.getData().getScheme());

        // Without QQ installed nothing takes the link.
        shadowOf(App.getInstance()).checkActivities(true);
        assertNull(ToolRun.tapTool(hub, Tool.TOOL_QQ_FRIEND));
        assertEquals("启动QQ客户端失败", ShadowToast.getTextOfLatestToast());
    }
}
