/*
 * Builds the discover screen: four entry tiles, a ViewPager with custom tabs, and a top image
 * banner whose images depend on VIP status and on whether AdManager allows ads. The fragment
 * registers with EventBus when its view is created and unregisters when the view is destroyed. In
 * between, it rebuilds the banner images on login and VIP events. Banner autoplay follows onStart
 * and onStop. The second banner image offers a rewarded video, limited to two rewards per
 * server-time day by a preference holding "time,count".
 */
package com.dramenix.dragonmap.ui.discover;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import ads.AdManager;

import app.core.ServerTimeSync;
import app.dialog2.GetMoneyDialog;
import app.map.SafeAnalytics;
import app.map.ToastHelper;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.common.eventbus.UserLoginStateChangedEvent;
import com.dramenix.dragonmap.common.eventbus.VIPChangedEvent;
import com.dramenix.dragonmap.common.widget.TipReceiveCoinDialog;
import com.dramenix.dragonmap.model.common.GlideImageLoader;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.ui.discover.planet.PlanetActivity;
import com.dramenix.dragonmap.ui.discover.tool.ToolActivity;
import com.dramenix.dragonmap.util.base.DateUtils2;
import com.dramenix.dragonmap.util.base.LoginUtils;
import com.dramenix.dragonmap.util.base.NetworkUtils;
import com.dramenix.dragonmap.util.base.PrefsUtils;
import com.google.android.material.tabs.TabLayout;
import com.youth.banner.Banner;

import dialog.WarningDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DiscoverFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private Banner banner;

    public static DiscoverFragment newInstance() {
        return new DiscoverFragment();
    }

    /**
     * Any exception from the banner, including a null banner before onCreateView has run, is
     * printed and ignored.
     */
    protected void startBannerAutoPlay() {
        try {
            banner.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void stopBannerAutoPlay() {
        try {
            banner.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.discoverMap:
                // A null offset from ServerTimeSync or no network shows an error toast and stops
                // before the map screen opens.
                if (ServerTimeSync.getInstance().getOffset() == null || !NetworkUtils.isNetworkAvailable(App.getInstance())) {
                    ToastHelper.makeText(App.getInstance(), "网络错误，请联网或重启App后再试", Toast.LENGTH_SHORT).show();
                    return;
                }
                CommonActivity.openQqjj(getActivity());
                break;
            case R.id.discoverBook:
                CommonActivity.openQuestionWorld(getActivity());
                break;
            case R.id.discoverTools:
                ToolActivity.start(getActivity());
                break;
            case R.id.discoverPlanet:
                PlanetActivity.start(getActivity());
                break;
            default:
                break;
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_discover, container, false);
        // Pairs with the unregister in onDestroyView, so the banner-updating subscribers only run
        // while this view exists.
        EventBus.getDefault().register(this);
        // When the app should not init its SDK, the book and planet tiles are hidden. Their click
        // listeners are still attached below, but hidden views receive no taps.
        if (!App.getInstance().shouldInitSdk()) {
            rootView.findViewById(R.id.discoverBook).setVisibility(View.GONE);
            rootView.findViewById(R.id.discoverPlanet).setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.discoverBook).setOnClickListener(this);
        rootView.findViewById(R.id.discoverTools).setOnClickListener(this);
        rootView.findViewById(R.id.discoverMap).setOnClickListener(this);
        rootView.findViewById(R.id.discoverPlanet).setOnClickListener(this);

        ViewPager viewPager = rootView.findViewById(R.id.pager);
        // A limit of 3 covers both pages of the adapter, so neither page fragment is torn down
        // when the user swipes.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new DiscoverPagerAdapter(getContext(), getChildFragmentManager()));
        TabLayout tabLayout = rootView.findViewById(R.id.tab);
        tabLayout.setupWithViewPager(viewPager);
        // The selected tab's title turns bold and the others return to normal. This finds the
        // title only because custom views containing discoverTab1TextView are set on every tab
        // below.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TextView textView = tab.view.findViewById(R.id.discoverTab1TextView);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView textView = tab.view.findViewById(R.id.discoverTab1TextView);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        });
        banner = rootView.findViewById(R.id.discoverTopBanner);
        // The banner starts with an empty image list; the real list comes from the
        // onUserLoginEvent(null) call below.
        banner.setAdapter(new GlideImageLoader(new ArrayList<>()));
        // Each banner image stays for 5000 ms before the next one.
        banner.setLoopTime(5000);
        // Moves the banner's myLinearLayout to the right and sets its right and bottom padding
        // from dimension resources, keeping the existing left and top padding.
        LinearLayout layout = banner.findViewById(R.id.myLinearLayout);
        layout.setGravity(Gravity.RIGHT);
        layout.setPadding(layout.getPaddingLeft(), layout.getPaddingTop(),
                (int) (getResources().getDimension(R.dimen.discover_banner_dot_padding)),
                (int) (getResources().getDimension(R.dimen.discover_banner_dot_top_space)));
        // Must run before banner.start(), so the banner starts with its images.
        onUserLoginEvent(null);
        // The position is an index into the image list built by onUserLoginEvent, and
        // onBannerClick acts on indexes 0 and 1.
        banner.setOnBannerListener((data, position) -> onBannerClick(position));
        banner.start();

        // setupWithViewPager made one tab per adapter page, so getTabAt(i) exists for every title.
        // The first tab starts bold because it is the one selected at first.
        for (int i = 0; i < DiscoverPagerAdapter.TITLE_RES_ID.length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View tabView = LayoutInflater.from(getContext())
                    .inflate(R.layout.item_discover_tab, tab.view, false);
            TextView tabTextView = tabView.findViewById(R.id.discoverTab1TextView);
            if (i == 0) {
                tabTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
            tabTextView.setText(DiscoverPagerAdapter.TITLE_RES_ID[i]);
            tab.setCustomView(tabView);
        }
        viewPager.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.VISIBLE);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void grantVideoReward(final long now, final int count) {
        // Shows the coin dialog and stores "now,count+1" for today's limit. For example, a second
        // reward with count 1 stores "now,2", and later taps that day are refused.
        TipReceiveCoinDialog.newInstance(getActivity(), 25, true).show();
        SafeAnalytics.onEvent("e_banner_reward");
        PrefsUtils.putString2(App.getInstance(), "key_watch_video_50_time", now + "," + (count + 1));
    }

    private void onBannerClick(int position) {
        switch (position) {
            case 0:
                // 点击VIP
                if (!UserProxy.getInstance().isVip()) {
                    GetMoneyDialog.showDialog(getContext(), "discover_banner");
                } else {
                    WarningDialog.showWarning(getActivity());
                }
                break;
            case 1:
                watchRewardVideo();
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Autoplay restarts each time the fragment becomes visible again, and onStop pauses
            // it.
            banner.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Map tile visibility is checked again on every start, so a change in AdManager's answer
        // shows up after the fragment returns.
        if (AdManager.isFrequencyAllowed()) {
            rootView.findViewById(R.id.discoverMap).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.discoverMap).setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            banner.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLoginEvent(UserLoginStateChangedEvent ev) {
        // The image list also sets which clicks are possible. A VIP user or a disallowed ad
        // frequency gives one image, so only position 0 exists. Otherwise there are two images,
        // and position 1 opens the reward video.
        List<Integer> images = new ArrayList<>();
        if (UserProxy.getInstance().isVip()) {
            images.add(R.drawable.banner_not_vip_tmp);
        } else if (!AdManager.isFrequencyAllowed()) {
            images.add(R.drawable.banner_not_vip);
        } else {
            images.add(R.drawable.banner_not_vip);
            images.add(R.drawable.banner_not_vip_2);
        }
        if (ev == null) {
            banner.setDatas(images);
        } else {
            // on User changed
            banner.setDatas(images);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVIPChangedEvent(VIPChangedEvent ev) {
        // A VIP change is handled like a login change, because the banner images depend on VIP
        // status.
        onUserLoginEvent(new UserLoginStateChangedEvent());
    }

    private void watchRewardVideo() {
        // The stored value has the form "time,count". The count drops to 0 when the stored time is
        // not on the same day as the current server time, or when the value cannot be parsed. For
        // example, "T,2" saved on an earlier day gives count 0, so watching is allowed again.
        String v = PrefsUtils.getString3(App.getInstance(), "key_watch_video_50_time", null);
        long now = ServerTimeSync.getInstance().getServerTime();
        int count = 0;
        if (!TextUtils.isEmpty(v)) {
            try {
                String[] strings = v.split(",");
                long stTime = Long.parseLong(strings[0]);
                count = Integer.parseInt(strings[1]);
                if (!DateUtils2.isSameDay(now, stTime)) {
                    count = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
                count = 0;
            }
        }
        // After two rewards on the same day, a toast and the GetMoneyDialog are shown instead of
        // the ad.
        if (count >= 2) {
            ToastHelper.makeText(App.getInstance(), "每天只有2次机会哦", Toast.LENGTH_SHORT).show();
            GetMoneyDialog.showDialog(getContext(), "discover_banner");
            return;
        }
        final int finalCount = count;
        // The reward is granted from tryShowRewardAd's callback, using the now and count values
        // computed before the call.
        LoginUtils.tryShowRewardAd(getActivity(), () -> grantVideoReward(now, finalCount));
    }
}
