/*
 * Robolectric test that hosts QuestionWorldFragment inside CommonActivity against the shared
 * DragonServer. It checks that the fragment shows exactly four category tabs, with "看图猜成语" as the
 * third, and that the first category's question with its first option is on screen.
 */
package com.dramenix.dragonmap.ui.question;

import android.content.Intent;

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.DragonServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuestionWorldTest {

    @BeforeClass
    public static void startServer() throws Exception {
        DragonServer.startShared();
    }

    @Test
    public void fourCategoriesAreTabsAndTheFirstShowsItsQuestion() {
        // The "fragment_about" tag only gives a working host; its fragment is then replaced by the
        // one under test.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class)
                .putExtra("fragment_tag", "fragment_about");
        CommonActivity host = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, QuestionWorldFragment.newInstance()).commitNow();
        // Runs work posted to the main looper, such as filling the tabs and the first question,
        // before anything is asserted.
        shadowOf(getMainLooper()).idle();

        TabLayout tabs = host.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        // Index 2 is the third tab.
        assertEquals("看图猜成语", tabs.getTabAt(2).getText().toString());
        assertNotNull(host.findViewById(R.id.option1));
    }
}
