/*
 * Runs a splash ad with a timeout and finishes its host activity when done. Creating the view
 * schedules finishRunnable after 3500 ms as a fallback and loads the ad after 300 ms. Showing or
 * loading the ad cancels that fallback, while closing the ad, returning after a click, or a load
 * exception ends the splash. The finished flag, shared with onDestroy, makes finishSplash do its
 * work at most once.
 */
package com.dramenix.dragonmap.ui.main;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.dramenix.ads.core.model.listener.SimpleAdListener;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.ad.manager.AdManager;
import com.dramenix.dragonmap.common.ui.BaseFragment;

public class SplashFragment extends BaseFragment {

    /**
     * Bound to the looper of the thread that constructs the fragment, so posted runnables run
     * there.
     */
    private Handler handler = new Handler();
    private boolean adClicked;
    private boolean finished;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_splash_ad, container, false);

        // Example: if the ad has neither shown nor loaded by 3500 ms, finishRunnable ends the
        // splash. If it loads at 1200 ms, the fallback is removed and the splash waits for a close
        // or a click.
        handler.postDelayed(finishRunnable, 3500L);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    loadAd();
                } catch (Exception e) {
                    e.printStackTrace();

                    finishSplash();
                }
            }
        }, 300L);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Marking finished here stops any late ad callback from finishing the activity again.
        finished = true;
        adClicked = false;
        handler.removeCallbacksAndMessages(null);

        AdManager.destroyAd("splash");
    }

    private Runnable finishRunnable = () -> finishSplash();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports only the back key as handled.
        return (keyCode == KeyEvent.KEYCODE_BACK);
    }

    private void loadAd() {
        AdManager.showAd(getActivity(), new SimpleAdListener() {

            @Override
            public void onAdShow() {
                handler.removeCallbacks(finishRunnable);
            }

            @Override
            public void onAdClose() {
                finishSplash();
            }

            @Override
            public void onAdClicked() {
                // onResume ends the splash once the user comes back from the clicked ad.
                adClicked = true;
            }

            @Override
            public void onAdLoaded() {
                if (!finished) {
                    handler.removeCallbacks(finishRunnable);
                }

                // When the app setting allows it, showAd is called again with this same listener
                // once loading completes.
                if (App.getInstance().shouldShowOnLoad()) {
                    AdManager.showAd(getActivity(), this);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adClicked) {
            finishSplash();
        }
    }

    private void finishSplash() {
        if (finished) {
            return;
        }

        finished = true;

        try {
            getActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }

        AdManager.destroyAd("splash");
    }
}
