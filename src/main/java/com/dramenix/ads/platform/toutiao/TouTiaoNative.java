package com.dramenix.ads.platform.toutiao;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.dramenix.ads.R;
import com.dramenix.ads.TooSimpleAdsManager;
import com.dramenix.ads.model.AbsAd;

import java.util.ArrayList;
import java.util.List;

public class TouTiaoNative extends AbsAd {
    /**
     * These are compared against getImageMode in show; any other mode leaves the media view as
     * inflated.
     */
    private static final int ADTYPE_SMALL_IMG = 2;
    private static final int ADTYPE_BIG_IMG = 3;
    private static final int ADTYPE_GROUP_IMG = 4;
    private static final int ADTYPE_VOIDE = 5;

    private TTAdNative mTTAdNative;
    private AdSlot mAdSlot;
    private TTNativeAd mNativeAd;
    /**
     * mPlatform and mPlacementId are used only to look up the layout resource in show.
     */
    private String mPlatform;
    private String mPlacementId;

    public TouTiaoNative(String platform, String placementId, TTAdNative ttAdNative,
                         String codeId) {
        super(codeId);
        mPlatform = platform;
        mPlacementId = placementId;
        mTTAdNative = ttAdNative;
        // Requests one ad per load, with an accepted image size of 640 by 320.
        mAdSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setImageAcceptedSize(640, 320)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setOrientation(2)
                .build();
    }

    @Override
    public void doRequest() {
        if (isRequesting()) {
            return;
        }
        super.doRequest();
        mTTAdNative.loadFeedAd(mAdSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int i, String s) {
                markRequestFinish();
                if (mAdListener != null) {
                    mAdListener.onAdLoadFailed();
                }
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                markRequestFinish();
                // A null first element is treated like an empty list, so this callback never sets
                // mNativeAd to null.
                if (list == null || list.isEmpty() || list.get(0) == null) {
                    return;
                }

                mNativeAd = list.get(0);
                if (mAdListener != null) {
                    mAdListener.onAdLoaded();
                }
            }
        });
    }

    @Override
    public boolean isReady() {
        return mNativeAd != null;
    }

    @Override
    public void show(ViewGroup frameLayout) {
        if (!isReady() || frameLayout == null) {
            return;
        }

        // A negative id means no layout is registered for this placement and platform, and show
        // then throws instead of displaying nothing.
        int layoutId = TooSimpleAdsManager.getInstance().getNativeAdLayout(mPlacementId, mPlatform);
        if (layoutId < 0) {
            throw new RuntimeException("未找到对应的布局文件");
        }

        // attachToRoot is false, so layout params come from the container, but the view is added
        // only after the old content is removed below.
        View rootView = LayoutInflater.from(frameLayout.getContext()).inflate(layoutId, frameLayout, false);
        if (rootView == null) {
            return;
        }

        ImageView icon = rootView.findViewById(R.id.adIconImg);
        ImageView choicesIcon = rootView.findViewById(R.id.adChoices);
        TextView headline = rootView.findViewById(R.id.adTitleTv);
        TextView desc = rootView.findViewById(R.id.adDescTv);
        Button btn = rootView.findViewById(R.id.adBtn);

        // Each view is optional: if the layout lacks a given id, that field is skipped.
        if (icon != null) {
            Glide.with(frameLayout.getContext()).load(mNativeAd.getIcon().getImageUrl()).into(icon);
        }
        if (choicesIcon != null) {
            choicesIcon.setImageBitmap(mNativeAd.getAdLogo());
        }
        if (headline != null) {
            headline.setText(mNativeAd.getTitle());
        }
        if (desc != null) {
            desc.setText(mNativeAd.getDescription());
        }
        // The button is shown only when the ad supplies non-empty text and is hidden otherwise;
        // when it exists, it is registered as a creative view either way.
        if (btn != null && !TextUtils.isEmpty(mNativeAd.getButtonText())) {
            btn.setVisibility(View.VISIBLE);
            btn.setText(mNativeAd.getButtonText());
        } else {
            if (btn != null) {
                btn.setVisibility(View.GONE);
            }
        }

        // The whole container is a click target; the media view is added after the switch.
        List<View> clickViews = new ArrayList<>();
        clickViews.add(frameLayout);

        List<View> creativeViewList = new ArrayList<>();

        if (btn != null) {
            creativeViewList.add(btn);
        }

        //根据不同的创意动态创建view
        switch (mNativeAd.getImageMode()) {
            // Small and big image modes both load the first image URL into adMediaView, which must
            // be an ImageView for these modes.
            case ADTYPE_SMALL_IMG:
                ImageView smallImg = rootView.findViewById(R.id.adMediaView);
                Glide.with(frameLayout.getContext()).load(mNativeAd.getImageList().get(0).getImageUrl()).into(smallImg);
                break;
            case ADTYPE_BIG_IMG:
                ImageView bigImg = rootView.findViewById(R.id.adMediaView);
                Glide.with(frameLayout.getContext()).load(mNativeAd.getImageList().get(0).getImageUrl()).into(bigImg);
                break;
            case ADTYPE_GROUP_IMG:
                // For group images, adMediaView must be a ViewGroup whose first three children are
                // ImageViews.
                ViewGroup rootViewGroup = rootView.findViewById(R.id.adMediaView);
                List<ImageView> imgList = new ArrayList<>();
                imgList.add((ImageView) rootViewGroup.getChildAt(0));
                imgList.add((ImageView) rootViewGroup.getChildAt(1));
                imgList.add((ImageView) rootViewGroup.getChildAt(2));
                int position = 0;
                // At most three slots are filled. With 2 images, slots 0 and 1 are shown and
                // loaded, position ends at 2, and slot 2 is hidden. With 5 images, the loop stops
                // at i = 3 and no slot is hidden.
                for (int i = 0; i < mNativeAd.getImageList().size(); i++) {
                    if (i >= imgList.size()) {
                        break;
                    }
                    ImageView img = imgList.get(i);
                    img.setVisibility(View.VISIBLE);
                    Glide.with(frameLayout.getContext()).load(mNativeAd.getImageList().get(i).getImageUrl()).into(img);
                    position++;
                }
                for (int i = position; i < imgList.size(); i++) {
                    imgList.get(i).setVisibility(View.GONE);
                }
                break;
            case ADTYPE_VOIDE:
                // Video mode places the ad view supplied by the SDK inside adMediaView.
                ViewGroup videoGroup = rootView.findViewById(R.id.adMediaView);
                videoGroup.addView(mNativeAd.getAdView());
                break;
        }
        // adMediaView is looked up again here so that it becomes a click target in every mode.
        clickViews.add(rootView.findViewById(R.id.adMediaView));

        // The old content is cleared first, so the container holds only this ad's view when it is
        // registered.
        frameLayout.removeAllViews();
        frameLayout.addView(rootView);

        //注册可点击的view与创意点击的view
        mNativeAd.registerViewForInteraction(frameLayout, clickViews, creativeViewList, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the reference is dropped; no SDK destroy call is made here.
        mNativeAd = null;
    }
}
