/*
 * Shows the child guides of one guide as thumbnail cells, followed by one native ad cell, and
 * keeps a single highlighted cell. The list mixes LyGuideItem entries with a boxed Integer marker,
 * and the view type comes from each entry's class, so create and bind must agree on the two types.
 * A tap stores the new position, redraws every cell and passes the tapped guide to the listener
 * given at construction.
 */
package com.dramenix.dragonmap.ui.discover.ly;

import ads.AdManager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.ly.LyGuideItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 攻略列表
 */
public class LyGuideItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    // 9981: guide item, 9980: native ad placeholder
    private List items = new ArrayList();

    /**
     * Gets the tapped guide on every tap, including a repeat tap on the highlighted cell.
     */
    private OnGuideItemClickListener itemClickListener;
    /**
     * Starts at 0, so the first cell is highlighted before any tap; only the position is kept, not
     * the item.
     */
    private int selectedPosition;

    /**
     * Children are shown when there are any. A childless guide that is not a directory is shown as
     * its own single cell, and a childless directory shows only the ad cell. The ad marker is
     * always added last; for example, five children give six entries with the ad at position 5.
     */
    public LyGuideItemAdapter(LyGuideItem listItem, OnGuideItemClickListener l) {
        if (listItem.getFileList() != null && listItem.getFileList().size() != 0) {
            items.addAll(listItem.getFileList());
        } else if (!listItem.isDir()) {
            items.add(listItem);
        }
        items.add(9980);
        itemClickListener = l;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any entry that is not a LyGuideItem (here only the boxed marker) maps to the ad type.
        if (items.get(position) instanceof LyGuideItem) {
            return 9981;
        } else {
            return 9980;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);
        if (itemViewType == 9981) {
            FileViewHolder fileVH = (FileViewHolder) holder;
            LyGuideItem item = (LyGuideItem) items.get(position);
            fileVH.titleView.setText(item.getTitle());
            // The selected cell has white text on blue; the others have dark text on white.
            fileVH.titleView.setTextColor(selectedPosition == position ? 0xFFFFFFFF : 0xFF333333);
            fileVH.titleView.setBackgroundColor(selectedPosition == position ? 0xFF5672FF : 0xFFFFFFFF);
            fileVH.checkView.setVisibility(View.GONE);
            // The position is stored on the view so that onClick can find the entry.
            fileVH.itemView.setTag(position);
            fileVH.itemView.setOnClickListener(this);

            Glide.with(App.getInstance())
                    .load(item.getThumbnail())
                    .placeholder(R.drawable.ly_ic_placeholder)
                    .into(fileVH.thumbnailView);
        } else if (itemViewType == 9980) {
            PlaceholderViewHolder placeholderVH = (PlaceholderViewHolder) holder;
            // A recycled placeholder keeps its ad view, so a new native ad is requested only into
            // an empty container.
            if (placeholderVH.nativeAdContainer.getChildCount() == 0) {
                AdManager.showNativeAd(placeholderVH.nativeAdContainer, "commonNative");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // notifyDataSetChanged rebinds every cell, which clears the old highlight and draws the
        // new one.
        selectedPosition = (int) v.getTag();
        notifyDataSetChanged();
        // The cast holds because only guide cells get this listener; the ad cell never has a tag
        // or a click listener.
        LyGuideItem fileItem = (LyGuideItem) items.get(selectedPosition);
        itemClickListener.onGuideItemClick(fileItem);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder itemViewHolder = null;
        switch (viewType) {
            case 9981:
                View fileView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ly_simple_file_item, null, false);
                itemViewHolder = new FileViewHolder(fileView);
                break;
            case 9980:
                View placeholderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ly_guide_placeholder_item, parent, false);
                itemViewHolder = new PlaceholderViewHolder(placeholderView);
                break;
        }
        return itemViewHolder;
    }

    public interface OnGuideItemClickListener {
        void onGuideItemClick(LyGuideItem item);
    }

    private class FileViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public ImageView thumbnailView;
        public ImageView checkView;

        public FileViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_file_name);
            thumbnailView = itemView.findViewById(R.id.iv_thumbnail);
            checkView = itemView.findViewById(R.id.iv_check);
        }
    }

    private class PlaceholderViewHolder extends RecyclerView.ViewHolder {

        private ViewGroup nativeAdContainer;

        public PlaceholderViewHolder(View itemView) {
            super(itemView);
            nativeAdContainer = itemView.findViewById(R.id.layout_native_container);
        }
    }
}
