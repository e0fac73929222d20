package com.dramenix.dragonmap.ui.discover.tool.tv;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import xyz.doikki.videocontroller.R;

import server.DragonServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Nothing in the app starts live TV, and its channel list reads an asset the first commit names
 * "" (so it stays empty): the player starts from its intent.
 */
@RunWith(RobolectricTestRunner.class)
public class IPTVTest {

    @BeforeClass
    public static void startServer() throws Exception {
        DragonServer.startShared();
    }

    @Test
    public void aLiveChannelGetsTheLiveBarItsTitleAndBackCloses() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(0, 0));
        Intent play = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("url", "http://127.0.0.1:1/live.m3u8").putExtra("title", "CCTV-1").putExtra("islive", true);
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, play).setup().get();
        View decor = player.getWindow().getDecorView();
        assertEquals("CCTV-1", ((TextView) decor.findViewById(R.id.title)).getText().toString());
        // The live bar (refresh instead of a seek bar) is added only for a live channel.
        assertNotNull(decor.findViewById(R.id.iv_refresh));
        decor.findViewById(R.id.back).performClick();
        assertTrue(player.isFinishing());
    }
}
