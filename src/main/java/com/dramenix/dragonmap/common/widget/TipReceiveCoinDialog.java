/*
 * Shows a full-screen reward popup announcing a coin amount. It has a rotating ray image, the
 * current gold plus the pending amount, a close button, an optional button to double the reward
 * through a rewarded video, and a native ad slot. Gold is credited on a button click, not when the
 * popup appears, and every click then dismisses the popup. Instances come from newInstance, which
 * sets the amount and the double flag before building the layout that reads them.
 */
package com.dramenix.dragonmap.common.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import ads.AdManager;
import com.dramenix.dragonmap.common.ads.ShowVideoEvent;
import com.dramenix.dragonmap.common.eventbus.GoldChangedEvent;
import com.dramenix.dragonmap.model.user.UserProxy;
import app.support.AppUtils;
import com.dramenix.dragonmap.util.other.AnalyzeUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 获得金币的提示
 */
public class TipReceiveCoinDialog implements View.OnClickListener {
    /**
     * Set to null after dismissal, so calling show on a dismissed instance does nothing and
     * returns null.
     */
    private Dialog dialog;
    private int mCoin;
    private boolean mIsDouble;

    /**
     * Builds the popup but does not show it; the caller must call show(). The analytics event is
     * sent at build time.
     */
    public static TipReceiveCoinDialog newInstance(Context context, int coin, boolean isDouble) {
        TipReceiveCoinDialog fragment = new TipReceiveCoinDialog();
        fragment.mCoin = coin;
        fragment.mIsDouble = isDouble;
        fragment.initDialogLayout(context);
        AnalyzeUtil.sendEvent(AnalyzeUtil.DIALOG_TIP_RECEIVE_COIN, AnalyzeUtil.KEY_ACTION, "show");
        return fragment;
    }

    private void initDialogLayout(Context mContext) {
        dialog = new Dialog(mContext, R.style.BuySkinDialog);
        @SuppressLint("InflateParams")
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.dialog_tip_receive_coin, null);
        ImageView rayIV = contentView.findViewById(R.id.rayIV);

        // Turns around its own center, one full turn every 9 seconds, without end.
        RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(9000);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(Animation.INFINITE);
        rayIV.startAnimation(rotate);

        TextView content = contentView.findViewById(R.id.content);
        TextView incrementTV = contentView.findViewById(R.id.incrementTV);
        content.setText(mContext.getString(R.string.tip_increment_gold, mCoin));
        // Shows stored gold plus the amount, for example 100 + 20, before anything is added.
        incrementTV.setText(Html.fromHtml(UserProxy.getInstance().getUser().getGold() + "<font color='#4CEC2A'> + " + mCoin + "</font>"));

        CountDownCloseButton closeBtn = contentView.findViewById(R.id.closeButton);
        // The close button's end time is now plus 3000 ms for non-VIP users and now for VIP users.
        closeBtn.startIfNeed(System.currentTimeMillis() + (UserProxy.getInstance().isVip() ? 0 : 3000));
        closeBtn.setOnClickListener(this);

        View doubleAd = contentView.findViewById(R.id.doubleBtn);
        // Hidden when the reward is already doubled or when the rewarded video placement may not
        // show.
        doubleAd.setVisibility(mIsDouble || !AdManager.canShowAd("rewardVideo") ? View.GONE : View.VISIBLE);
        doubleAd.setOnClickListener(this);

        ImageView topImg = contentView.findViewById(R.id.topImg);
        if (mIsDouble) {
            topImg.setImageResource(R.drawable.ic_receive_coin_2);
        }

        dialog.setContentView(contentView);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Not cancelable, so the popup can only be left through its buttons, and each of them goes
        // through onClick.
        dialog.setCancelable(false);

        // The shared native ad slot is cleared before loading into this popup and cleared again in
        // dismissDialog.
        AdManager.clearAd("commonNative");
        ViewGroup adParent = contentView.findViewById(R.id.adParent);
        adParent.setBackgroundResource(R.drawable.bg_native_ad);
        adParent.setPadding(10, 10, 10, 10);
        AdManager.showNativeAd(adParent, "commonNative");
    }

    public Dialog show() {
        if (dialog != null) {
            dialog.show();
        }

        return dialog;
    }


    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        AdManager.clearAd("commonNative");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.closeButton:
                UserProxy.getInstance().incrementGold(mCoin);
                EventBus.getDefault().post(new GoldChangedEvent());
                break;

            case R.id.doubleBtn:
                // When a video is ready, only a request for twice the amount is posted and nothing
                // is credited here. Otherwise the base amount is credited and a toast says no
                // video is available.
                if (AdManager.isAdLoaded("rewardVideo") && AdManager.canShowAd("rewardVideo")) {
                    EventBus.getDefault().post(new ShowVideoEvent(AppUtils.getActivityFromView(view), "double", mCoin * 2, true, null));
                } else {
                    UserProxy.getInstance().incrementGold(mCoin);
                    EventBus.getDefault().post(new GoldChangedEvent());
                    Toast.makeText(App.getInstance(), R.string.tip_no_video_ad, Toast.LENGTH_SHORT).show();
                }
                break;
        }

        // Each click ends by closing the popup and clearing the ad slot.
        dismissDialog();
    }
}
