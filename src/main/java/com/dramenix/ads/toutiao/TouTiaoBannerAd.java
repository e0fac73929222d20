/*
 * Banner ad from the bytedance open ad SDK that loads only when show is called, since doRequest
 * does nothing and isReady is unconditionally true. show asks for one express banner, with this
 * object as the callback, and then stores the activity's adParent container. The load callback
 * replaces any earlier ad and forwards click and impression events to mAdListener. It then starts
 * rendering, and on render success the view replaces whatever the container held. onDestroy
 * empties the container and destroys the held ad.
 */
package com.dramenix.ads.toutiao;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.dramenix.ads.core.model.listener.SimpleAdListener;
import com.dramenix.ads.core.platform.AbsAd;

import java.util.List;

/***
 * 横幅广告，在show时加载，渲染成功后放入界面的adParent容器中
 */
public class TouTiaoBannerAd extends AbsAd implements TTAdNative.NativeExpressAdListener {

    public TouTiaoBannerAd(String id) {
        super(id);
    }

    private TTNativeExpressAd mBannerView;
    private ViewGroup mViewParent;

    @Override
    public boolean isReady() {
        // Returns true unconditionally, because the ad is fetched inside show rather than
        // beforehand.
        return true;
    }

    @Override
    public void doRequest() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mViewParent != null) {
            mViewParent.removeAllViews();
            mViewParent = null;
        }
        if (mBannerView != null) {
            mBannerView.destroy();
            mBannerView = null;
        }
    }

    @Override
    public void onError(int code, final String message) {
        if (mAdListener != null) {
            mAdListener.onAdLoadFailed();
        }
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
        // An empty or null result returns silently, so no load-failed callback reaches the
        // listener in that case.
        if (ads == null || ads.size() == 0) {
            return;
        }
        if (mAdListener != null) {
            mAdListener.onAdLoaded();
        }
        // The old ad's view is removed from the container before that ad is destroyed, so a
        // destroyed view does not stay in the layout.
        if (mBannerView != null) {
            if (mViewParent != null) {
                mViewParent.removeAllViews();
            }
            mBannerView.destroy();
        }
        mBannerView = ads.get(0);
        // 设置广告轮播时间
        mBannerView.setSlideIntervalTime(30 * 1000);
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
                // If the container is null, for example after onDestroy or when findViewById found
                // nothing, the rendered view is dropped.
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
    }

    @Override
    public void show(Activity mContext) {
        // The request uses the application context, asks for a single ad of accepted size 600 by
        // 50, and reports back through onError and onNativeExpressAdLoad on this object.
        TTAdSdk.getAdManager().createAdNative(mContext.getApplication())
                .loadBannerExpressAd(
                        new AdSlot.Builder()
                                .setCodeId(adId)
                                .setSupportDeepLink(true)
                                .setAdCount(1)
                                .setExpressViewAcceptedSize(600f, 50f)
                                .build(),
                        this);
        // The container is looked up after the request is issued, and it may be null if the
        // activity's layout has no adParent view.
        mViewParent = mContext.findViewById(R.id.adParent);
    }
}
