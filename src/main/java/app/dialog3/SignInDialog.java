/*
 * Runs a daily sign-in popup. showIfNeeded checks the server clock and the last sign-in time, then
 * builds the dialog with show. shouldShowToday first filters out VIP users and popups already
 * shown today. show wires the video checkbox and confirm button. onConfirmClick then either claims
 * the 5-coin reward at once or starts a reward ad whose RewardVideoTask later calls
 * claimReward(true) for 35 coins. claimReward needs a known server time offset, and it records the
 * sign-in time and count in SettingsStore.
 */
package app.dialog3;

import ads.AdManager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import event.SignFinishEvent;

import app.map.SafeAnalytics;
import app.map.ToastHelper;

import app.core.ServerTimeSync;
import app.settings.SettingsStore;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.user.User;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.util.base.LoginUtils;
import com.dramenix.dragonmap.util.base.DateUtils2;
import com.dramenix.dragonmap.common.widget.TipReceiveCoinDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * Handles daily check-in: shows the popup and grants coins on confirmation.
 */
public class SignInDialog {

    private Context context;
    private ViewGroup contentView;

    private Dialog dialog;

    private static void toggleCheckBox(CheckBox checkBox, @SuppressWarnings("unused") View view) {
        checkBox.setChecked(!checkBox.isChecked());
    }

    /**
     * Both groups stay in the layout and only their alpha changes, so the hidden one is
     * transparent rather than removed.
     */
    private static void animateSignState(LinearLayout videoGroup, LinearLayout simpleGroup, TextView coinHint,
                                         @SuppressWarnings("unused") CompoundButton buttonView, boolean isChecked) {
        videoGroup.animate().alpha(isChecked ? 1f : 0f).start();
        simpleGroup.animate().alpha(isChecked ? 0f : 1f).start();

        // The hint follows the checkbox: "+35" (3 × 5 + 20, as granted) when video is checked, "+5"
        // otherwise.
        coinHint.setText(isChecked ? "金币+35" : "金币+5");
    }

    /**
     * Runs from the confirm button, and every path dismisses the dialog. On the video path nothing
     * is claimed here; the claim is left to RewardVideoTask. The context saved by show must be an
     * Activity for the cast below.
     */
    private void onConfirmClick(CheckBox videoCheckBox, @SuppressWarnings("unused") View view) {
        // When the ad frequency is not allowed, the checkbox is ignored and the 5-coin reward is
        // claimed even if the box is checked.
        if (!AdManager.isFrequencyAllowed()) {
            // fall back to the normal reward
            claimReward(false);
            dialog.dismiss();
            return;
        }

        if (videoCheckBox.isChecked()) {
            SafeAnalytics.onEvent("e_dlg_sign_video_clk");
            LoginUtils.tryShowRewardAd((Activity) context, new RewardVideoTask(this));
        } else {
            SafeAnalytics.onEvent("e_dlg_sign_normal_clk");
            claimReward(false);
        }

        dialog.dismiss();
    }

    /**
     * Package-private so RewardVideoTask can call it after the ad. It uses the context stored by
     * show, so show must have run first.
     */
    final void claimReward(boolean videoReward) {
        // Without a server time offset, only a toast appears: no coin dialog, no record and no
        // event.
        if (ServerTimeSync.getInstance().getOffset() == null) {
            ToastHelper.makeText(App.getInstance(), R.string.sign_trouble_server_time, Toast.LENGTH_SHORT).show();
            return;
        }

        AdManager.reloadAd("commonNative");
        // Video gives 20 + 5 × 3 = 35 coins; normal gives 5.
        int coins = videoReward ? 20 + (5 * 3) : 5;
        TipReceiveCoinDialog.newInstance(context, coins, true).show();

        SettingsStore.recordSignInTime(context);
        SettingsStore.incrementSignInTimes(context);

        // notify subscribers about the finished sign-in
        EventBus.getDefault().post(new SignFinishEvent());
    }

    /**
     * Check if a check-in is due, and if so show the dialog.
     */
    public static boolean showIfNeeded(Context context, boolean showToast) {
        // Same server-time guard as claimReward. The toast is optional so that shouldShowToday can
        // check silently.
        if (ServerTimeSync.getInstance().getOffset() == null) {
            if (showToast) {
                ToastHelper.makeText(App.getInstance(), R.string.sign_trouble_server_time, Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        // Example: a sign-in at 22:00 on day D gives D+1 at 22:00, which is clamped to the
        // midnight starting D+1, so the dialog is due two hours after signing. A stored time of 0
        // puts nextDayStart far in the past, so it is due at once.
        long lastTime = SettingsStore.getLastSignInTime(App.getInstance());

        // clamp to start-of-day
        long nextDayStart = DateUtils2.startOfDay(lastTime + DateUtils.DAY_IN_MILLIS);
        long currentTime = ServerTimeSync.getInstance().getServerTime();

        // The second test rejects a server time earlier than the last sign-in, so the dialog never
        // shows while the clock reads before the stored time.
        if (nextDayStart - currentTime <= 0 && currentTime >= lastTime) {
            // Recorded before showing, so shouldShowToday returns false for the rest of the day
            // even if the user closes the popup without signing.
            SettingsStore.recordSignInDlgShowTime(context);

            SignInDialog dialog = new SignInDialog();
            dialog.show(context);
            return true;
        }

        return false;
    }

    @SuppressWarnings("UnusedDeclaration")
    public static boolean shouldShowToday(Context context) {
        // Puts two filters in front of showIfNeeded. VIP users never get the popup, and a popup
        // already shown today by the device clock (DateUtils.isToday) is not repeated.
        UserProxy userProxy = UserProxy.getInstance();
        if (userProxy.isVip()) {
            return false;
        }

        long lastShowTime = SettingsStore.getLastSignInDlgShowTime(context);
        if (DateUtils.isToday(lastShowTime)) {
            return false;
        }

        return showIfNeeded(context, false);
    }

    /**
     * Each call creates a new Dialog and stores context and dialog, which onConfirmClick and
     * claimReward use later.
     */
    public void show(Context context) {
        this.context = context;
        dialog = new Dialog(this.context, R.style.SignInDialog);
        contentView = (ViewGroup) LayoutInflater.from(this.context).inflate(R.layout.sign_in_dialog_layout, null);
        TextView signInCoinTv = contentView.findViewById(R.id.coin_tv);
        TextView subtitleView = contentView.findViewById(R.id.sign_coins_sub_title);
        subtitleView.setMovementMethod(LinkMovementMethod.getInstance());

        // The subtitle shows the current gold in red, followed by the VIP price User.COIN_BUG_VIP.
        int currentCoins = UserProxy.getInstance().getUser().getGold();
        String suffix = "，攒满" + User.COIN_BUG_VIP + "金币可购买VIP";
        subtitleView.setText(Html.fromHtml("当前拥有金币<font color='#DA3030'>" + currentCoins + "</font>" + suffix));
        LinearLayout videoGroup = contentView.findViewById(R.id.video_sign_group);
        LinearLayout simpleGroup = contentView.findViewById(R.id.simple_sign_group);

        CheckBox videoSignCheck = contentView.findViewById(R.id.video_sign_check);

        TextView videoCoinsTv = contentView.findViewById(R.id.video_coins_tv);
        videoCoinsTv.setMovementMethod(LinkMovementMethod.getInstance());
        videoCoinsTv.setText(Html.fromHtml("看广告获得" + "<font color='#fd9003'>3倍奖励</font>，" + "且加送"
                + "<font color='#fd9003'>20金币</font>"));
        // Tapping the offer text toggles the checkbox, which fires the listener below.
        videoCoinsTv.setOnClickListener(v -> toggleCheckBox(videoSignCheck, v));

        videoSignCheck.setOnCheckedChangeListener((buttonView, isChecked) -> animateSignState(videoGroup,
                simpleGroup, signInCoinTv, buttonView, isChecked));

        // This runs after the listener is registered, so unchecking here also resets the hint to
        // +5 if the layout started checked.
        if (!AdManager.isFrequencyAllowed()) {
            videoCoinsTv.setVisibility(View.GONE);
            videoSignCheck.setVisibility(View.GONE);
            videoSignCheck.setChecked(false);
        }

        contentView.findViewById(R.id.sign_in_btn).setOnClickListener(v -> onConfirmClick(videoSignCheck, v));

        dialog.setContentView(contentView);
        // Stretches the dialog window to fill the screen.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();

        SafeAnalytics.onEvent("e_dlg_sign_show");
    }
}
