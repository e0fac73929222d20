// Stand-in for the Pangle/GroMore (CSJ mediation) SDK class of the same name: the SDK is not served. Ads answer "no fill" unless a test calls TTAdSdk.setTestFill(true).
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

public class CSJSplashAd implements TTAdSdk.StandInAd {

    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    private final Context context;
    private final String codeId;
    private final MediationBaseManager mediationManager = new MediationBaseManager();
    private SplashAdListener listener;
    private View splashView;

    CSJSplashAd(Context context, String codeId) {
        this.context = context;
        this.codeId = codeId;
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    /** A placeholder; the ad counts as shown once the view is on screen. */
    public View getSplashView() {
        if (splashView == null) {
            splashView = StandInViews.placeholder(context, "开屏广告 " + codeId);
            splashView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    TTAdSdk.setShowing(CSJSplashAd.this);
                    if (listener != null) {
                        listener.onSplashAdShow(CSJSplashAd.this);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
            splashView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onSplashAdClick(this);
                }
            });
        }
        return splashView;
    }

    public MediationBaseManager getMediationManager() {
        return mediationManager;
    }

    @Override
    public void close(boolean watchedToEnd) {
        StandInViews.remove(splashView);
        if (listener != null) {
            // 1: skipped by the user, 2: the countdown ran out
            listener.onSplashAdClose(this, watchedToEnd ? 2 : 1);
        }
    }
}
