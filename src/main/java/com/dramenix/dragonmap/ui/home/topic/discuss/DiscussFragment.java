/*
 * Shows a paged list of discussions for the item picked by the type and tid arguments, and lets a
 * logged-in user post a new one. onCreate reads the arguments and registers with EventBus, and
 * onCreateView then builds the toolbar, the list and the empty hint. loadFirstPage and
 * loadNextPage fetch pages over HTTP and hand them to DiscussListAdapter. They use the size of
 * each page to switch load-more on or off. A new discussion arriving as a NewDiscussEvent is put
 * at the top of the list.
 */
package com.dramenix.dragonmap.ui.home.topic.discuss;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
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

import com.dramenix.dragonmap.ApiConfig;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseLoadDataFragment;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.model.book.DiscussList;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.module.event.NewDiscussEvent;
import com.dramenix.dragonmap.module.login.LoginPrompt;
import com.dramenix.dragonmap.module.net.DiscussRequestUrl;
import com.dramenix.dragonmap.module.net.HttpClient;
import com.dramenix.dragonmap.module.net.RequestCallback;
import com.dramenix.dragonmap.util.ViewUtils;
import com.dramenix.dragonmap.util.format.JsonUtils;
import com.google.android.material.appbar.AppBarLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DiscussFragment extends BaseLoadDataFragment {
    /**
     * Picks which kind of discussion list to load, and at 1 whether the fragment shows its own
     * toolbar; it stays 0 when the "param_type" argument is absent.
     */
    private int type;
    private int tid;
    private TextView emptyView;
    private DiscussListAdapter adapter;
    /**
     * Last page number requested. loadFirstPage resets it to 1 and loadNextPage raises it before
     * each request, so pages go 1, 2, 3 and so on.
     */
    private int page;
    private View rootView;

    public static DiscussFragment newInstance(Bundle data) {
        DiscussFragment fragment = new DiscussFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getInt("param_type");
            tid = getArguments().getInt("param_tid");
        }
        // Paired with the unregister in onDestroy; registering the same object twice without
        // unregistering makes EventBus throw.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // rootView must be set before setupToolbar and initRecyclerView, since both look up views
        // through it; setupToolbar also relies on type having been read in onCreate.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_discuss, container, false);
        setupToolbar();
        initRecyclerView();
        emptyView = rootView.findViewById(R.id.txt_empty);
        SpannableString content = new SpannableString(getString(R.string.empty_hint_discuss_fragment));
        // The span below covers characters 10 to 14, so the hint string must be at least 14
        // characters long or setSpan throws.
        int emptyHighlightColor = getResources().getColor(R.color.blue);
        // highlight the clickable part of the empty hint
        content.setSpan(new ForegroundColorSpan(emptyHighlightColor), 10, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        emptyView.setText(content);
        // The whole hint text is clickable, not only the highlighted part, and it goes through the
        // same login check as posting.
        emptyView.setOnClickListener(view -> onPostClick(view));
        return rootView;
    }

    private void setupToolbar() {
        // The host activity must be a CommonActivity, or this cast throws.
        CommonActivity activity = (CommonActivity) getActivity();
        ViewUtils.setLightStatusBar(true, activity.getWindow());
        // Type 1 gets a titled toolbar with a back arrow and a white window background; any other
        // type hides the app bar.
        if (type == 1) {
            Toolbar toolbar = rootView.findViewById(R.id.toolbar);
            toolbar.setTitle(R.string.discuss);
            activity.setSupportActionBar(toolbar);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar()
                    .setHomeAsUpIndicator(R.drawable.ic_arrow_back);
            activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        } else {
            ((AppBarLayout) rootView.findViewById(R.id.appbar)).setVisibility(View.GONE);
        }
    }

    private void initRecyclerView() {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        adapter = new DiscussListAdapter();
        recyclerView.setAdapter(adapter);
        bindLoadMore(recyclerView);
    }

    @Override
    protected boolean hasMoreData() {
        // False until initRecyclerView creates the adapter; after that it follows the load-more
        // flag set from the size of the latest page.
        return adapter != null && adapter.isLoadMoreEnabled();
    }

    @Override
    protected void loadFirstPage() {
        // Resetting here means the next loadNextPage asks for page 2.
        page = 1;
        HttpClient.request(ApiConfig.API_HOST, DiscussRequestUrl.build(type, tid, 1),
                new RequestCallback() {
                    @Override
                    public void onStart() {
                        setLoading(true);
                        // Hidden while loading; onSuccess decides again from the adapter's
                        // contents.
                        emptyView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(String body) {
                        setLoading(false);
                        // fromJson may give null, which the checks below allow for. For example,
                        // 30 items enable load-more, while 12 items or a null result disable it.
                        DiscussList discussList = JsonUtils.fromJson(body, DiscussList.class);
                        // a full page of 30 means there may be more to load
                        if (discussList != null && discussList.getData() != null && discussList.getData().size() >= 30) {
                            adapter.enableLoadMore();
                        } else {
                            adapter.disableLoadMore();
                        }
                        // Replaces the list. If the body did not parse, updateDiscusses keeps the
                        // previous items instead of clearing them.
                        adapter.updateDiscusses(discussList, false);
                        adapter.notifyDataSetChanged();
                        // Based on the adapter's list, so the empty hint shows only when nothing
                        // was loaded and nothing was kept.
                        emptyView.setVisibility(adapter.getDiscusses().size() == 0 ? View.VISIBLE : View.GONE);
                    }
                }, "GET");
    }

    @Override
    protected void loadNextPage() {
        // The pre-increment raises page before the URL is built, so the first call after
        // loadFirstPage requests page 2.
        HttpClient.request(ApiConfig.API_HOST, DiscussRequestUrl.build(type, tid, ++page),
                new RequestCallback() {
                    @Override
                    public void onStart() {
                        setLoading(true);
                    }

                    @Override
                    public void onSuccess(String body) {
                        setLoading(false);
                        DiscussList discussList = JsonUtils.fromJson(body, DiscussList.class);
                        // Same 30-item rule as the first page: a page shorter than 30 turns
                        // load-more off.
                        if (discussList != null && discussList.getData() != null && discussList.getData().size() >= 30) {
                            adapter.enableLoadMore();
                        } else {
                            adapter.disableLoadMore();
                        }
                        // Appends after earlier pages; the empty hint is left alone because
                        // earlier items are still shown.
                        adapter.updateDiscusses(discussList, true);
                        adapter.notifyDataSetChanged();
                    }
                }, "GET");
    }

    private void onPostClick(View view) {
        if (UserProxy.getInstance().isLogin()) {
            // Opens the editor for the same type and tid that this list shows.
            DiscussEditor.start(getActivity(), type, tid);
        } else {
            new LoginPrompt().show(ViewUtils.findActivity(view), "discuss_fragment_empty");
            Toast.makeText(App.getInstance(), R.string.error_permission_deny, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Delivered on the main thread because it changes views; events with a null discuss are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddNewDiscussEvent(NewDiscussEvent event) {
        if (event.discuss != null) {
            emptyView.setVisibility(View.GONE);
            adapter.addTop(event.discuss);
            adapter.notifyDataSetChanged();
            // Scrolls so the item just inserted at position 0 comes into view.
            recyclerView.smoothScrollToPosition(0);
        }
    }
}
