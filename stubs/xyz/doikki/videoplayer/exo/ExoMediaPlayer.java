// Stand-in for xyz.doikki.android.dkplayer:player-exo 3.3.7 (ExoMediaPlayer), whose ExoPlayer 2.18
// is not served (2.14.2 lacks the API it calls): the same player type, handed on to dkplayer-java's
// AndroidMediaPlayer, which plays through Android's MediaPlayer.
package xyz.doikki.videoplayer.exo;

import android.content.Context;

import xyz.doikki.videoplayer.player.AndroidMediaPlayer;

public class ExoMediaPlayer extends AndroidMediaPlayer {

    public ExoMediaPlayer(Context context) {
        super(context);
    }
}
