/*
 * Shows a paged list of discussion entries for the topic given by the "param_type" and "param_tid"
 * arguments. Pages are requested over HTTP GET through the base class's first-page and next-page
 * hooks and handed to a DiscussListAdapter. After each response the adapter's has-more flag is
 * set, and canLoadMore reports it back to gate further paging. The fragment stays subscribed to
 * the EventBus from onCreate to onDestroy, so a newly added discussion is placed at the top of the
 * list on the main thread. A tappable empty-state text either launches PurchaseLauncher for the
 * same type and tid, or sends a logged-out user to login.
 */
package com.dramenix.dragonmap.ui.discover.topic.discuss;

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

import api.ApiUrls;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseLoadDataFragment;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.model.book.DiscussList;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.util.base.JsonUtils;
import com.google.android.material.appbar.AppBarLayout;

import display.DisplayUtils;

import event.AddNewDiscussEvent;

import http.HttpCallback;
import http.HttpClient;
import http.RequestParams;

import launcher.PurchaseLauncher;

import login.LoginRedirector;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DiscussFragment extends BaseLoadDataFragment {
    /**
     * Read once in onCreate together with tid; both go into every list request and the empty-state
     * launch, and type 1 also selects the visible toolbar.
     */
    private int type;
    private int tid;
    /**
     * Number of the last page requested, starting at 1; loadFirstPage resets it and loadNextPage
     * advances it.
     */
    private int page;

    private View rootView;
    private DiscussListAdapter adapter;
    private TextView emptyView;

    /**
     * The args bundle should carry int values under "param_type" and "param_tid"; a missing key or
     * a null bundle leaves the field at 0.
     */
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
        // Paired with the unregister in onDestroy, so events arrive from creation until
        // destruction.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddNewDiscussEvent(AddNewDiscussEvent event) {
        if (event.discuss != null) {
            emptyView.setVisibility(View.GONE);
            adapter.addDiscussToTop(event.discuss);
            adapter.notifyDataSetChanged();
            recyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup parent) {
        // initToolbar and initRecycler both look up views in rootView, so inflation has to come
        // first.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_discuss, parent, false);
        initToolbar();
        initRecycler();

        emptyView = rootView.findViewById(R.id.tv_empty);
        // Colours characters 10 up to but not including 14 of the empty-state string; the string
        // must be at least 14 characters long or setSpan throws IndexOutOfBoundsException.
        SpannableString value = new SpannableString(getString(R.string.discuss_empty));
        value.setSpan(new ForegroundColorSpan(getResources().getColor(2131099768)),
                10,
                14,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        emptyView.setText(value);
        emptyView.setOnClickListener(this::onEmptyClick);
        return rootView;
    }

    @Override
    protected void loadFirstPage() {
        // Resetting here makes the next loadNextPage ask for page 2.
        page = 1;
        HttpClient.request(ApiUrls.DISCUSS_LIST, RequestParams.discussList(type, tid, 1), new HttpCallback() {
            @Override
            public void onSuccess(String json) {
                // Each success path calls onLoadFinished(false) and each error path calls
                // onLoadFinished(true).
                onLoadFinished(false);
                DiscussList data = JsonUtils.fromJson(json, DiscussList.class);
                // a full page of 30 items means more pages may follow
                if (data == null || data.getData() == null || data.getData().size() < 30) {
                    adapter.markNoMore();
                } else {
                    adapter.markHasMore();
                }
                // Passing false clears the current entries before appending, so a refresh replaces
                // the list; for example, 30 items mark has-more, while 12 items mark no-more and
                // still show.
                adapter.addDiscusses(data, false);
                adapter.notifyDataSetChanged();
                // The empty text shows only when the list ends up with zero entries after a
                // successful response.
                emptyView.setVisibility(adapter.getDiscusses().size() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError() {
                onLoadFinished(true);
                // Hiding it on error means a failed load never shows the empty-state prompt.
                emptyView.setVisibility(View.GONE);
            }
        }, "GET");
    }

    @Override
    protected void loadNextPage() {
        // page is incremented before the request is built, so each call asks for the page after
        // the last one loaded; a failed request steps it back.
        HttpClient.request(ApiUrls.DISCUSS_LIST, RequestParams.discussList(type, tid, ++page), new HttpCallback() {
            @Override
            public void onSuccess(String json) {
                onLoadFinished(false);
                DiscussList data = JsonUtils.fromJson(json, DiscussList.class);
                // Same threshold as the first page: 30 items keep paging open, while 29, a null
                // body or null data stops it.
                if (data == null || data.getData() == null || data.getData().size() < 30) {
                    adapter.markNoMore();
                } else {
                    adapter.markHasMore();
                }
                // Passing true appends after the loaded entries without clearing them.
                adapter.addDiscusses(data, true);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError() {
                page--;
                onLoadFinished(true);
            }
        }, "GET");
    }

    @Override
    protected boolean canLoadMore() {
        // The null check covers calls made before initRecycler has created the adapter.
        return adapter != null && adapter.hasMore();
    }

    private void initToolbar() {
        // The host activity must be a CommonActivity, or this cast throws ClassCastException.
        CommonActivity activity = (CommonActivity) getActivity();
        DisplayUtils.setStatusBarLightMode(true, activity.getWindow());
        // Type 1 installs the fragment's own toolbar as the action bar, with a clear icon as the
        // up indicator and a white window background; every other type hides the app bar.
        if (type == 1) {
            Toolbar toolbar = rootView.findViewById(R.id.book_topic_toolbar);
            toolbar.setTitle(R.string.menu_shoushen);
            activity.setSupportActionBar(toolbar);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_large);
            activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        } else {
            AppBarLayout appBar = rootView.findViewById(R.id.book_topic_toolbar_appbar);
            appBar.setVisibility(View.GONE);
        }
    }

    private void initRecycler() {
        // Assigns the recyclerView field inherited from the base class, which onAddNewDiscussEvent
        // later scrolls.
        recyclerView = rootView.findViewById(R.id.discuss_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new DiscussListAdapter();
        recyclerView.setAdapter(adapter);
        // Called after the adapter is attached, so the load-more hookup sees a fully configured
        // list.
        setupLoadMore(recyclerView);
    }

    private void onEmptyClick(View v) {
        // Logged-in users go straight to PurchaseLauncher with this fragment's type and tid;
        // others are redirected to login with a source tag and shown a toast.
        if (UserProxy.getInstance().isLogin()) {
            PurchaseLauncher.launch(getActivity(), type, tid);
        } else {
            new LoginRedirector().redirect(DisplayUtils.getActivity(v), "discuss_fragment_empty");
            Toast.makeText(App.h(), R.string.login_tips_discuss, Toast.LENGTH_SHORT).show();
        }
    }
}
