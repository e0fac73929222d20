/*
 * Builds the right-hand group selector: checkable rows holding the 推荐下载 title followed by each
 * city that has child cities. Every row uses view type 9982. A tap marks its row as selected,
 * rebinds all rows so only that one is checked and bold, and passes the row's name to
 * OnCitySelectedListener, skipping a name equal to the one passed last.
 */
package com.dramenix.dragonmap.ui.home.offline;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dramenix.dragonmap.model.online.BdOfflineMapInfo;
import com.dramenix.dragonmap.R;

import java.util.ArrayList;
import java.util.List;

public class OfflineRightAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private List items = new ArrayList();
    private OnCitySelectedListener listener;
    /**
     * Index of the highlighted row; it starts at 0, so the first row is checked before any tap.
     */
    private int selectedPosition;
    /**
     * Name passed to the listener last, used to drop a repeated selection.
     */
    private String selectedCity;

    public OfflineRightAdapter(OnCitySelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return 9982;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);

        if (type == 9982) {
            // Strings are shown as they are and cities by cityName, the same names that onClick
            // passes to selectCity.
            String title = items.get(position) instanceof String ? items.get(position).toString()
                    : ((BdOfflineMapInfo)items.get(position)).cityName;
            CheckViewHolder viewHolder = (CheckViewHolder) holder;
            viewHolder.checkBox.setText(title);
            viewHolder.checkBox.setChecked(selectedPosition == position);
            viewHolder.checkBox.setTypeface(selectedPosition == position ?
                    Typeface.defaultFromStyle(Typeface.BOLD) : Typeface.defaultFromStyle(Typeface.NORMAL));
        }
        // The tag carries the position that onClick reads back, and it is reset on every bind so
        // recycled views point at their current row.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 9982) {
            return new CheckViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(2131493104, parent, false));
        }
        return null;
    }

    /**
     * 选择某个城市
     */
    private void selectCity(int position, String city) {
        // Without a listener nothing is recorded, so selectedCity keeps its old value.
        if (listener != null) {
            if (city.equals(selectedCity)) {
                return;
            }
            selectedCity = city;
            listener.onCitySelected(city);
        }
    }

    public interface OnCitySelectedListener {
        void onCitySelected(String city);
    }

    @Override
    public void onClick(View v) {
        try {
            // Any exception here, such as a missing tag, is caught and printed; if it is thrown
            // before the assignment the selection stays as it was.
            int position = (int) v.getTag();
            Object item = items.get(position);
            selectedPosition = position;
            notifyDataSetChanged();
            if (item instanceof String) {
                selectCity(position, item.toString());
            } else {
                selectCity(position, ((BdOfflineMapInfo) item).cityName);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void setData(List<BdOfflineMapInfo> list) {
        items.clear();
        items.add("推荐下载");
        // 消除其中的单一城市

        for (BdOfflineMapInfo info : list) {
            // Only cities with children become rows, so each name matches a title inserted by
            // OfflineLeftAdapter.refreshData and can be looked up with findGroupIndex.
            if (info.childCities != null && info.childCities.size() > 0) {
                items.add(info);
            }
        }
    }

    private class CheckViewHolder extends RecyclerView.ViewHolder {

        private CheckBox checkBox;

        public CheckViewHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.title);
        }
    }
}
