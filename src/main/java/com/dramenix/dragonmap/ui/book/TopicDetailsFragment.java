/*
 * Shows one book's topic in a two-page swipe view, with the topic preview first and its discussion
 * second, plus a toolbar, a bottom bar and a delayed banner ad for non-VIP users. onCreate reads
 * the book from the "book" JSON argument and picks the last-read topic. onCreateView then builds
 * the toolbar, bottom bar and ad before the pager. When App.getInstance().isGoogle() holds and an
 * interstitial is loaded, the pager is built only after that ad closes. Between onCreateView and
 * onDestroyView the fragment listens for TopicChangedEvent, records the new topic as the book's
 * last topic and saves the book.
 */
package com.dramenix.dragonmap.ui.book;

import android.graphics.Color;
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
import com.dramenix.dragonmap.common.ads.AdsManager;
import com.dramenix.dragonmap.common.db.BookDAO;
import com.dramenix.dragonmap.common.eventbus.TopicChangedEvent;
import com.dramenix.dragonmap.common.login.LoginDialog;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.model.book.Book;
import com.dramenix.dragonmap.model.book.Topic;
import com.dramenix.dragonmap.model.user.UserProxy;
import app.support.AppUtils;
import com.dramenix.dragonmap.util.base.GsonUtil;
import com.dramenix.dragonmap.util.other.AnalyzeUtil;
import com.dramenix.dragonmap.util.widget.ViewPagerFixed;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TopicDetailsFragment extends BaseFragment {

    private View mRootView;
    private Book mBook;
    private Topic mTopic;
    private ViewPagerFixed mViewPager;
    private TopicDetailsPagerAdapter mAdapter;
    /**
     * Counts topic changes. Because of the post-increment in onTopicChangedEvent, the remainder is
     * zero on the 1st, 4th, 7th change, and so on, and an interstitial is shown on each of those.
     */
    private int switchCount = 0;
    /**
     * Kept so onDestroyView can cancel the delayed banner setup. It stays null for VIP users,
     * because initAdLayout only assigns it on the non-VIP branch.
     */
    private Runnable mAdRunnable;

    public static TopicDetailsFragment newInstance(Bundle args) {
        TopicDetailsFragment fragment = new TopicDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mBook = GsonUtil.fromJson(getArguments().getString("book"), Book.class);
            mBook.copyFromLocal(getContext());
            // Falls back to the first topic when no last topic is set. An empty topic list makes
            // get(0) throw IndexOutOfBoundsException.
            mTopic = mBook.getLastTopic() == null ? mBook.getTopicList().get(0) : mBook.getLastTopic();
        }
        setHasOptionsMenu(true);
        AnalyzeUtil.sendEvent(AnalyzeUtil.SCR_TOPIC, AnalyzeUtil.KEY_ACTION, "show");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registration is paired with the unregister in onDestroyView, so events are delivered
        // only while this view exists.
        EventBus.getDefault().register(this);
        mRootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_topic_details, container, false);
        initToolbar();
        initBottomLayout();
        initAdLayout();
        // When a loaded interstitial is shown, the pager is created only in onAdClose, so
        // mViewPager stays null until the ad is dismissed.
        if (App.getInstance().isGoogle()) {
            if (AdsManager.isLoaded("inter")) {
                AdsManager.showInterstitial(getActivity(), "inter", new SimpleAdListener() {
                    @Override
                    public void onAdClose() {
                        initViewPager();
                    }
                });
            } else {
                initViewPager();
            }
        } else {
            initViewPager();
        }
        return mRootView;
    }

    private void initToolbar() {
        CommonActivity activity = (CommonActivity) getActivity();
        Toolbar toolbar = mRootView.findViewById(R.id.activity_toolbar);
        toolbar.setTitle(mBook.getTitle());
        // setSupportActionBar must run before the getSupportActionBar calls below so that they
        // configure this toolbar.
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_black);
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        AppUtils.setLightStatusBar(true, getActivity().getWindow());
    }

    private void initViewPager() {
        mViewPager = mRootView.findViewById(R.id.viewpager);
        mAdapter = new TopicDetailsPagerAdapter(getChildFragmentManager(), mTopic, mBook);
        mViewPager.setAdapter(mAdapter);
        // With only two pages, a limit of 2 keeps both pages alive, so swiping never recreates the
        // preview WebView or the discussion list.
        mViewPager.setOffscreenPageLimit(2);//ViewPager的缓存为2帧
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Page 0 (the preview) shows the book title. Page 1 (the discussion) shows the
            // book_rate_more string.
            @Override
            public void onPageSelected(int position) {
                ((CommonActivity) getActivity()).getSupportActionBar().setTitle(position == 0 ? mBook.getTitle() : getString(R.string.book_rate_more));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initBottomLayout() {
        View.OnClickListener listener = view -> {
            switch (view.getId()) {
                case R.id.iconIV:
                    // The icon only moves from the preview to the discussion page. On page 1 a tap
                    // does nothing and no event is logged.
                    if (mViewPager.getCurrentItem() == 0) {
                        mViewPager.setCurrentItem(1, true);
                        AnalyzeUtil.sendEvent(AnalyzeUtil.SCR_TOPIC, AnalyzeUtil.KEY_ACTION, "gotoDiscuss");
                    }
                    break;
                case R.id.newDiscussTV:
                    // Logged-in users get the discussion dialog with type 2 for the current topic
                    // id. Others get the login dialog and a toast. The "new_discuss" event below
                    // is logged in both cases.
                    if (UserProxy.getInstance().isLogin()) {
                        DiscussDialog.createAndShow(getActivity(), 2, mTopic.getId());
                    } else {
                        new LoginDialog().show(AppUtils.getActivityFromView(view), "topic_details_fragment_add");
                        Toast.makeText(App.getInstance(), R.string.logout_no, Toast.LENGTH_SHORT).show();
                    }
                    AnalyzeUtil.sendEvent(AnalyzeUtil.SCR_TOPIC, AnalyzeUtil.KEY_ACTION, "new_discuss");
                    break;
            }
        };
        mRootView.findViewById(R.id.iconIV).setOnClickListener(listener);
        mRootView.findViewById(R.id.newDiscussTV).setOnClickListener(listener);
    }

    private void initAdLayout() {
        if (UserProxy.getInstance().isVip()) {
            mRootView.findViewById(R.id.adParent).setVisibility(View.GONE);
        } else {
            // Raises bottomLine by 100dp, giving the banner room, before showing the "editBanner"
            // ad.
            mAdRunnable = () -> {
                View view = mRootView.findViewById(R.id.bottomLine);
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) view.getLayoutParams();
                param.bottomMargin = AppUtils.dp2px(getContext(), 100);
                view.setLayoutParams(param);
                AdsManager.showBannerAd(getActivity(), "editBanner");
            };
            mRootView.postDelayed(mAdRunnable, 300);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Cancels the pending banner setup so it cannot run against a destroyed view, then closes
        // any banner that is already showing.
        mRootView.removeCallbacks(mAdRunnable);
        AdsManager.closeAd("editBanner");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTopicChangedEvent(TopicChangedEvent event) {
        mTopic = event.topic;
        mBook.setLastTopic(event.topic);
        // Saves the book under its id so the stored record carries the new last topic.
        BookDAO.getInstance(getContext()).doCreateOrUpdate(mBook.getId(), mBook);

        // Example: switchCount values 0, 1, 2, 3 give remainders 0, 1, 2, 0, so the first and
        // fourth changes show an ad.
        if ((switchCount++ % 3) == 0) {
            AdsManager.showInterstitial(getActivity(), "inter");
        }
    }
}
