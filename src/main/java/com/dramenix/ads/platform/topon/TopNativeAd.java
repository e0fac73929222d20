/*
 * Native banner that builds an ATNativeBannerView on the first show and loads it into the
 * container passed in. The view is sized to the screen width minus a 10dp margin on each side and
 * is 260dp high. Like the banner ad, it is always ready and doRequest does nothing, so loading
 * happens only in show. The container is kept so that onDestroy can empty it.
 */
package com.dramenix.ads.platform.topon;

import android.content.Context;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.nativead.banner.api.ATNativeBannerConfig;
import com.anythink.nativead.banner.api.ATNativeBannerListener;
import com.anythink.nativead.banner.api.ATNativeBannerSize;
import com.anythink.nativead.banner.api.ATNativeBannerView;
import com.dramenix.ads.platform.common.AbsAd;
import com.dramenix.ads.util.AdUtil;

import java.util.HashMap;
import java.util.Map;

public class TopNativeAd extends AbsAd implements ATNativeBannerListener {

    private ATNativeBannerView mBannerView;
    private ViewGroup mAdParent;

    public TopNativeAd(String id) {
        super(id);
    }

    @Override
    public void show(ViewGroup adParent) {
        if (mBannerView == null) {
            Context context = adParent.getContext();
            mBannerView = new ATNativeBannerView(context);

            ATNativeBannerConfig mATNativeBannerConfig = new ATNativeBannerConfig();
            //设置bannerSize
            mATNativeBannerConfig.bannerSize = ATNativeBannerSize.BANNER_SIZE_AUTO;
            //设置该bannerView的参数配置
            mBannerView.setBannerConfig(mATNativeBannerConfig);
            mBannerView.setUnitId(id);
            mBannerView.setAdListener(this);

            // For example, if 10dp converts to 30px on a 1080px-wide screen, the width is 1080 -
            // 60 = 1020px.
            int margin = AdUtil.dip2px(context, 10);
            int width = context.getResources().getDisplayMetrics().widthPixels - margin * 2;
            int height = AdUtil.dip2px(context, 260);
            Map<String, Object> localExtra = new HashMap<>();
            localExtra.put("key_width", width);
            localExtra.put("key_height", height);
            mBannerView.setLocalExtra(localExtra);
        }
        //请求广告
        mBannerView.loadAd(null);
        // The latest container replaces any earlier one, and onDestroy clears only this last one.
        this.mAdParent = adParent;
        try {
            // Empties the view's old parent entirely, not just this view, and then empties the new
            // container, so the container holds only this ad view.
            if (mBannerView.getParent() != null) {
                ((ViewGroup) mBannerView.getParent()).removeAllViews();
            }
            this.mAdParent.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.mAdParent.addView(mBannerView);
    }

    @Override
    public void onAdLoaded() {
        if (mAdListener != null) {
            mAdListener.onAdLoaded();
        }
    }

    @Override
    public void onAdError(String s) {
        if (mAdListener != null) {
            mAdListener.onAdLoadFailed();
        }
    }

    @Override
    public void onAdClick(ATAdInfo atAdInfo) {
        if (mAdListener != null) {
            mAdListener.onAdClicked();
        }
    }

    @Override
    public void onAdClose() {
        if (mAdListener != null) {
            mAdListener.onAdClose();
        }
    }

    @Override
    public void onAdShow(ATAdInfo atAdInfo) {
        if (mAdListener != null) {
            mAdListener.onAdShow();
        }
    }

    @Override
    public void onAutoRefresh(ATAdInfo atAdInfo) {

    }

    @Override
    public void onAutoRefreshFail(String s) {

    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void doRequest() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the container and drops the view, so the next show builds a new one.
        if (mAdParent != null) {
            mAdParent.removeAllViews();
            mAdParent = null;
        }
        mBannerView = null;
    }
}
