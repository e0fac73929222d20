/*
 * Plays the stream named in the launching Intent, in full-screen landscape, using the xyz.doikki
 * VideoView with an ExoPlayer-based backend. It reads the extras url, title and islive, and builds
 * a StandardVideoController with completion, error, prepare, gesture and title components, plus
 * live controls when islive is set. It then starts playback, and the lifecycle callbacks pause,
 * resume and release the player.
 */
package com.dramenix.dragonmap.ui.discover.tool.tv;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.ui.discover.tool.tv.videocontroller.StandardVideoController;
import xyz.doikki.videocontroller.component.CompleteView;
import xyz.doikki.videocontroller.component.ErrorView;
import xyz.doikki.videocontroller.component.GestureView;
import xyz.doikki.videocontroller.component.LiveControlView;
import xyz.doikki.videocontroller.component.PrepareView;
import xyz.doikki.videocontroller.component.TitleView;

import xyz.doikki.videoplayer.exo.ExoMediaPlayerFactory;
import xyz.doikki.videoplayer.player.VideoView;

public class PlayerActivity extends AppCompatActivity {
    private VideoView videoView;
    private StandardVideoController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_play);

        videoView = findViewById(R.id.videoView);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // The player factory is set before the URL and start, so playback uses the ExoPlayer-based
        // player.
        videoView.setPlayerFactory(ExoMediaPlayerFactory.create());

        videoView.startFullScreen();
        videoView.setUrl(getIntent().getStringExtra("url"));

        controller = new StandardVideoController(this);
        controller.addControlComponent(new CompleteView(this));
        controller.addControlComponent(new ErrorView(this));
        controller.addControlComponent(new PrepareView(this));

        // When islive is true the view gets 16:9 scaling and a LiveControlView; without the flag
        // neither is applied.
        if (getIntent ().getBooleanExtra("islive", false)){
            videoView.setScreenScaleType(VideoView.SCREEN_SCALE_16_9);
            controller.addControlComponent(new LiveControlView(this));
        }

        controller.addControlComponent(new GestureView(this));

        // Seeking by position is turned off for live streams and on otherwise, using the same flag
        // as above.
        if (getIntent().getBooleanExtra("islive", false)){
            controller.setCanChangePosition(false);
        }else{
            controller.setCanChangePosition(true);
        }

        TitleView titleView = new TitleView(this);
        // The title bar's back button finishes the activity through close.
        titleView.findViewById(R.id.back).setOnClickListener((v) -> close(v));
        titleView.setTitle(getIntent().getStringExtra("title"));
        controller.addControlComponent(titleView);

        // The controller is attached only after all of its components are added, and start comes
        // last.
        videoView.setVideoController(controller);
        videoView.start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // release frees the player when the activity is destroyed; onPause and onResume below
        // pause and resume it as the activity leaves and returns to the foreground.
        videoView.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.resume();
    }

    private void close(View view){
        finish();
    }
}
