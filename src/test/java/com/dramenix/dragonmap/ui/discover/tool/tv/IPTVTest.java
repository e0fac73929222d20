package com.dramenix.dragonmap.ui.discover.tool.tv;

import android.content.Intent;
import android.widget.TextView;

import com.dramenix.dragonmap.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import xyz.doikki.videoplayer.player.VideoView;

import server.DragonServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Nothing in the app starts live TV: its two screens start from their intents. */
@RunWith(RobolectricTestRunner.class)
public class IPTVTest {

    @BeforeClass
    public static void startServer() throws Exception {
        DragonServer.startShared();
    }

    @Test
    public void channelListAndPlayerStartFromTheirIntents() {
        IPTVActivity list = Robolectric.buildActivity(IPTVActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IPTVActivity.class)).setup().get();
        shadowOf(getMainLooper()).idle();
        assertNotNull(list.findViewById(R.id.recyclerview));

        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(0, 0));
        Intent play = new Intent(list, PlayerActivity.class)
                .putExtra("url", "http://127.0.0.1:1/live.m3u8").putExtra("title", "CCTV-1").putExtra("islive", true);
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, play).setup().get();
        VideoView video = player.findViewById(R.id.videoView);
        assertNotNull(video);
        assertEquals("CCTV-1", ((TextView) player.getWindow().getDecorView().findViewById(xyz.doikki.videocontroller.R.id.title)).getText().toString());
    }
}
