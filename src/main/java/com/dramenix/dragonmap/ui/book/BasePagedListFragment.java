package com.dramenix.dragonmap.ui.book;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dramenix.dragonmap.common.ui.BaseLoadDataFragment;

/**
 * The paged list the discussion list is written against: the first page through the loading
 * page of BaseLoadDataFragment, the next pages when the list is scrolled to its end while
 * hasMore() says the last page was full. The subclass's layout holds the loading-state views.
 */
public abstract class BasePagedListFragment extends BaseLoadDataFragment {
    protected RecyclerView mRecyclerView;
    /** True while a next page is on its way, so one scroll asks once. */
    private boolean loadingMore;

    protected abstract View initView(LayoutInflater inflater, ViewGroup container);

    protected abstract void onRequestFirstPageData();

    protected void onRequestNextPageData() {
    }

    protected boolean hasMore() {
        return false;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return initView(inflater, container);
    }

    @Override
    protected void fetchData() {
        onRequestFirstPageData();
    }

    /** Starts the first page again, as the retry text does. */
    protected void handleRequestFirstPageData() {
        loadData();
    }

    /** Ends a request of either page; error shows the retry text. */
    protected void handleRequestComplete(boolean error) {
        loadingMore = false;
        finishLoading(error);
    }

    protected void setRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                if (!loadingMore && hasMore() && !view.canScrollVertically(1)) {
                    loadingMore = true;
                    onRequestNextPageData();
                }
            }
        });
    }
}
