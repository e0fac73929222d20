/*
 * Checks the app's entry points on a fresh process: SplashActivity asking for privacy consent on a
 * first run, MainActivity's three tabs and its first back press, and ReadyTimeout's rule that only
 * the first outcome is reported. ReadyTimeout is driven by hand through a fake scheduler, which
 * only records posted runnables, and a request function, which only stores callbacks. That lets
 * the test decide whether the timeout or the ready answer comes first.
 */
package com.dramenix.dragonmap.ui.main;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.ui.discover.DiscoverFragment;
import com.dramenix.dragonmap.ui.home.HomeFragment;
import com.dramenix.dragonmap.ui.me.MeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunAsksForPrivacyConsentAndStaysOnSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();

        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        CharSequence text = ((TextView) consent.findViewById(R.id.content_tv)).getText();
        // The consent text on screen contains no '#' characters.
        assertFalse(text.toString().contains("#"));
        // Without consent, the splash starts no other activity.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void mainShowsThreeTabsAndStartsOnDiscover() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        shadowOf(getMainLooper()).idle();

        ViewPager pager = main.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        // Page 1 is selected at start; the map tab selects 0 and the game tab selects 2.
        assertEquals(1, pager.getCurrentItem());

        main.findViewById(R.id.map_tab_key).findViewById(R.id.click_target).performClick();
        assertEquals(0, pager.getCurrentItem());
        main.findViewById(R.id.game_tab_key).findViewById(R.id.click_target).performClick();
        assertEquals(2, pager.getCurrentItem());
        // Idling lets the fragments created by the tab switches attach before the fragment manager
        // is listed.
        shadowOf(getMainLooper()).idle();

        List<Class<?>> shown = new ArrayList<>();
        main.getSupportFragmentManager().getFragments().forEach(f -> shown.add(f.getClass()));
        assertTrue(shown.contains(HomeFragment.class));
        assertTrue(shown.contains(DiscoverFragment.class));
        assertTrue(shown.contains(MeFragment.class));
    }

    @Test
    public void firstBackPressOnlyWarns() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();

        // Returning true means the back key was consumed; the activity only shows the warning
        // toast.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(main.getString(R.string.tip_back_again), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void readyTimeoutReportsOnlyTheFirstOutcome() {
        List<Runnable> posted = new ArrayList<>();
        // postDelayed only records the runnable and cancel removes it, so nothing fires unless the
        // test runs it.
        ReadyTimeout.Scheduler scheduler = new ReadyTimeout.Scheduler() {
            @Override
            public void postDelayed(Runnable runnable, long delayMillis) {
                posted.add(runnable);
            }

            @Override
            public void cancel(Runnable runnable) {
                posted.remove(runnable);
            }
        };
        List<ReadyTimeout.ReadyCallback> pending = new ArrayList<>();
        List<Boolean> results = new ArrayList<>();
        // pending::add stands for the ready request and keeps each callback for the test to
        // answer; 1200 ms is the timeout.
        ReadyTimeout timeout = new ReadyTimeout(scheduler, pending::add, 1200);

        // The timeout wins: the late ready answer is dropped.
        timeout.start(results::add);
        // Running the posted runnable fires the timeout, which reports false.
        posted.get(0).run();
        // The late ready answer is dropped, so only one result is recorded.
        pending.get(0).onResult(true);
        assertEquals(1, results.size());
        assertFalse(results.get(0));

        // The ready answer wins and cancels the timeout; nothing is reported after cancel.
        timeout.start(results::add);
        pending.get(1).onResult(true);
        assertTrue(results.get(1));
        // The scheduler's list ends empty, so no timeout runnable is left posted.
        assertTrue(posted.isEmpty());
        timeout.start(results::add);
        timeout.cancel();
        // After cancel, the ready answer is dropped and the count stays at 2.
        pending.get(2).onResult(true);
        assertEquals(2, results.size());
    }
}
