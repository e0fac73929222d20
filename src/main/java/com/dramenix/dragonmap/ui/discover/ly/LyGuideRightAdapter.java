/*
 * Shows the root's categories as single-choice checkbox rows and reports a newly chosen category
 * title to a listener. The checked row is kept as an index, and every row is redrawn on each tap.
 * The last reported title stops repeat taps on the same category from reporting again.
 */
package com.dramenix.dragonmap.ui.discover.ly;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.ly.LyGuideItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 攻略分类列表（checkbox）
 */
public class LyGuideRightAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private List<LyGuideItem> items = new ArrayList<>();
    private OnTitleSelectedListener titleListener;
    /**
     * Last title passed to the listener. It starts null, so the first tap on any row reports,
     * including row 0, which already shows as checked.
     */
    private String selectedTitle;
    /**
     * Starts at 0, so the first category shows checked and bold before any tap.
     */
    private int selectedIndex;

    public LyGuideRightAdapter(OnTitleSelectedListener l) {
        titleListener = l;
    }

    /**
     * Copies the root's direct children and drops the previous rows; the root's file list must not
     * be null.
     */
    public void setItems(LyGuideItem listItem) {
        items.clear();
        for (LyGuideItem file : listItem.getFileList()) {
            items.add(file);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // every row is a group title
        return 9982;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);
        if (itemViewType == 9982) {
            LyGuideItem item = items.get(position);
            CheckViewHolder titleChkVH = (CheckViewHolder) holder;
            titleChkVH.checkBox.setText(item.getTitle());
            titleChkVH.checkBox.setChecked(selectedIndex == position);
            titleChkVH.checkBox.setTypeface(selectedIndex == position
                    ? Typeface.defaultFromStyle(Typeface.BOLD) : Typeface.defaultFromStyle(Typeface.NORMAL));
        }
        // The position tag is read back in onClick.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            // Any failure during the click, such as a null title reaching equals, is caught and
            // logged.
            int index = (int) v.getTag();
            LyGuideItem guideNode = items.get(index);
            selectedIndex = index;
            notifyDataSetChanged();
            String title = guideNode.getTitle();
            // Only a change of title is reported; for example, tapping row 2 twice calls the
            // listener once.
            if (titleListener != null && !title.equals(selectedTitle)) {
                selectedTitle = title;
                titleListener.onTitleSelected(title);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder itemViewHolder = null;
        switch (viewType) {
            case 9982:
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ly_guide_title_item, parent, false);
                itemViewHolder = new CheckViewHolder(itemView);
                break;
        }
        return itemViewHolder;
    }

    public interface OnTitleSelectedListener {
        void onTitleSelected(String title);
    }

    private class CheckViewHolder extends RecyclerView.ViewHolder {

        private CheckBox checkBox;

        public CheckViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.tv_file_name);
        }
    }
}
