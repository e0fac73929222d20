/*
 * Loads one feed ad, sizes it to the screen width minus side padding, and shows it in a container
 * the caller passes in, but only when the ad is express-rendered. The constructor reads a padding
 * in dp and a height/width ratio from the placement extras, and doRequest turns them into the
 * accepted image size. onFeedAdLoad keeps the first ad. show sets a dislike callback and starts
 * rendering, and onRenderSuccess then moves the ad view into the container saved in mAdParent.
 * Choosing a dislike reason reports a close and destroys the ad; no replacement is requested here.
 */
package com.dramenix.ads.gromore;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationNativeManager;
import com.dramenix.ads.core.DramenixAdSDK;
import com.dramenix.ads.core.platform.AbsAd;
import com.dramenix.ads.core.util.AdLog;
import com.dramenix.ads.core.util.AdUtil;

import java.util.List;
import java.util.Map;

public class GroMoreNativeAd extends AbsAd implements TTAdNative.FeedAdListener, MediationExpressRenderListener {

    private static final String EXTRAS_LR_PADDING = "lrPadding";// 信息流广告左右边距

    private static final String EXTRAS_HW_RATIO = "HWRatio";// 信息流广告(高 / 宽)

    private TTFeedAd nativeAd;

    /**
     * Side padding in dp, kept at 10 when the extras are null or the value does not parse.
     */
    private int lrPadding = 10;

    /**
     * Kept at 0 when no ratio is given, which makes the requested image height 0.
     */
    private float hwRatio = 0f;

    private ViewGroup mAdParent;

    public GroMoreNativeAd(Map<String, Object> extras, String id) {
        super(id);

        if (extras != null) {
            try {
                // Each extra is parsed in its own try, so a bad padding value does not stop the
                // ratio from being read; on failure the field keeps its default.
                lrPadding = Integer.parseInt(AdUtil.getParamsValue(extras, EXTRAS_LR_PADDING));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                hwRatio = Float.parseFloat(AdUtil.getParamsValue(extras, EXTRAS_HW_RATIO));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        AdLog.sysOut(String.valueOf(lrPadding));
    }

    @Override
    public void doRequest() {
        super.doRequest();
        Activity activity = DramenixAdSDK.getInstance().getActivity();
        int paddingPx = AdUtil.dip2px(activity, lrPadding);
        // Padding is taken off both sides. For example, if dip2px gives 30 px for 10 dp, a 1080 px
        // screen leaves 1080 - 2 * 30 = 1020 px.
        int adDisplayWidth = AdUtil.getScreenWidth(activity) - 2 * paddingPx;
        // The requested height is width times hwRatio, truncated to int: 1020 * 0.5 gives 510.
        TTAdSdk.getAdManager()
                .createAdNative(activity)
                .loadFeedAd(new AdSlot.Builder()
                                // 广告位id
                                .setCodeId(adUnitId)
                                //设置广告图片的大小
                                .setImageAcceptedSize(adDisplayWidth, (int) (adDisplayWidth * hwRatio))
                                // 请求广告数量
                                .setAdCount(1)
                                .setMediationAdSlot(new MediationAdSlot.Builder()
                                        .build())
                                .build(),
                        this);
    }

    @Override
    public boolean isReady() {
        return nativeAd != null;
    }

    @Override
    public void show(ViewGroup adContainer) {
        if (isReady() && adContainer != null) {
            // The container is saved because rendering finishes later, in onRenderSuccess, which
            // adds the view to it.
            mAdParent = adContainer;

            nativeAd.setDislikeCallback(AdUtil.getActivityFromView(adContainer), new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onSelected(int position, String value, boolean enforce) {

                    if (mAdListener != null) {
                        mAdListener.onAdClose();
                    }
                    // onDestroy destroys the ad and empties the container, so after a dislike
                    // isReady() is false until doRequest is called again.
                    onDestroy();
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onShow() {

                }
            });

            MediationNativeManager mediationManager = nativeAd.getMediationManager();
            // Only express ads are rendered. A missing mediation manager or a non-express ad is
            // reported as a show error.
            if (mediationManager != null && mediationManager.isExpress()) {
                nativeAd.setExpressRenderListener(this);
                nativeAd.render();
            } else {
                if (mAdListener != null) {
                    mAdListener.onAdShowError();
                }
            }
        } else {
            if (mAdListener != null) {
                mAdListener.onAdShowError();
            }
        }
    }

    @Override
    public void onRenderSuccess(View view, float width, float height, boolean isExpress) {
        try {
            // 渲染成功，展示广告
            // 某些广告已经被添加过了，需要先从父View移除
            ((ViewGroup) nativeAd.getAdView().getParent()).removeAllViews();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The container is emptied so the ad is its only child.
        mAdParent.removeAllViews();
        mAdParent.addView(nativeAd.getAdView());
    }

    @Override
    public void onRenderFail(View view, String msg, int code) {
        if (mAdListener != null) {
            mAdListener.onAdShowError();
        }
    }

    @Override
    public void onAdClick() {
        //广告点击回调
        if (mAdListener != null) {
            mAdListener.onAdClicked();
        }
    }

    @Override
    public void onAdShow() {
        //广告展示回调
        if (mAdListener != null) {
            mAdListener.onAdShow();
        }
    }


    @Override
    public void onFeedAdLoad(List<TTFeedAd> ads) {
        markRequestFinish();
        // A null or empty list counts as a load failure, not a success.
        if (ads == null || ads.isEmpty()) {
            if (mAdListener != null) {
                mAdListener.onAdLoadFailed();
            }
        } else {
            // Only the first ad is used, which matches the ad count of 1 in the request.
            nativeAd = ads.get(0);
            //已经缓存完毕
            if (mAdListener != null) {
                mAdListener.onAdLoaded();
            }
        }
    }

    @Override
    public void onError(int code, String message) {
        markRequestFinish();
        if (mAdListener != null) {
            mAdListener.onAdLoadFailed();
        }
    }

    private void clearPreAd() {
        try {
            // Errors from destroy, including when no ad was ever loaded, are printed and swallowed
            // so the field and container are still cleared.
            nativeAd.destroy();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        nativeAd = null;

        // The container is emptied and released, so this object no longer holds the caller's view.
        if (mAdParent != null) {
            mAdParent.removeAllViews();
            mAdParent = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearPreAd();
    }
}
