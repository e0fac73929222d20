/*
 * Shows a fixed list of step descriptions for the bus details dialog, one TextView row each. The
 * list given to the constructor is kept as is, and its size is the item count. Rows keep any
 * styled spans in the text, and LinkMovementMethod makes links in them tappable.
 */
package com.dramenix.dragonmap.ui.discover.navigation;

import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dramenix.dragonmap.R;

import java.util.List;

public class NavigationBusDetailsAdapter extends RecyclerView.Adapter {

    private List<CharSequence> details;

    public NavigationBusDetailsAdapter(List<CharSequence> details) {
        this.details = details;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        DetailViewHolder holder = (DetailViewHolder) viewHolder;
        holder.textView.setText(details.get(position));
    }

    @Override
    public int getItemCount() {
        return details.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_busdetail_item, viewGroup, false);
        return new DetailViewHolder(view);
    }

    /**
     * Looks up the text view once for each inflated row, so binding only sets the text.
     */
    private class DetailViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;

        public DetailViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }

    }

}
