/*
 * Builds the question screen: a toolbar with a menu, an ad area, and a scrollable row of tabs over
 * a pager of question pages. onCreateView inflates the layout into mRootView first, because each
 * init step looks up its views in that root. The ad is registered under the key "editBanner", and
 * onDestroyView clears that same key, so the two strings must stay equal. A "show" analytics event
 * is sent every time the view is created.
 */
package com.dramenix.dragonmap.ui.question;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.dramenix.dragonmap.R;
import ads.AdManager;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.util.base.DevicesUtil;
import com.dramenix.dragonmap.util.other.AnalyzeUtil;
import com.dramenix.dragonmap.util.widget.ViewPagerFixed;
import com.google.android.material.tabs.TabLayout;

import app.dialog2.GetMoneyDialog;

public class QuestionWorldFragment extends BaseFragment {

    private ViewGroup mRootView;
    private Toolbar mToolbar;
    private TabLayout mTabLayout;
    private ViewPagerFixed mViewPager;
    private QuestionWorldPagerAdapter mAdapter;

    public static QuestionWorldFragment newInstance() {
        return new QuestionWorldFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the host never routes onCreateOptionsMenu or onOptionsItemSelected to
        // this fragment, and the gold item would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_question_world, container, false);
        initToolbar();
        initAdLayout();

        initViewPager();

        // The root background is only recoloured on devices the utility reports as having no
        // navigation bar.
        if (!DevicesUtil.checkDeviceHasNavigationBar(getContext()))
            mRootView.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));

        AnalyzeUtil.sendEvent(AnalyzeUtil.SCR_QUESTION_WORLD, AnalyzeUtil.KEY_ACTION, "show");
        return mRootView;
    }

    /**
     * Casting the host to CommonActivity means this fragment only works inside that activity; the
     * layout's toolbar replaces the activity's action bar and shows an up arrow.
     */
    private void initToolbar() {
        mToolbar = (Toolbar) mRootView.findViewById(R.id.toolbar);
        ((CommonActivity) getActivity()).setSupportActionBar(mToolbar);
        ((CommonActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setToolbarTitle(R.string.knowledge_title);
    }

    private void initAdLayout() {
        // VIP users have the ad container removed from layout; everyone else gets a native ad
        // loaded 300 ms later.
        if (UserProxy.getInstance().isVip()) {
            mRootView.findViewById(R.id.adParent).setVisibility(View.GONE);
        } else {
            mRootView.postDelayed(() -> {
                // The delayed task can run after the view is destroyed, so it returns early
                // instead of loading an ad into a detached layout.
                if (getView() == null) return;
                AdManager.showNativeAd(mRootView.findViewById(R.id.adParent), "editBanner");
            }, 300);
        }
    }

    private void initViewPager() {
        mViewPager = (ViewPagerFixed) mRootView.findViewById(R.id.viewpager);
        mAdapter = new QuestionWorldPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // With four pages, a limit of 3 keeps every page within three positions alive, so once
        // created, all four pages stay in memory whichever tab is shown.
        mViewPager.setOffscreenPageLimit(3);

        mTabLayout = (TabLayout) mRootView.findViewById(R.id.tabs);
        // Tabs are generated from the adapter's count and page titles.
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.book, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.gold) {
            GetMoneyDialog.showDialog(getActivity(), "questionWorld");
        }
        // Opening the dialog does not consume the event; the result still comes from the
        // superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AdManager.clearAd("editBanner");
    }
}
