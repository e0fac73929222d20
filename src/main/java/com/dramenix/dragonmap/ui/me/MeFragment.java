/*
 * Shows the user's profile area: avatar, name, signature, gold, VIP badge, sign-in count and
 * countdown, map count, and a native ad, with entries to downloads, settings, feedback and paid
 * offers. onCreateView only inflates an empty container and registers on EventBus. onLazyLoad
 * later inflates the real content into that container, binds clicks and sets viewsInitialized,
 * after which the EventBus handlers refresh their views on the main thread. onDestroyView
 * unregisters and clears the flag, so the next lazy load rebuilds the content. The map count is
 * computed on a background thread and posted back to its TextView.
 */
package com.dramenix.dragonmap.ui.me;

import app.dialog2.GetMoneyDialog;
import dialog.WarningDialog;
import app.settings.SettingsStore;
import ads.AdManager;
import app.dialog3.SignInDialog;
import onlinemap.OnlineMapManager;
import app.core.OnlineParamsLoader;
import app.core.ServerTimeSync;
import app.quiz.LevelManager;
import com.dramenix.dragonmap.common.eventbus.GoldChangedEvent;
import com.dramenix.dragonmap.common.eventbus.VIPChangedEvent;
import com.dramenix.dragonmap.common.eventbus.MainTabChangedEvent;
import event.SignFinishEvent;
import com.dramenix.dragonmap.common.eventbus.UserLoginStateChangedEvent;
import event.MapCountChangedEvent;
import app.util.file.StorageDirs;
import app.map.ToastHelper;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.ui.discover.tool.ruler.RulerUtils;
import com.dramenix.dragonmap.ui.me.download.LocalDownloadActivity;
import com.dramenix.dragonmap.ui.me.setting.UpdateUserInfoActivity;
import com.dramenix.dragonmap.ui.me.view.SignCountDownButton;

import login.LoginDialog;

import java.io.File;

import org.greenrobot.eventbus.ThreadMode;

public class MeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Null until initSignButton runs and again after onDestroyView; onSignFinishEvent relies on
     * that.
     */
    private SignCountDownButton signButton;

    private ViewGroup rootView;

    private ImageView vipIcon;

    private TextView coinText;

    private TextView goldText;
    private TextView accountText;
    private TextView mapCountText;

    /**
     * Event handlers can arrive before onLazyLoad has inflated the content. This flag makes them
     * return early until then.
     */
    private boolean viewsInitialized;

    /**
     * Sets the button to count down to the start of the next sign-in day, and opens the sign-in
     * dialog on click.
     */
    private void initSignButton() {
        signButton = rootView.findViewById(R.id.sign_button);
        signButton.setCountDown(
                SettingsStore.getNextSignInDayStart(getContext()),
                getString(R.string.get_sign_in_gold),
                false);
        signButton.setOnClickListener(this::onSignClick);
    }

    private void onSignClick(View view) {
        SignInDialog.showIfNeeded(getActivity(), true);
    }

    private void refreshMapCount() {

        File file = StorageDirs.getFilesDirFile(App.getInstance(), "map");
        int count = 0;
        try {
            // listFiles returns null when the map directory is missing or unreadable. The
            // resulting NullPointerException is caught and the count stays 0.
            count = file.listFiles().length;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Shown as files on disk over the total. For example, 10 files with a baseCount of 64 give
        // 10/200.
        final String countText = count + "/" + (OnlineMapManager.baseCount + 136);
        // Listing runs off the main thread; the text is set on it.
        mapCountText.post(() -> mapCountText.setText(countText));
    }

    /**
     * Passed as the GetMoneyDialog callback below; it clears the commonNative slot and shows it
     * again in the bottom container.
     */
    private void loadNativeAd() {
        AdManager.clearAd("commonNative");
        AdManager.showNativeAd(rootView.findViewById(R.id.bottom_ad_container), "commonNative");
    }

    private void onTopRightClick(View view) {
        GetMoneyDialog.showDialogWithCallback(getContext(), "me_right_top", this::loadNativeAd);
    }

    public static MeFragment newInstance() {
        return new MeFragment();
    }

    @Override
    protected void onLazyLoad() {
        // onLazyLoad can be called more than once; the content is inflated only once.
        if (viewsInitialized) {
            return;
        }
        // Attaches into the container from onCreateView, so the view the fragment returned stays
        // the same.
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_me, rootView, true);
        rootView.findViewById(R.id.ad_container).setOnClickListener(this);
        rootView.findViewById(R.id.local_download_container).setOnClickListener(this);
        rootView.findViewById(R.id.setting_container).setOnClickListener(this);
        rootView.findViewById(R.id.avatar).setOnClickListener(this);
        rootView.findViewById(R.id.comment_container).setOnClickListener(this);
        rootView.findViewById(R.id.user_info_edit_container).setOnClickListener(this);
        // The feedback entry is hidden under the same App condition that hides the first
        // bottom-bar tab.
        if (!App.getInstance().shouldInitSdk()) {
            rootView.findViewById(R.id.comment_container).setVisibility(View.GONE);
        }
        goldText = rootView.findViewById(R.id.fragment_me_gold);
        accountText = rootView.findViewById(R.id.fragment_me_account);
        rootView.findViewById(R.id.me_top_right).setOnClickListener(this::onTopRightClick);
        mapCountText = rootView.findViewById(R.id.map_count);
        vipIcon = rootView.findViewById(R.id.vip_icon);


        mapCountText.setOnClickListener(this);
        vipIcon.setOnClickListener(this);
        accountText.setText(LevelManager.getInstance().getCurrentTitle());
        accountText.setOnClickListener(this);
        initSignButton();
        // Set before the call below, which would otherwise return at its guard.
        viewsInitialized = true;
        //refresh user info
        onUserLoginEvent(null);
        // Online params are refreshed here only when the sign-in dialog is not due today.
        if (!SignInDialog.shouldShowToday(getActivity())) {
            OnlineParamsLoader.getInstance().refreshOnlineParams(getActivity());
        }
    }

    @Override
    public void onClick(View v) {
        // The map count and local downloads open the same screen, as do the avatar and the edit
        // row.
        switch (v.getId()) {

            case R.id.local_download_container:
            case R.id.map_count:
                LocalDownloadActivity.start(getActivity());
                break;
            case R.id.ad_container:
                CommonActivity.openPc(getActivity());
                break;
            case R.id.avatar:
            case R.id.user_info_edit_container:
                // Logged-out users get the login dialog. Logged-in users get their uid copied with
                // a toast, where any copy failure is caught, and then, depending on the App check,
                // the profile editor.
                if (!UserProxy.getInstance().isLogin()) {
                    new LoginDialog().show(getActivity(), "me");
                } else {
                    try {
                        RulerUtils.copyToClipboard(getActivity(), UserProxy.getInstance().getUser().getUid());
                        ToastHelper.makeText(getContext(), "已复制您的账号ID到剪切板", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!App.getInstance().isHuawei()) {
                        UpdateUserInfoActivity.start(getActivity());
                    }
                }
                break;
            case R.id.fragment_me_account:
                // A null offset means server time has not been synced; the screen is not opened
                // and a retry toast appears.
                if (ServerTimeSync.getInstance().getOffset() == null) {
                    ToastHelper.makeText(getContext(), R.string.network_err_and_retry, Toast.LENGTH_SHORT).show();
                    return;
                }
                CommonActivity.openQuestionWorld(getActivity());
                break;
            case R.id.setting_container:
                CommonActivity.openSetting(getContext());
                break;
            case R.id.vip_icon:
                // VIP users see a warning dialog; others get the purchase dialog tagged me_vip.
                if (UserProxy.getInstance().isVip()) {
                    WarningDialog.showWarning(getActivity());
                } else {
                    GetMoneyDialog.showDialog(getContext(), "me_vip");
                }
                break;
            case R.id.comment_container:
                CommonActivity.openFeedback(getActivity());
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so events can arrive before
        // onLazyLoad has run; this is why the handlers check viewsInitialized.
        EventBus.getDefault().register(this);
        rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.fragment_me_container, container, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Cleared so the handlers stop touching the old views and the next onLazyLoad inflates
        // again.
        viewsInitialized = false;
        signButton = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoldChangedEvent(GoldChangedEvent event) {
        if (!viewsInitialized) {
            return;
        }
        // coinText is first assigned by onUserLoginEvent, which onLazyLoad runs just after setting
        // the flag. It is set by the time this guard passes.
        goldText.setText(String.valueOf(UserProxy.getInstance().getUser().getGold()));
        // Gold, the VIP badge and the sign-in count are redrawn as in onUserLoginEvent, together
        // with the level title.
        vipIcon.setImageResource(UserProxy.getInstance().getUser().isVip() ? R.drawable.ic_vip : R.drawable.ic_not_vip);
        // The sign-in count is wrapped in a font tag inside the formatted string and rendered
        // through Html.fromHtml.
        coinText.setText(Html.fromHtml(
                getString(
                        R.string.sign_in_coin_count,
                        new StringBuilder().append(" <font color='#FF4938'>")
                                .append(SettingsStore.getSignInTimes(getContext())).append("</font> ")
                )));
        accountText.setText(LevelManager.getInstance().getCurrentTitle());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainTabChangedEvent(MainTabChangedEvent event) {
        // Tab indices 0 and 1 reload the shared native ad; index 2 recounts maps and shows the ad
        // in this fragment's bottom container.
        switch (event.tab) {
            case 0: {
                AdManager.reloadAd("commonNative");
                break;
            }
            case 1:
                AdManager.reloadAd("commonNative");
                break;
            case 2: {
                refreshMapCountAsync();
                AdManager.showNativeAd(rootView.findViewById(R.id.bottom_ad_container), "commonNative");
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMapCountChangedEvent(MapCountChangedEvent event) {
        if (!viewsInitialized) {
            return;
        }
        // The count is recomputed off the main thread each time a map-count event arrives.
        refreshMapCountAsync();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSignFinishEvent(SignFinishEvent event) {
        // signButton is null until onLazyLoad runs.
        if (signButton != null) {
            signButton.setCountDown(SettingsStore.getNextSignInDayStart(getContext()), getString(R.string.get_sign_in_gold), false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLoginEvent(UserLoginStateChangedEvent event) {
        if (!viewsInitialized) {
            return;
        }

        ImageView imageView = rootView.findViewById(R.id.avatar);
        TextView nameView = rootView.findViewById(R.id.user_name);
        TextView signature = rootView.findViewById(R.id.user_signature);
        // coinText is looked up here, not in onLazyLoad. Other handlers depend on this assignment.
        coinText = rootView.findViewById(R.id.coin_text);

        // Logged-in users get their avatar loaded through Glide with a placeholder, plus their
        // name and signature; a VIP login also clears the native ad.
        if (UserProxy.getInstance().isLogin()) {
            Glide.with(App.getInstance())
                    .load(UserProxy.getInstance().getUser().getImg())
                    .placeholder(R.drawable.ic_avatar_placeholder)
                    .into(imageView);
            nameView.setText(UserProxy.getInstance().getUser().getName());

            if (UserProxy.getInstance().isVip()) {
                AdManager.clearAd("commonNative");
            }
            signature.setText(UserProxy.getInstance().getUser().getSignature());
        } else {
            nameView.setText(R.string.click_to_login);
            signature.setText(R.string.me_sign);
            // Logged out: fixed prompt texts and the placeholder avatar.
            Glide.with(App.getInstance()).load(R.drawable.ic_avatar_placeholder).into(imageView);
        }
        // Both branches read gold and VIP from getUser(), so a user object is expected even when
        // logged out.
        goldText.setText(String.valueOf(UserProxy.getInstance().getUser().getGold()));
        vipIcon.setImageResource(UserProxy.getInstance().getUser().isVip() ? R.drawable.ic_vip : R.drawable.ic_not_vip);
        coinText.setText(Html.fromHtml(
                getString(
                        R.string.sign_in_coin_count,
                        new StringBuilder().append(" <font color='#F15454'>")
                                .append(SettingsStore.getSignInTimes(getContext())).append("</font> ")
                )));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVIPChangedEvent(VIPChangedEvent event) {
        if (!viewsInitialized) {
            return;
        }
        // Updates only the badge and, for VIP users, clears the native ad; gold and the title are
        // left to other events.
        vipIcon.setImageResource(UserProxy.getInstance().getUser().isVip() ? R.drawable.ic_vip : R.drawable.ic_not_vip);
        if (UserProxy.getInstance().isVip()) {
            AdManager.clearAd("commonNative");
        }
    }

    public void refreshMapCountAsync() {
        // Runs refreshMapCount through OnlineMapManager.runInBackground; the TextView update is
        // posted back to the main thread.
        OnlineMapManager.getInstance().runInBackground(this::refreshMapCount);
    }

}
