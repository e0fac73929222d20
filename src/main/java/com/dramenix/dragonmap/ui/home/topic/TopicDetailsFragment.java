/*
 * Hosts a topic's detail screen: a toolbar titled with the topic, a two-page pager with the
 * article and its discussion, an add button and an ad banner. onCreateView sets up the toolbar,
 * click listeners and banner. It then builds the pager at once, or, when ads may show and an
 * interstitial is ready, only after that ad closes. The banner task is posted with a 300 ms delay
 * and is skipped for VIP users; onDestroyView removes the task and destroys the banner. Moving to
 * the discussion page switches the toolbar title to a fixed string.
 */
package com.dramenix.dragonmap.ui.home.topic;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.dramenix.ads.core.model.listener.SimpleAdListener;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.feature.ad.AdManager;
import com.dramenix.dragonmap.feature.login.LoginPrompt;
import com.dramenix.dragonmap.helper.ViewUtils;
import com.dramenix.dragonmap.helper.analytics.Analytics;
import com.dramenix.dragonmap.helper.json.JsonUtils;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.model.book.Topic;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.ui.home.topic.discuss.DiscussEditor;
import com.dramenix.dragonmap.util.widget.ViewPagerFixed;

/**
 * 故事文章的内容
 */
public class TopicDetailsFragment extends BaseFragment {

    /**
     * Stays null until setupViewPager runs, which may wait for the interstitial to close.
     */
    private ViewPagerFixed viewPager;
    private View rootView;
    private TopicDetailsPagerAdapter adapter;
    private Topic topic;
    /**
     * Kept as a field so onDestroyView can remove the same Runnable that setupBanner posted.
     */
    private final Runnable bannerTask = () -> showEditBanner();

    private void setupBanner() {
        // For VIP users the ad area is hidden and no banner task is posted.
        if (UserProxy.getInstance().isVip()) {

            rootView.findViewById(R.id.layout_ad).setVisibility(View.GONE);
            return;
        }

        // If the view is destroyed before the 300 ms pass, onDestroyView cancels this task.
        rootView.postDelayed(bannerTask, 300);
    }

    private void bindClickListeners() {
        View.OnClickListener onClickListener = v -> handleClick(v);

        rootView.findViewById(R.id.tab).setOnClickListener(onClickListener);

        rootView.findViewById(R.id.add).setOnClickListener(onClickListener);
    }

    private void setupToolbar() {
        // Assumes the host activity is a CommonActivity; any other host throws ClassCastException
        // here.
        CommonActivity commonActivity = (CommonActivity) getActivity();

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(topic.getTitle());
        commonActivity.setSupportActionBar(toolbar);
        commonActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        commonActivity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_keyboard_backspace_black_24dp);
        // 0xffffffff is opaque white, used as the window background.
        commonActivity.getWindow().setBackgroundDrawable(new ColorDrawable(0xffffffff));

        ViewUtils.setStatusBarLightMode(true, getActivity().getWindow());
    }

    private void setupViewPager() {
        viewPager = (ViewPagerFixed) rootView.findViewById(R.id.view_pager);
        adapter = new TopicDetailsPagerAdapter(getChildFragmentManager(), topic);
        viewPager.setAdapter(adapter);
        // 缓存两页
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                CommonActivity commonActivity = (CommonActivity) getActivity();

                // Page 0 is the article and shows the topic title. Page 1, the discussion, shows
                // R.string.topic_details.
                commonActivity.getSupportActionBar().setTitle(position == 0 ? topic.getTitle() : getString(R.string.topic_details));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void showEditBanner() {
        View v = rootView.findViewById(2131296396);
        // The cast requires the view's parent to be a RelativeLayout. The 100 dp bottom margin is
        // converted to pixels for the screen density.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
        layoutParams.bottomMargin = ViewUtils.dp2px(getContext(), 100);
        v.setLayoutParams(layoutParams);

        AdManager.showBanner(getActivity(), "editBanner");
    }

    private void handleClick(View v) {
        switch (v.getId()) {
            case R.id.add:
                if (UserProxy.getInstance().isLogin()) {
                    // The 2 and the topic id match the param_type and param_tid that the pager
                    // adapter gives the discussion page.
                    DiscussEditor.start(getActivity(), 2, topic.getId());
                } else {
                    // Logged-out users get the login prompt, tagged with this screen's source
                    // string, plus a short toast.
                    new LoginPrompt().show(ViewUtils.findActivity(v), "topic_details_fragment_add");

                    Toast.makeText(App.getInstance(), R.string.please_login, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tab:
                // The tab only moves forward from the article to the discussion, with smooth
                // scrolling; on the discussion page it does nothing.
                if (viewPager.getCurrentItem() == 0) {
                    viewPager.setCurrentItem(1, true);
                }
                break;
        }
    }

    public static TopicDetailsFragment newInstance(Bundle bundle) {
        TopicDetailsFragment fragment = new TopicDetailsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // The topic arrives as JSON under "topic". setupToolbar and the pager dereference it,
            // so it must be present.
            topic = JsonUtils.fromJson(getArguments().getString("topic"), Topic.class);
        }

        // Lets this fragment receive options menu callbacks from the action bar set in
        // setupToolbar.
        setHasOptionsMenu(true);
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_topic_details, container, false);

        setupToolbar();

        bindClickListeners();

        setupBanner();

        // Example: ads allowed and "inter" ready means the pager waits for onAdClose; if either
        // check is false, the pager is built now.
        if (App.getInstance().canShowAd() && AdManager.isReady("inter")) {
            AdManager.showInterstitial(getActivity(), "inter", new SimpleAdListener() {
                @Override
                public void onAdClose() {
                    setupViewPager();
                }
            });
        } else {
            setupViewPager();
        }

        Analytics.logEvent("e_topic_details_show");

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops a pending banner task from running against a view that no longer exists.
        rootView.removeCallbacks(bannerTask);

        AdManager.destroyAd("editBanner");
    }
}
