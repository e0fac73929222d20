package com.dramenix.dragonmap.ui.discover.tool.tv;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.baidu.navisdk.embed.R;
import com.dramenix.dragonmap.ui.discover.tool.tv.videocontroller.StandardVideoController;
import com.dramenix.dragonmap.ui.discover.tool.tv.videocontroller.component.CompleteView;
import com.dramenix.dragonmap.ui.discover.tool.tv.videocontroller.component.ErrorView;
import com.dramenix.dragonmap.ui.discover.tool.tv.videocontroller.component.GestureView;
import com.dramenix.dragonmap.ui.discover.tool.tv.videocontroller.component.LiveControlView;
import com.dramenix.dragonmap.ui.discover.tool.tv.videocontroller.component.PrepareView;
import com.dramenix.dragonmap.ui.discover.tool.tv.videocontroller.component.TitleView;

import xyz.doikki.videoplayer.exo.ExoMediaPlayer;
import xyz.doikki.videoplayer.exo.ExoMediaPlayerFactory;
import xyz.doikki.videoplayer.player.VideoView;

public class PlayerActivity extends AppCompatActivity {
    private VideoView<ExoMediaPlayer> videoView;
    private StandardVideoController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_play);

        videoView = findViewById(R.id.videoView);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        videoView.setPlayerFactory(ExoMediaPlayerFactory.create());

        videoView.h();
        videoView.setUrl(getIntent().getStringExtra("url"));

        controller = new StandardVideoController(this);
        controller.addControlComponent(new CompleteView(this));
        controller.addControlComponent(new ErrorView(this));
        controller.addControlComponent(new PrepareView(this));

        if (getIntent ().getBooleanExtra("islive", false)){
            videoView.D(1);
            controller.addControlComponent(new LiveControlView(this));
        }

        controller.addControlComponent(new GestureView(this));

        if (getIntent().getBooleanExtra("islive", false)){
            controller.E(false);
        }else{
            controller.E(true);
        }

        TitleView titleView = new TitleView(this);
        titleView.findViewById(R.id.back).setOnClickListener((v) -> close(v));
        titleView.setTitle(getIntent().getStringExtra("title"));
        controller.addControlComponent(titleView);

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
        videoView.v();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.w();
    }

    private void close(View view){
        finish();
    }
}
