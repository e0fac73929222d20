/*
 * Builds a topic's detail screen: a toolbar titled with the topic, a ViewPager of content and
 * comment pages, and a buy button. onCreate parses the topic from the "topic" JSON argument, and
 * it must be set before onCreateView. onCreateView sets up the toolbar, the click handlers and the
 * pager in that order, then logs a show event. Changing pages retitles the action bar. Tapping buy
 * starts a purchase for a logged-in user and otherwise opens login.
 */
package com.dramenix.dragonmap.ui.discover.topic;

import purchase.PurchaseLauncher;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.model.book.Topic;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.util.base.JsonUtils;
import com.dramenix.dragonmap.util.widget.ViewPagerFixed;

import viewutil.ViewUtils;
import login.LoginRedirector;
import analytics.Analytics;

public class TopicDetailsFragment extends BaseFragment {
    private Topic topic;
    private TopicDetailsPagerAdapter pagerAdapter;
    private ViewPagerFixed viewPager;

    private View rootView;

    /**
     * The bundle must carry the topic as JSON under "topic".
     */
    public static TopicDetailsFragment newInstance(Bundle bundle) {
        TopicDetailsFragment fragment = new TopicDetailsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            topic = JsonUtils.fromJson(getArguments().getString("topic"), Topic.class);
        }
        // Lets this fragment add to the host activity's options menu.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_topic_details, container, false);

        // All three setup steps read rootView, so they run only after inflation; the toolbar setup
        // and the page listener also need topic to be non-null.
        setupToolbar();
        setupClickListeners();
        setupViewPager();

        Analytics.logEvent("e_topic_details_show");

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void setupToolbar() {
        // Assumes the host is a CommonActivity. The toolbar becomes its support action bar with an
        // up arrow, and the window background is set to white.
        CommonActivity act = (CommonActivity) getActivity();
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(topic.getTitle());
        act.setSupportActionBar(toolbar);
        act.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        act.getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_arrow_back);
        act.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        ViewUtils.setLightStatusBar(true, getActivity().getWindow());
    }

    private void setupClickListeners() {
        View.OnClickListener onClickListener = this::onViewClicked;
        rootView.findViewById(R.id.detail).setOnClickListener(onClickListener);
        rootView.findViewById(R.id.buy).setOnClickListener(onClickListener);

        // When isReviewMode() is true, the buy area and its separator are hidden; the pager
        // adapter then also limits itself to the content page.
        if(App.getInstance().isReviewMode()) {
            rootView.findViewById(R.id.buyFL).setVisibility(View.GONE);
            rootView.findViewById(R.id.line).setVisibility(View.GONE);
        }
    }

    private void setupViewPager() {
        viewPager = (ViewPagerFixed) rootView.findViewById(R.id.viewPager);
        pagerAdapter = new TopicDetailsPagerAdapter(getChildFragmentManager(), topic);
        viewPager.setAdapter(pagerAdapter);
        // Two offscreen pages on each side cover both pages, so swiping between content and
        // comments keeps both fragments alive.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                CommonActivity act = (CommonActivity) getActivity();
                // Page 0 is the content page and keeps the topic title; any other position uses
                // the book comment title.
                act.getSupportActionBar().setTitle(position == 0 ? topic.getTitle() : getString(R.string.title_book_comment));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.detail:
                // The detail button only moves from the content page to the comments page, with
                // animation; on the comments page it does nothing.
                if (viewPager.getCurrentItem() == 0) {
                    viewPager.setCurrentItem(1, true);
                }
                break;
            case R.id.buy:
                if(UserProxy.getInstance().isLogin()) {
                    // Passes type 2 and the topic id; the same value 2 is the "param_type" the
                    // pager adapter gives the comments page.
                    PurchaseLauncher.launch(getActivity(), 2, topic.getId());
                } else {
                    // When not logged in, opens login with a source tag and shows a toast; no
                    // purchase is started on this path.
                    new LoginRedirector().openLogin(ViewUtils.getActivity(view), "topic_details_fragment_add");
                    Toast.makeText(App.getInstance(), R.string.login_before_buy, Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }
}
