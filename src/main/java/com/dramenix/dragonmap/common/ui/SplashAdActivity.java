/*
 * Shows a full-screen splash ad at most once a minute for non-VIP users and closes as soon as the
 * ad is done. launch checks the caller, the VIP status and a static timestamp before starting the
 * activity. onCreate arms a 4.5 s timeout that a shown ad cancels. The ad closing, the timeout, an
 * exception while showing, or a resume after a click all lead to finishAd, which the closed flag
 * lets run only once and which onDestroy also blocks.
 */
package com.dramenix.dragonmap.common.ui;

import ads.AdManager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.dramenix.ads.core.model.listener.SimpleAdListener;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.ui.main.SplashActivity;

import java.util.concurrent.TimeUnit;

public class SplashAdActivity extends BaseActivity {

    private static long lastShowTime;
    private boolean closed;
    private boolean adClicked;

    public static void launch(Context context) {
        if (context instanceof SplashAdActivity || context instanceof SplashActivity) {
            return;
        }
        if (UserProxy.getInstance().isVip()) {
            return;
        }
        // lastShowTime starts at 0, so the first call passes. A call 30 s after a launch gives
        // 30000 < 60000 and returns; one 61 s after goes ahead.
        if (System.currentTimeMillis() - lastShowTime < TimeUnit.MINUTES.toMillis(1)) {
            return;
        }
        // Stamped before starting, so a second launch within the minute is refused even if this
        // one never shows an ad.
        lastShowTime = System.currentTimeMillis();
        context.startActivity(new Intent(context, SplashAdActivity.class));
    }

    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_ad);
        // 防止加载失败并且没有超时
        handler.postDelayed(hideRunnable, 4500);
        try {
            AdManager.showSplashAd(this, new SimpleAdListener() {
                @Override
                public void onAdShow() {
                    // Once an ad is on screen, only its close callback or a click followed by a
                    // resume ends the activity.
                    handler.removeCallbacks(hideRunnable);
                }

                @Override
                public void onAdClicked() {
                    // Only recorded here; the next onResume sees it and closes the activity.
                    adClicked = true;
                }

                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdClose() {
                    finishAd();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            finishAd();
        }
    }

    private Runnable hideRunnable = this::onTimeout;

    private void onTimeout() {
        finishAd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Marks the activity closed, so a late ad callback or resume cannot run finishAd after
        // destruction.
        closed = true;
        adClicked = false;
        handler.removeCallbacks(hideRunnable);
        AdManager.clearAd("splash");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed, so it never closes this screen.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adClicked) {
            finishAd();
        }
    }

    private void finishAd() {
        // The closed flag makes repeated calls from the timeout, the close callback and onResume
        // do nothing after the first.
        if (closed) return;
        closed = true;
        try {
            ViewGroup container = findViewById(R.id.splash_container);
            container.removeAllViews();
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
