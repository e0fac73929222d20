/*
 * Runs the launch screen. On first start it shows the privacy dialog and opens MainActivity once
 * the user agrees; later starts go to the splash ad unless the user is VIP. ReadyTimeout reports
 * whether an ad became ready; if one did, it is shown with a 4.5 second timer as a fallback. A
 * failed ad load, closing the ad, returning after a click, or the timer firing each lead to
 * jumpToMain. jumpedToMain guards jumpToMain so MainActivity starts only once, with the launch
 * extras and any shared data and type copied over.
 */
package com.dramenix.dragonmap.ui.main;

import ads.AdManager;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.map.SafeAnalytics;
import app.support.AppUtils;
import app.util.file.MediaPathResolver;

import com.dramenix.ads.core.DramenixAdSDK;
import com.dramenix.ads.core.model.listener.SimpleAdListener;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseActivity;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.ui.main.dialog.PrivacyPolicyDialog;
import com.dramenix.dragonmap.util.base.NetworkUtils;
import com.dramenix.dragonmap.util.base.PrefsUtils;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class SplashActivity extends BaseActivity {

    /**
     * Reports through onAdDecision whether an ad is ready, and is cancelled in onDestroy.
     */
    private final ReadyTimeout splashAdManager = new ReadyTimeout();
    /**
     * Guards jumpToMain. It is also set in onDestroy so late callbacks after destruction do
     * nothing.
     */
    private boolean jumpedToMain;
    /**
     * Set when the ad is tapped; onResume then leaves for the main screen.
     */
    private boolean adClicked;
    private Disposable timerDisposable;
    /**
     * Static, so other classes can tell whether this launch is the first. It is read from
     * preferences on each onCreate.
     */
    public static boolean isFirstOpen;

    /**
     * Nulls the field after disposing, so calling it again does nothing.
     */
    private void disposeTimer() {
        try {
            if (timerDisposable != null) {
                timerDisposable.dispose();
                timerDisposable = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NetworkUtils.init();
        setContentView(R.layout.activity_splash);
        AppUtils.disableHiddenApiWarning();
        DramenixAdSDK.getInstance().setActivity(this);

        SafeAnalytics.onEvent("e_sp_show");

        isFirstOpen = PrefsUtils.getBoolean2(App.getInstance(), "key_first_open", true);
        if (isFirstOpen) {
            // On first start no splash ad is shown. Agreeing clears the flag, runs the deferred
            // app setup and opens the main screen.
            PrivacyPolicyDialog.show(this, () -> onAgreePrivacy());
        } else {
            loadSplashAd();
        }
    }

    private void onAgreePrivacy() {
        PrefsUtils.putBoolean2(App.getInstance(), "key_first_open", false);
        App.getInstance().initDeferred();
        jumpToMain();
    }


    private void loadSplashAd() {
        SafeAnalytics.onEvent("e_sp_go_loadad");
        if (UserProxy.getInstance().isVip()) {
            jumpToMain();
            return;
        }
        try {
            // Any throwable while starting the readiness check falls back to the main screen.
            splashAdManager.start(this::onAdDecision);
        } catch (Throwable e) {
            e.printStackTrace();
            jumpToMain();
        }
    }

    private void jumpToMain() {
        if (jumpedToMain) return;
        SafeAnalytics.onEvent("e_sp_next");
        jumpedToMain = true;
        try {
            ((ViewGroup) findViewById(R.id.ad_container)).removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        // Forwards the extras. When both data and type are present, it also passes the resolved
        // file path as "exPath" and the original data and type, so MainActivity.handleIntent can
        // check the type.
        if (getIntent() != null) {
            Intent orgIntent = getIntent();
            if (orgIntent.getExtras() != null) {
                intent.putExtras(orgIntent.getExtras());
            }
            if (orgIntent.getData() != null && orgIntent.getType() != null) {
                intent.putExtra("exPath", MediaPathResolver.getPath(getApplicationContext(), getIntent().getData()));
                intent.setDataAndType(orgIntent.getData(), orgIntent.getType());
            }
        }
        startActivity(intent);
        finish();
        // The splash ad is cleared after the main activity has been started.
        AdManager.clearAd("splash");
    }

    private void onAdDecision(boolean ready) {
        if (!ready) {
            SafeAnalytics.onEventWithParams("e_sp_time", "ready", "timeout");
            jumpToMain();
        } else {
            startAdWithTimeout();
        }
    }

    private void startAdWithTimeout() {
        try {
            // Leave the splash screen after 4.5 seconds regardless of the ad
            Observable.timer(4500, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Long>() {
                        @Override
                        public void onNext(@NonNull Long value) {
                            jumpToMain();
                        }

                        @Override
                        public void onComplete() {
                            jumpToMain();
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            jumpToMain();
                        }

                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                            timerDisposable = d;
                        }
                    });

            AdManager.showSplashAd(this, new SimpleAdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdLoadFailed() {
                    // On a failed load, the interstitial is preloaded, the timer is cancelled and
                    // the main screen opens at once.
                    AdManager.preloadIfAllowed(AdManager.getInterPlacement());
                    disposeTimer();
                    jumpToMain();
                }

                @Override
                public void onAdShow() {
                    disposeTimer();
                    AdManager.preloadIfAllowed(AdManager.getInterPlacement());
                }

                @Override
                public void onAdClose() {
                    jumpToMain();
                }

                @Override
                public void onAdClicked() {
                    adClicked = true;
                }
            });

        } catch (Throwable e) {
            e.printStackTrace();
            jumpToMain();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallows the back and home keys so they cannot leave the splash screen.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any permission result, granted or not, restarts the splash ad flow.
        loadSplashAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adClicked) {
            jumpToMain();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Marked as jumped so that timer or ad callbacks arriving after destruction cannot start
        // MainActivity.
        jumpedToMain = true;
        adClicked = false;
        splashAdManager.cancel();
    }
}
