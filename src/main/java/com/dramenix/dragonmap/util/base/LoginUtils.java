/*
 * Gates features behind VIP status or a rewarded video ad. Trial dialogs let VIP users run the
 * action at once. Everyone else goes through tryShowRewardAd, which runs the action only on
 * reward. If the ad can't show yet, a waiting dialog polls each second for it and falls back to an
 * interstitial or a toast. The static countdown is shared by these dialogs and reset whenever one
 * is dismissed.
 */
package com.dramenix.dragonmap.util.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.dramenix.ads.core.model.listener.SimpleAdListener;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.model.user.UserProxy;

import ads.AdManager;
import app.map.SafeAnalytics;
import app.map.ToastHelper;
import app.dialog2.GetMoneyDialog;
import app.support.AppUtils;

public class LoginUtils {

    /**
     * Seconds left in the waiting dialog. It is static, so it is shared by every open waiting
     * dialog.
     */
    private static int countdown = 5;

    /**
     * The dialog and action arguments are unused; they only match the button-callback shape.
     */
    private static void openVipPage(Activity activity, String source, MaterialDialog materialDialog, DialogAction dialogAction) {
        GetMoneyDialog.showDialog(activity, source);
    }

    /**
     * For non-VIP users the runnable runs only from the ad's reward callback, not when this method
     * returns.
     */
    private static void runIfVipOrWatchAd(Runnable runnable, Activity activity, MaterialDialog materialDialog, DialogAction dialogAction) {
        if (UserProxy.getInstance().isVip()) {
            if (runnable != null) {
                runnable.run();
            }
        } else {
            tryShowRewardAd(activity, runnable);
        }
    }

    /**
     * Restores the full count so the next waiting dialog starts from 5 again.
     */
    private static void resetCountdown(DialogInterface dialogInterface) {
        countdown = 5;
    }

    private static void openVipInfo(Activity activity, String source, MaterialDialog materialDialog, DialogAction dialogAction) {
        GetMoneyDialog.showDialog(activity, source);
    }

    // 显示 Trial 弹窗
    public static void showTrialDialog(final Activity activity, String title, CharSequence content, final Runnable runnable, final String source) {
        // The neutral handler is always attached, but its button only appears for non-VIP users,
        // because only they get neutral text.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                .theme(Theme.LIGHT)
                .title(title)
                .content(content)
                .positiveText(2131820848)
                .negativeText(2131820614)
                .onNeutral((_materialDialog, _dialogAction) -> openVipPage(activity, source, _materialDialog, _dialogAction))
                .onPositive((_materialDialog, _dialogAction) -> runIfVipOrWatchAd(runnable, activity, _materialDialog, _dialogAction));
        boolean isMember = UserProxy.getInstance().isVip();
        if (!isMember) {
            builder.neutralText(2131820923);
        }
        final MaterialDialog materialDialog = builder.build();
        //改变背景
        GradientDrawable background = new GradientDrawable();
        //设置圆角
        background.setCornerRadius(AppUtils.dp2px(activity, 7.0F));
        //设置颜色
        background.setColor(Color.WHITE);
        // The window is restyled before show() so the dialog first appears with the rounded white
        // background.
        materialDialog.getWindow().setBackgroundDrawable(background);
        materialDialog.show();
    }

    public static void showRewardAdDialog(final Activity activity, final Runnable runnable) {
        // Preloading first lets the video load while the countdown runs.
        AdManager.preloadIfAllowed(AdManager.getRewardVideoPlacement());
        SafeAnalytics.onEvent("e_loading_video_show");
        ViewGroup view = (ViewGroup) LayoutInflater.from(activity).inflate(2131492954, null);
        final MaterialDialog materialDialog = new MaterialDialog.Builder(activity).customView(view, false).build();

        final TextView tvTitle = view.findViewById(2131297284);
        final TextView tvMsg = view.findViewById(2131296496);
        // Each tick decrements before checking, so the title shows 4, 3, 2, 1, 0 over about five
        // seconds. A loaded video ends the wait at once. At 0 the wait ends with an interstitial
        // if one is loaded, or otherwise with a toast.
        Runnable countDownRun = new Runnable() {
            @Override
            public void run() {
                tvTitle.setText(String.valueOf(--countdown));
                if (AdManager.isAdLoaded(AdManager.getRewardVideoPlacement())) {
                    SafeAnalytics.onEvent("e_loading_video_finish");
                    // If the video still fails to show, tryShowRewardAd opens a new waiting
                    // dialog; this dismiss then resets the shared count for it.
                    tryShowRewardAd(activity, runnable);
                    materialDialog.dismiss();
                } else {
                    // Re-posting on the title view schedules the next tick one second later.
                    if (countdown > 0) {
                        tvTitle.postDelayed(this, 1000);
                    } else {
                        if (AdManager.isAdLoaded(AdManager.getInterPlacement())) {
                            materialDialog.dismiss();
                            // No video is ready: an interstitial takes its place and the reward is granted.
                            AdManager.showInterNoGap(activity, AdManager.getInterPlacement());
                            if (runnable != null) {
                                runnable.run();
                            }
                        } else {
                            ToastHelper.makeText(App.getInstance(), 2131820943, Toast.LENGTH_SHORT).show();
                            materialDialog.dismiss();
                        }
                    }
                }
            }
        };

        View.OnClickListener _onClickListener = v -> {
            switch (v.getId()) {
                case 2131296427:
                    materialDialog.dismiss();
                    break;
            }
        };
        view.findViewById(2131296427).setOnClickListener(_onClickListener);
        // The first tick runs one second after the dialog opens.
        tvTitle.postDelayed(countDownRun, 1000);
        materialDialog.setOnDismissListener(dialogInterface -> resetCountdown(dialogInterface));
        // Outside taps and back are disabled, so only the close button or the end of the countdown
        // dismisses it.
        materialDialog.setCanceledOnTouchOutside(false);
        materialDialog.setCancelable(false);
        //改变背景
        GradientDrawable background = new GradientDrawable();
        //设置圆角
        background.setCornerRadius(AppUtils.dp2px(activity, 13.0F));
        //设置颜色
        background.setColor(Color.WHITE);
        materialDialog.getWindow().setBackgroundDrawable(background);
        materialDialog.show();
    }

    // 显示开放给 VIP用户使用 弹窗
    public static void showVipOnlyDialog(Activity activity, final String source) {
        // Only the positive button does anything extra: it opens the VIP purchase dialog with the
        // given source.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity).theme(Theme.LIGHT)
                .title("提示")
                .content("此功能仅对VIP用户开放，您现在还不是VIP用户，无法使用此功能。")
                .positiveText("开通会员").negativeText("我知道了").onPositive((_materialDialog, _dialogAction) -> openVipInfo(activity, source, _materialDialog, _dialogAction));
        final MaterialDialog materialDialog = builder.build();
        //改变背景
        GradientDrawable background = new GradientDrawable();
        //设置圆角
        background.setCornerRadius(AppUtils.dp2px(activity, 7.0F));
        //设置颜色
        background.setColor(Color.WHITE);
        materialDialog.getWindow().setBackgroundDrawable(background);
        materialDialog.show();
    }

    // 显示 观看广告一次 弹窗
    public static void showTrialDialogWithAd(Activity activity, final Runnable runnable, final String source) {
        String title = "功能试用";
        // Html.fromHtml renders the font tags as coloured spans inside the dialog content.
        CharSequence content = Html.fromHtml("此功能仅对VIP用户开放，您是否要<font color='#fd9003'>观看一段视频广告</font>来试用<font color='#fd9003'>一次</font>此功能？");
        showTrialDialog(activity, title, content, runnable, source);
    }

    /**
     * Returns false when the frequency check fails, with a toast, or when the ad can't show, after
     * opening the waiting dialog. It returns true when the ad was shown and also after a caught
     * exception. The runnable runs only from onReward.
     */
    public static boolean tryShowRewardAd(Activity activity, final Runnable runnable) {
        try {
            if (!AdManager.isFrequencyAllowed()) {
                ToastHelper.makeText(App.getInstance(), 2131820943, Toast.LENGTH_SHORT).show();
                return false;
            }
            SimpleAdListener callback = new SimpleAdListener() {
                @Override
                public void onReward() {
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            };
            if (!AdManager.showRewardAd(activity, AdManager.getRewardVideoPlacement(), callback)) {
                showRewardAdDialog(activity, runnable);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
