/*
 * Hosts UserQuestionFragment in CommonHost by placing it in the static CommonHost.next before the
 * host is built, then checks that its WebView loaded the url argument and that the host toolbar
 * shows the question title.
 */
package com.dramenix.dragonmap.ui.me.setting;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.dramenix.dragonmap.CommonHost;
import com.dramenix.dragonmap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The questions page (ui/me/setting/UserQuestionFragment) shows the page its "url" argument names. */
@RunWith(RobolectricTestRunner.class)
public class UserQuestionFragmentTest {

    @Test
    public void thePageLoadsItsUrl() {
        Bundle args = new Bundle();
        args.putString("url", "https://help.example/questions");
        // Set before buildActivity, so the fragment and its arguments are in place when the host
        // is created.
        CommonHost.next = new UserQuestionFragment();
        CommonHost.next.setArguments(args);
        // The page sets the host's toolbar title, so the toolbar is kept.
        CommonHost host = Robolectric.buildActivity(CommonHost.class,
                new Intent().putExtra("fragment_tag", "test_host")).setup().get();
        WebView web = host.findViewById(R.id.web_view);
        // The shadow WebView records the last URL passed to it, since Robolectric does not load
        // pages.
        assertEquals("https://help.example/questions", shadowOf(web).getLastLoadedUrl());
        assertEquals(host.getString(R.string.action_question), host.getSupportActionBar().getTitle());
    }
}
