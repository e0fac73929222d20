/*
 * Shows a fixed list of ten nearby categories, each a NearbyItem with a numeric code, an icon and
 * a title string resource. Binding stores the item as the row's view tag and attaches the caller's
 * click listener. Long press opens an input dialog whose callback renames that item's title and
 * redraws the list. The tag links a row back to its item for both the click listener and
 * renameItem.
 */
package com.dramenix.dragonmap.ui.home.search;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.search.NearbyItem;

import dialog.InputDialog;

import display.DisplayUtils;

import toast.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchNearbyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnLongClickListener {
    /**
     * Built once in the constructor; row positions follow the insertion order, and renaming
     * changes titles without reordering.
     */
    private List<NearbyItem> items;
    private View.OnClickListener clickListener;

    public SearchNearbyAdapter(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        items = new ArrayList<>();
        // Codes run from 1010 to 1100 in steps of 10, one per category, in display order.
        items.add(new NearbyItem(1010, R.drawable.ic_nearby_hospital, R.string.nearby_hospital));
        items.add(new NearbyItem(1020, R.drawable.ic_nearby_atm, R.string.nearby_atm));
        items.add(new NearbyItem(1030, R.drawable.ic_nearby_tigong, R.string.nearby_tigong));
        items.add(new NearbyItem(1040, R.drawable.ic_nearby_shoushen, R.string.nearby_shoushen));
        items.add(new NearbyItem(1050, R.drawable.ic_nearby_beauty, R.string.nearby_beauty));
        items.add(new NearbyItem(1060, R.drawable.ic_nearby_shouyi, R.string.nearby_shouyi));
        items.add(new NearbyItem(1070, R.drawable.ic_nearby_byj, R.string.nearby_byj));
        items.add(new NearbyItem(1080, R.drawable.ic_nearby_food, R.string.nearby_food));
        items.add(new NearbyItem(1090, R.drawable.ic_nearby_hotel, R.string.nearby_hotel));
        items.add(new NearbyItem(1100, R.drawable.ic_nearby_shopping, R.string.nearby_shopping));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_nearby, parent, false);
        return new NearbyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        NearbyViewHolder viewHolder = (NearbyViewHolder) holder;
        NearbyItem data = items.get(position);
        viewHolder.iconView.setImageResource(data.getImgResId());
        viewHolder.titleView.setText(data.getTitle());
        // The tag is how clickListener and renameItem find the item behind a row.
        viewHolder.itemView.setTag(data);
        viewHolder.itemView.setOnClickListener(clickListener);
        // This adapter itself handles the long press for every row.
        viewHolder.itemView.setOnLongClickListener(this);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public boolean onLongClick(View v) {
        Activity context = DisplayUtils.getActivity(v);
        // The callback captures the long-pressed view, so the rename targets that row's item.
        InputDialog dialog = new InputDialog.Builder(context)
                .title("修改标签")
                .input("请输入新的标签名称",
                        null,
                        false,
                        (inputDialog, sequence) -> renameItem(v, inputDialog, sequence)).inputRange(0, 4, App.h().getResources().getColor(2131099768)).build();

        // A white background with 6 dp rounded corners is set on the dialog window before it is
        // shown.
        GradientDrawable dialogBg = new GradientDrawable();
        dialogBg.setCornerRadius(DisplayUtils.dp2px(context, 6.0F));
        dialogBg.setColor(Color.WHITE);
        dialog.getWindow().setBackgroundDrawable(dialogBg);
        dialog.show();
        // Returning true reports the long press as consumed.
        return true;
    }

    private void renameItem(View view, InputDialog dialog, CharSequence sequence) {
        NearbyItem item = (NearbyItem) view.getTag();
        // The entered text replaces the title on the in-memory item stored in the row tag.
        item.setTitle(sequence.toString());
        // The whole list is refreshed because the item's position isn't known here.
        notifyDataSetChanged();
        ToastUtils.makeText(App.h(), "修改成功", 0).show();
    }

    private class NearbyViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private ImageView iconView;

        public NearbyViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.img_nearby_category);
            titleView = itemView.findViewById(R.id.tv_nearby_category);
        }
    }
}
