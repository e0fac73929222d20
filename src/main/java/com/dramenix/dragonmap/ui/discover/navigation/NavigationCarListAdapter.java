/*
 * Shows a list of cars as single-choice buttons and tracks which one is selected. Tapping a row
 * stores the row's tagged position as the selection and redraws all rows, so the chosen row gets
 * background_our_button and every other row gets the pressed variant. Callers read the choice
 * through getSelectedCar or getSelectedPosition.
 */
package com.dramenix.dragonmap.ui.discover.navigation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.nav.NavCarInfo;

import java.util.ArrayList;
import java.util.List;

public class NavigationCarListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener {

    /**
     * Starts empty and is replaced, not copied, by setCars.
     */
    private List<NavCarInfo> cars;
    /**
     * Index into cars. It starts at 0 and is kept across setCars calls, unless the new list is too
     * short, in which case it goes back to 0.
     */
    private int selectedPosition;

    public NavigationCarListAdapter() {
        cars = new ArrayList<>();
    }

    /**
     * Returns null only for an empty list. Otherwise selectedPosition is in range, because setCars
     * resets it when the new list is too short.
     */
    public NavCarInfo getSelectedCar() {
        if (cars.size() == 0) {
            return null;
        }
        return cars.get(selectedPosition);
    }

    public void setCars(List<NavCarInfo> cars) {
        this.cars = cars;
        // For example, with position 4 selected, a new list of 3 cars moves the selection back to
        // 0, while a list of 5 or more keeps it at 4.
        if (selectedPosition >= cars.size()) {
            selectedPosition = 0;
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        NavCarInfo carInfo = cars.get(position);
        NavigationCarListAdapter.CarViewHolder carViewHolder = (NavigationCarListAdapter.CarViewHolder) viewHolder;
        carViewHolder.carNumberText.setText(carInfo.getCarNumber());
        carViewHolder.carTypeText.setText(carInfo.getCarTypeFormat());
        carViewHolder.itemView.setBackgroundResource(selectedPosition == position ? R.drawable.background_our_button :
                R.drawable.background_our_button_pressed);
        // The position is stored as the row's tag so onClick knows which row was tapped. It is set
        // again on every bind because row views are reused.
        carViewHolder.itemView.setTag(position);
        carViewHolder.itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        selectedPosition = ((int) view.getTag());
        notifyDataSetChanged();
    }

    /**
     * Returns the live list that the adapter is showing.
     */
    public List getCars() {
        return cars;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getItemCount() {
        return cars.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_carlist_item, viewGroup, false);
        return new NavigationCarListAdapter.CarViewHolder(view);
    }

    private class CarViewHolder extends RecyclerView.ViewHolder {

        private TextView carNumberText;
        private TextView carTypeText;

        public CarViewHolder(@NonNull View itemView) {
            super(itemView);
            // The car number and car type reuse the time_distance and description ids of the row
            // layout.
            carNumberText = itemView.findViewById(R.id.time_distance);
            carTypeText = itemView.findViewById(R.id.description);
        }

    }

}
