/*
 * Shows the children of one CityInfo as a list of checkboxes and reports the code of a tapped
 * child to an OnCityClickListener. Each bind stores the row's position as the checkbox tag and
 * makes the adapter the click handler, so onClick can map the tapped view back to its CityInfo.
 */
package com.dramenix.dragonmap.ui.discover.city;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.city.CityInfo;

import java.util.List;

public class CityItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
   private List<CityInfo> cities;
   private OnCityClickListener listener;

   public CityItemAdapter(CityInfo city, OnCityClickListener listener) {
      // Keeps the list returned by getChildren directly; getItemCount calls size() on it.
      this.cities = city.getChildren();
      this.listener = listener;
   }

   @Override
   public int getItemCount() {
      return cities.size();
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      CityViewHolder viewHolder = (CityViewHolder) holder;
      CityInfo city = cities.get(position);
      viewHolder.checkBox.setText(city.getName());
      viewHolder.checkBox.setTag(Integer.valueOf(position));
      viewHolder.checkBox.setOnClickListener(this);
      // Each bind resets the box to unchecked, so no tick stays after a row is rebound.
      viewHolder.checkBox.setChecked(false);
   }

   @Override
   public void onClick(View v) {
      // Rebinding all rows here resets the tapped box to unchecked; the listener then runs with
      // the chosen code.
      notifyDataSetChanged();
      // The tag is the position stored at bind time; for example, the third cell carries 2 and
      // maps to cities.get(2).
      Integer position = (Integer)v.getTag();
      CityInfo city = cities.get(position);
      listener.onCitySelected(city.getCode());
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int view) {
      View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_city, parent, false);
      RecyclerView.ViewHolder holder = new CityViewHolder(v);
      return holder;
   }

   private class CityViewHolder extends RecyclerView.ViewHolder {
      private CheckBox checkBox;

      public CityViewHolder(View v) {
         super(v);
         checkBox = v.findViewById(R.id.check_city);
      }
   }


   public interface OnCityClickListener {
      void onCitySelected(String code);
   }
}
