/*
 * Native express ad that doRequest preloads and that show renders into a container supplied by the
 * caller. doRequest sizes the ad to the screen width less a 10 dp margin on each side, converted
 * to dp, and asks for one ad. The load callback keeps the first ad, destroys a different earlier
 * one, and marks the object ready. show attaches interaction callbacks, starts rendering and
 * clears the ready flag, so each loaded ad is shown once. On render success the view fills the
 * container, and load errors or exceptions in doRequest reach the listener as onAdLoadFailed.
 */
package com.dramenix.ads.toutiao;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.dramenix.ads.core.DramenixAdSDK;
import com.dramenix.ads.core.model.listener.SimpleAdListener;
import com.dramenix.ads.core.platform.AbsAd;
import com.dramenix.ads.core.util.AdUtil;

import java.util.List;

/***
 * 头条原生广告
 *
 */
public class TouTiaoNativeAd extends AbsAd implements TTAdNative.NativeExpressAdListener {

    public TouTiaoNativeAd(String id) {
        super(id);
    }

    private TTNativeExpressAd mBannerView;
    private ViewGroup mViewParent;
    private boolean isLoaded;

    @Override
    public boolean isReady() {
        // True only between a successful load and the next show, onError or onDestroy.
        return isLoaded;
    }

    @Override
    public void doRequest() {
        try {
            // A request already in flight makes this a no-op.
            if (isRequesting()) {
                return;
            }
            super.doRequest();
            isLoaded = false;
            Context context = DramenixAdSDK.getInstance().getApplication();
            // Worked example: widthPixels 1080 with padding of 30 px gives 1020 px, and at density
            // 3 that is 340 plus 0.5, which truncates to 340 dp, so the 0.5 rounds to the nearest
            // dp.
            int padding = AdUtil.dip2px(context, 10);
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels - padding * 2;
            float density = context.getResources().getDisplayMetrics().density;
            int expressWidth = (int) (screenWidth / density + 0.5f);
            TTAdSdk.getAdManager().createAdNative(context)
                    .loadNativeExpressAd(
                            new AdSlot.Builder()
                                    .setCodeId(adId)
                                    .setSupportDeepLink(true)
                                    .setAdCount(1)
                                    .setExpressViewAcceptedSize(expressWidth, 0)
                                    .build(),
                            this);
        } catch (Exception e) {
            // On any exception the listener is told the load failed and the ad is torn down.
            markRequestFinish();
            if (mAdListener != null) {
                mAdListener.onAdLoadFailed();
            }
            // onDestroy also resets isLoaded and discards any ad and container kept from an
            // earlier load.
            onDestroy();
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isLoaded = false;
        if (mViewParent != null) {
            mViewParent.removeAllViews();
            mViewParent = null;
        }
        if (mBannerView != null) {
            // The interaction listener is detached before destroy, so the destroyed ad sends no
            // further events to mAdListener.
            mBannerView.setExpressInteractionListener(null);
            mBannerView.destroy();
            mBannerView = null;
        }
    }

    @Override
    public void onError(int code, final String message) {
        markRequestFinish();
        isLoaded = false;
        if (mAdListener != null) {
            mAdListener.onAdLoadFailed();
        }
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
        if (ads == null || ads.size() == 0) {
            // An empty result goes through onError, so the request is finished and the listener
            // hears of the failure, and onError ignores the code and message it receives.
            onError(3323423, "Acme内部错误");
            return;
        }
        isLoaded = true;
        markRequestFinish();
        // The reference comparison keeps an ad from being destroyed when the same object comes
        // back again.
        if (mBannerView != null && mBannerView != ads.get(0)) {
            mBannerView.setExpressInteractionListener(null);
            mBannerView.destroy();
        }
        mBannerView = ads.get(0);
        if (mAdListener != null) {
            mAdListener.onAdLoaded();
        }
    }

    @Override
    public void show(ViewGroup parentView) {
        // Nothing is rendered unless a loaded ad is still unshown.
        if (mBannerView == null || !isReady()) {
            return;
        }
        // Each show replaces the target container that the render callback uses.
        mViewParent = parentView;
        mBannerView.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                if (mAdListener != null) {
                    mAdListener.onAdClicked();
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                if (mAdListener != null) {
                    mAdListener.onAdShow();
                }
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // The container is null after onDestroy, and a late render result is then
                // discarded.
                if (mViewParent == null) {
                    return;
                }
                //返回view的宽高 单位 dp
                mViewParent.removeAllViews();
                mViewParent.addView(view);
            }
        });
        //调用render开始渲染广告
        mBannerView.render();
        // Clearing the flag right after rendering starts makes a second show a no-op until
        // doRequest loads another ad, even though mBannerView is still held.
        isLoaded = false;
    }
}
