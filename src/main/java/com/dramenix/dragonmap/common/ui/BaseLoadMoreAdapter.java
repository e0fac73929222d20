/*
 * RecyclerView adapter base whose only row is an optional load-more footer. It reports one item
 * when isLoadMore is true and none otherwise, gives that last row the view type 9990, and inflates
 * item_loadmore_layout for it. Subclasses customise the footer through onLoadMoreViewCreated.
 */
package com.dramenix.dragonmap.common.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dramenix.dragonmap.R;

public class BaseLoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final int loadMoreViewType = 9990;
    private boolean loadMore;

    public boolean isLoadMore() {
        return loadMore;
    }

    @Override
    public int getItemCount() {
        return isLoadMore() ? 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is the last position; with an item count of 1 that is position 0. Every other
        // position gets -1.
        if (isLoadMore() && position == getItemCount() - 1) {
            return loadMoreViewType;
        } else {
            return -1;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == loadMoreViewType) {
            LoadMoreViewHolder loadMoreViewHolder = (LoadMoreViewHolder) holder;

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than the footer leaves holder null, so subclasses that add rows
        // build those holders themselves.
        RecyclerView.ViewHolder holder = null;
        if (viewType == loadMoreViewType) {
            holder = new LoadMoreViewHolder(LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_loadmore_layout, parent, false));
        }
        return holder;
    }

    private class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            // Runs once per inflated footer view, inside the holder constructor and before any
            // binding.
            onLoadMoreViewCreated(itemView);
        }
    }

    protected void onLoadMoreViewCreated(View itemView) {

    }
}
