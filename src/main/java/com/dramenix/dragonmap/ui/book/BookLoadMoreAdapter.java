package com.dramenix.dragonmap.ui.book;

import com.dramenix.dragonmap.common.ui.BaseLoadMoreAdapter;

/**
 * BaseLoadMoreAdapter whose footer the list turns on and off: shown while the last page was full.
 */
public class BookLoadMoreAdapter extends BaseLoadMoreAdapter {
    private boolean loadMore;

    @Override
    public boolean isLoadMore() {
        return loadMore;
    }

    public boolean hasLoadMore() {
        return loadMore;
    }

    public void showLoadMore() {
        loadMore = true;
    }

    public void hideLoadMore() {
        loadMore = false;
    }
}
