/*
 * Lists the discussions for one target, identified by a type and tid read from the arguments, as a
 * paged list under BasePagedListFragment. The base class drives loading through
 * onRequestFirstPageData and onRequestNextPageData, which fetch pages from the server and feed
 * DiscussListAdapter. It also calls hasMore, which reads the adapter's load-more flag. The
 * fragment listens on the EventBus from onCreate to onDestroy: a newly added discussion goes to
 * the top of the list, and a topic change swaps tid and reloads from page one. The empty-state
 * text opens the rating dialog for logged-in users and the login dialog otherwise.
 */
package com.dramenix.dragonmap.ui.book;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dramenix.dragonmap.App;
import app.net.ApiClient;
import app.net.ResponseCallback;
import app.text.TextConstants;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.eventbus.AddNewDiscussEvent;
import com.dramenix.dragonmap.common.eventbus.TopicChangedEvent;
import com.dramenix.dragonmap.common.http.HttpParams;
import com.dramenix.dragonmap.common.login.LoginDialog;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.model.book.DiscussList;
import com.dramenix.dragonmap.model.user.UserProxy;
import app.support.AppUtils;
import com.dramenix.dragonmap.util.base.GsonUtil;
import com.dramenix.dragonmap.util.other.AnalyzeUtil;
import com.google.android.material.appbar.AppBarLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 讨论列表
 */
public class DiscussFragment extends BasePagedListFragment {
    private View mRootView;
    private DiscussListAdapter mAdapter;

    private TextView emptyRate;

    /**
     * type selects the toolbar layout and, with tid, the request parameters. tid can change later
     * through onTopicChangedEvent.
     */
    private int type;
    private int tid;
    /**
     * Page currently requested, starting at 1 and raised by one per next-page load.
     */
    private int pageNum;

    public DiscussFragment() {
    }

    public static DiscussFragment newInstance(Bundle args) {
        DiscussFragment fragment = new DiscussFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getInt("param_type");
            tid = getArguments().getInt("param_tid");
        }
        // Registered here and unregistered in onDestroy, so events arrive for the whole fragment
        // lifetime. The handlers use emptyRate and mAdapter, which are set in initView.
        EventBus.getDefault().register(this);

        AnalyzeUtil.sendEvent(AnalyzeUtil.SCR_DISCUSS, AnalyzeUtil.KEY_ACTION, "show");
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        mRootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_discuss_list, container, false);
        initToolbar();
        initRecyclerView();

        emptyRate = (TextView) mRootView.findViewById(R.id.emptyRate);

        SpannableString span = new SpannableString(getString(R.string.book_rate_empty));
        // Colors characters 10 to 13 of the string. setSpan throws if the text is shorter than 14
        // characters.
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 10, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        emptyRate.setText(span);
        emptyRate.setOnClickListener((View v) -> {
            if (UserProxy.getInstance().isLogin()) {
                DiscussDialog.createAndShow(getActivity(), type, tid);
            } else {
                LoginDialog loginDialog = new LoginDialog();
                loginDialog.show(AppUtils.getActivityFromView(v), "discuss_fragment_empty");
                Toast.makeText(App.getInstance(), R.string.logout_no, Toast.LENGTH_SHORT).show();
            }
        });

        return mRootView;
    }


    private void initToolbar() {
        // The host activity must be a CommonActivity, or this cast throws.
        CommonActivity activity = (CommonActivity) getActivity();

        AppUtils.setLightStatusBar(true, activity.getWindow());
        // Only type 1 shows a toolbar with a back arrow and a white window background. Every other
        // type hides the whole app bar.
        if (type==1) {
            Toolbar toolbar = (Toolbar) mRootView.findViewById(R.id.activity_toolbar);
            toolbar.setTitle(R.string.book_rate_more);
            activity.setSupportActionBar(toolbar);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_black);
            activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        } else {
            AppBarLayout app_bar_container = (AppBarLayout) mRootView.findViewById(R.id.app_bar_container);
            app_bar_container.setVisibility(View.GONE);
        }


    }

    private void initRecyclerView() {
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new DiscussListAdapter();
        mRecyclerView.setAdapter(mAdapter);

        // Registers the same RecyclerView with the base class.
        setRecyclerView(mRecyclerView);
    }

    @Override
    protected void onRequestFirstPageData() {
        pageNum = 1;
        ApiClient.requestAsync(TextConstants.PAY_URL,
                HttpParams.getDiscussList(type, tid, pageNum),
                new ResponseCallback() {
                    @Override
                    public void onSuccess(String ret) {
                        handleRequestComplete(false);
                        DiscussList discussList = GsonUtil.fromJson(ret, DiscussList.class);
                        // A full page is taken as 30 or more entries, so 30 keeps the load-more
                        // row, while 12 entries or a failed parse hides it.
                        if (discussList!=null && discussList.getData()!=null && discussList.getData().size() >=30) {
                            mAdapter.showLoadMore();
                        } else {
                            mAdapter.hideLoadMore();
                        }
                        // false replaces the adapter's items, so a reload does not append to old
                        // rows. A null parse result leaves them as they were.
                        mAdapter.setDiscussList(discussList, false);
                        mAdapter.notifyDataSetChanged();

                        // Shown only when the first page produced no rows at all.
                        emptyRate.setVisibility(mAdapter.getItems().size()==0?View.VISIBLE:View.GONE);
                    }

                    @Override
                    public void onFailure() {
                        handleRequestComplete(true);
                        // Hidden on failure so that a network error does not look like an empty
                        // list.
                        emptyRate.setVisibility(View.GONE);
                    }
                },"GET");
    }

    @Override
    protected void onRequestNextPageData() {
        pageNum++;
        ApiClient.requestAsync(TextConstants.PAY_URL,
                HttpParams.getDiscussList(type, tid, pageNum),
                new ResponseCallback() {
                    @Override
                    public void onSuccess(String ret) {
                        handleRequestComplete(false);
                        DiscussList discussList = GsonUtil.fromJson(ret, DiscussList.class);
                        if (discussList!=null && discussList.getData()!=null && discussList.getData().size() >=30) {
                            mAdapter.showLoadMore();
                        } else {
                            mAdapter.hideLoadMore();
                        }
                        // true appends the page after the rows already loaded.
                        mAdapter.setDiscussList(discussList, true);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure() {
                        handleRequestComplete(true);
                        // Undoes the increment so the next attempt asks for the same page. If page
                        // 3 fails, pageNum returns to 2 and the retry raises it to 3 again.
                        pageNum--;
                    }
                },"GET");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddNewDiscussEvent(AddNewDiscussEvent event) {
        // The rating dialog posts null when closed without a successful submit, so only a real
        // discussion is inserted.
        if (event.discuss !=null) {
            emptyRate.setVisibility(View.GONE);
            mAdapter.insertDiscuss(event.discuss);
            mAdapter.notifyDataSetChanged();
            // The new entry sits at index 0, so scrolling to the top reveals it.
            mRecyclerView.smoothScrollToPosition(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTopicChangedEvent(TopicChangedEvent event) {
        pageNum = 1;
        tid = event.topic.getId();
        // Clears the live adapter list directly before reloading, so rows of the previous topic do
        // not linger.
        mAdapter.getItems().clear();
        mAdapter.notifyDataSetChanged();
        handleRequestFirstPageData();
    }

    @Override
    protected boolean hasMore() {
        return mAdapter!=null && mAdapter.hasLoadMore();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

}
