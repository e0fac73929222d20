/*
 * Shows the child entries of one CityInfo as CheckBox cells and reports the code of a tapped entry
 * to an OnCityClickListener. Each bound box carries its position as its tag and this adapter as
 * its click listener. A click rebinds the whole list before the callback runs.
 */
package com.dramenix.dragonmap.ui.home.city;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;
import androidx.room.R;

import com.dramenix.dragonmap.model.city.CityInfo;

import java.util.List;

public class CityItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private CityItemAdapter.OnCityClickListener listener;


    private class CityViewHolder extends RecyclerView.ViewHolder {

        private CheckBox checkBox;

        public CityViewHolder(View view) {
            super(view);
            checkBox = view.findViewById(R.id.title);
        }
    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CityViewHolder vh = (CityViewHolder) holder;
        vh.checkBox.setText(cities.get(position).getName());
        vh.checkBox.setTag(position);
        vh.checkBox.setOnClickListener(this);

        // Checked state is not stored, so every bind shows the box unchecked, including the rebind
        // that a click triggers.
        vh.checkBox.setChecked(false);
    }

    @Override
    public void onClick(View v) {

        notifyDataSetChanged();

        int pos = (int) v.getTag();
        // The tag holds the position from the last bind, and the callback receives that child's
        // code, not its name.
        listener.onCityClick(cities.get(pos).getCode());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new CityItemAdapter.CityViewHolder(
                LayoutInflater.from(viewGroup.getContext()).inflate(2131492994, viewGroup, false));
    }

    public interface OnCityClickListener {
        void onCityClick(String code);
    }

    private List<CityInfo> cities;

    public CityItemAdapter(CityInfo cityInfo, OnCityClickListener listener) {
        this.cities = cityInfo.getChildren();
        this.listener = listener;
    }
}
