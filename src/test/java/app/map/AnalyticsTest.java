/*
 * Tests the events recorded through MobclickAgent, which a test can read back in order and clear.
 * Opening the main screen and switching tabs must log the show event first, the me tab after the
 * discover tab, and the VIP state. With the default locale set to Austria, the question-world
 * screen must log none of its screen events.
 */
package app.map;

import android.content.Intent;

import com.dramenix.dragonmap.CommonHost;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.ui.main.MainActivity;
import com.dramenix.dragonmap.ui.question.QuestionWorldFragment;
import com.umeng.analytics.MobclickAgent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import server.DragonServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The analytics stand-in keeps the events a screen logs, in order. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        DragonServer.startShared();
    }

    @Test
    public void mainScreenAndItsTabsAreLogged() {
        // Cleared first, so that event 0 comes from this main screen.
        MobclickAgent.clearEvents();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        main.findViewById(R.id.game_tab_key).findViewById(R.id.click_target).performClick();
        shadowOf(getMainLooper()).idle();
        List<String> ids = MobclickAgent.getEvents().stream().map(e -> e.id).collect(Collectors.toList());
        assertEquals("e_main_show", ids.get(0));
        // indexOf gives -1 for a missing event, so a missing me-tab event fails this check.
        assertTrue(ids.indexOf("e_main_tab_me") > ids.indexOf("e_main_tab_discover"));
        assertTrue(MobclickAgent.getEvents().stream().anyMatch(e -> e.id.equals("e_is_vip")
                && "false".equals(e.params.get("action"))));
    }

    @Test
    public void anAustrianUserIsNotTrackedWithoutConsent() {
        Locale before = Locale.getDefault();
        // The default locale is changed for this process only. The finally block puts the previous
        // one back so other tests are not affected.
        Locale.setDefault(new Locale("de", "AT"));
        try {
            MobclickAgent.clearEvents();
            CommonHost.host(QuestionWorldFragment.newInstance());
            // The event list is the failure message, so a failure shows which events were logged.
            assertTrue(MobclickAgent.getEvents().toString(),
                    MobclickAgent.getEvents().stream().noneMatch(e -> e.id.startsWith("scr_question_world")));
        } finally {
            Locale.setDefault(before);
        }
    }
}
