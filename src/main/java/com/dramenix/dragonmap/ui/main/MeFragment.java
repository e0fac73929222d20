/*
 * Shows the user's avatar, name, gold balance and sign-in day count, and sends taps on its items
 * to share, feedback, login, settings or the earn-coins dialog. onCreateView registers the
 * fragment with the default EventBus, inflates the layout and calls onUserLoginEvent(null) once to
 * fill the views. Later login and gold events refresh the same views on the main thread.
 * onDestroyView unregisters the fragment. Tab-change events show the native ad in this layout's ad
 * container for tab 1 and close it for tab 0.
 */
package com.dramenix.dragonmap.ui.main;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.bumptech.glide.Glide;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.SystemParams;
import com.dramenix.dragonmap.common.ads.AdsManager;
import com.dramenix.dragonmap.common.eventbus.GoldChangedEvent;
import com.dramenix.dragonmap.common.eventbus.MainTabChangedEvent;
import com.dramenix.dragonmap.common.eventbus.UserLoginStateChangedEvent;
import com.dramenix.dragonmap.common.login.LoginDialog;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.common.widget.GetMoneyDialog;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.util.CommonUtil;
import com.dramenix.dragonmap.util.other.AnalyzeUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * These are only looked up inside onUserLoginEvent, and onGoldChangedEvent writes to them
     * without a lookup, so it depends on that first call from onCreateView.
     */
    private TextView coinTV;
    private TextView daysTV;
    private View mRootView;

    public static MeFragment newInstance() {
        return new MeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        EventBus.getDefault().register(this);
        mRootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_me, container, false);
        mRootView.findViewById(R.id.yjfk).setOnClickListener(this);
        mRootView.findViewById(R.id.face).setOnClickListener(this);
        mRootView.findViewById(R.id.share).setOnClickListener(this);
        mRootView.findViewById(R.id.setting).setOnClickListener(this);
        mRootView.findViewById(R.id.ndLayout).setOnClickListener(this);
        mRootView.findViewById(R.id.getCoin).setOnClickListener(this);
        // The handler never reads its event argument, so passing null just fills the views with
        // the current login state.
        onUserLoginEvent(null);
        // Sets the host activity's window background to opaque white (ARGB 0xffffffff) while this
        // view is shown.
        getActivity().getWindow().setBackgroundDrawable(new ColorDrawable(0xffffffff));
        return mRootView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLoginEvent(UserLoginStateChangedEvent event) {
        ImageView face = (ImageView) mRootView.findViewById(R.id.face);
        TextView nd = (TextView) mRootView.findViewById(R.id.name);
        coinTV = (TextView) mRootView.findViewById(R.id.coinTV);
        daysTV = (TextView) mRootView.findViewById(R.id.daysTV);
        // The avatar goes through Glide in both branches: the user's image URL with a placeholder,
        // or the placeholder drawable alone.
        if (UserProxy.getInstance().isLogin()) {
            Glide.with(App.getInstance()).load(UserProxy.getInstance().getUser().getImg()).asBitmap().placeholder(R.drawable.ic_me_face_ph).into(face);
            nd.setText(UserProxy.getInstance().getUser().getName());
        } else {
            nd.setText(R.string.home_do_login);
            Glide.with(App.getInstance()).load(R.drawable.ic_me_face_ph).into(face);
        }
        // Gold and the stored sign-in count are refreshed whether or not the user is logged in,
        // from the same sources onGoldChangedEvent reads.
        coinTV.setText(String.valueOf(UserProxy.getInstance().getUser().getGold()));
        daysTV.setText(String.valueOf(SystemParams.getSignInTimes(getContext())));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoldChangedEvent(GoldChangedEvent event) {
        coinTV.setText(String.valueOf(UserProxy.getInstance().getUser().getGold()));
        daysTV.setText(String.valueOf(SystemParams.getSignInTimes(getContext())));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainTabChangedEvent(MainTabChangedEvent event) {
        // Tab values other than 0 and 1 leave the ad as it is.
        switch (event.tab) {
            case 0:
                AdsManager.closeAd("commonNative");
                break;
            case 1:
                AdsManager.showNativeAd((ViewGroup) mRootView.findViewById(R.id.adParent), "commonNative");
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the register call in onCreateView, so each new view registers once and its
        // handlers stop touching mRootView after the view is torn down.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share:
                AnalyzeUtil.sendEvent(AnalyzeUtil.SCR_ME, AnalyzeUtil.KEY_ACTION, "share");
                // A screen-action event is sent before the share call and a separate share-click
                // event after it.
                CommonUtil.shardApp(getActivity());
                AnalyzeUtil.sendEvent(AnalyzeUtil.MAIN_SHARE_CLICK);
                break;
            case R.id.yjfk:
                AnalyzeUtil.sendEvent(AnalyzeUtil.SCR_ME, AnalyzeUtil.KEY_ACTION, "yjfk");
                FeedbackAPI.openFeedbackActivity();
                break;
            case R.id.ndLayout:
            // The name area and the avatar share one branch, and when the user is already logged
            // in a tap does nothing.
            case R.id.face:
                if (!UserProxy.getInstance().isLogin()) {
                    AnalyzeUtil.sendEvent(AnalyzeUtil.SCR_ME, AnalyzeUtil.KEY_ACTION, "loginBtn");
                    new LoginDialog().show(getActivity(), "me");
                }
                break;
            case R.id.setting:
                AnalyzeUtil.sendEvent(AnalyzeUtil.SCR_ME, AnalyzeUtil.KEY_ACTION, "setting");
                CommonActivity.toSettingActivity(getContext());
                break;
            case R.id.getCoin:
                AnalyzeUtil.sendEvent(AnalyzeUtil.SCR_ME, AnalyzeUtil.KEY_ACTION, "coin");
                new GetMoneyDialog().show(getActivity(), "me_coin");
                break;
        }
    }
}
