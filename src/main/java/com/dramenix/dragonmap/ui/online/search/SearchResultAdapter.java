/*
 * Turns a list of location suggestions into rows with a highlighted title, optional tag, address
 * and distance, and a category icon. updateSuggestions (directly or through setData) keeps only
 * suggestions with coordinates and refreshes the list. Binding stores each row's position as its
 * view tag, so onClick can look the suggestion up again. A tap first reaches the optional
 * OnItemClickListener and then an EventBus event whose type depends on the value passed to the
 * constructor.
 */
package com.dramenix.dragonmap.ui.online.search;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.search.sug.SuggestionResult.SuggestionInfo;
import com.dramenix.dragonmap.R;
import app.core.LocationHelper;
import app.event.SearchLocationItem;
import app.event.SearchLocationResult;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Lists location suggestions. This adapter is itself the click listener for every row and posts
 * the tapped one's place: a SearchLocationResult for the street panorama (from 2), else a
 * SearchLocationItem.
 */
public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener{

    /**
     * getItems and getSuggestions return this live list; clear empties it in place, while
     * updateSuggestions replaces it with a new one.
     */
    private List<SuggestionInfo> suggestions;
    
    private String keyword;

    /**
     * Left at 0 by the no-argument constructor; only 2 changes which event onClick posts.
     */
    private int from;
    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(SuggestionInfo info);
    }

    public SearchResultAdapter() {

        suggestions = new ArrayList<>();
    }

    public SearchResultAdapter(int from) {
        this();
        this.from = from;
    }

    public List<SuggestionInfo> getItems() {
        return suggestions;
    }

    public void clear() {
        suggestions.clear();
        notifyDataSetChanged();
    }

    /**
     * The listener is stored before the rows refresh, so taps on the rebuilt rows reach the new
     * listener.
     */
    public void setData(String keyword, List<SuggestionInfo> searchResult, OnItemClickListener listener) {
        itemClickListener = listener;
        updateSuggestions(keyword, searchResult);
    }

    public List<SuggestionInfo> getSuggestions() {
        return suggestions;
    }

    public void updateSuggestions(String keyword, List<SuggestionInfo> searchResult) {
        
        // A new list is built, so a list returned earlier by getItems is no longer the one the
        // adapter shows.
        suggestions = new ArrayList<>();

        this.keyword = keyword;

        // only keep suggestions that have a location
        for (SuggestionInfo info : searchResult) {
            // Rows rely on pt being non-null, both for the distance in onBindViewHolder and for
            // the event in onClick. For example, five suggestions of which two lack a point give
            // an item count of 3.
            if (info.getPt() != null) {
                suggestions.add(info);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return suggestions.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ResultViewHolder viewHolder = (ResultViewHolder) holder;

        SuggestionInfo info = suggestions.get(position);

        int start;
        try {
            // indexOf throws when keyword or key is null; the catch turns that into -1 so the
            // title is shown plain.
            start = info.key.indexOf(keyword);
        } catch (Exception e) {
            e.printStackTrace();
            start = -1;
        }
        // The empty check is needed because indexOf("") returns 0 and would otherwise produce a
        // zero-length span.
        if (TextUtils.isEmpty(keyword) || start < 0) {
            viewHolder.titleView.setText(info.key);
        } else {
            // Only the first, case-sensitive match is colored. For example, key "Central Park"
            // with keyword "Park" gives start 8 and a blue span over characters 8 to 12.
            SpannableString titleSpan = new SpannableString(info.key);

            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.
                    parseColor("#0000FF"));
            titleSpan.setSpan(foregroundColorSpan, start, start + keyword.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            viewHolder.titleView.setText(titleSpan);
        }

        viewHolder.tagView.setText(info.tag);
        // Hidden when the tag is null or empty, so rows without a tag take no space.
        viewHolder.tagView.setVisibility(TextUtils.isEmpty(info.tag) ? View.GONE : View.VISIBLE);

        viewHolder.addressView.setVisibility(TextUtils.isEmpty(info.address)
                ? View.GONE : View.VISIBLE);
        viewHolder.addressView.setText(info.address);

        // onClick reads this position back to find the suggestion.
        viewHolder.itemView.setTag(position);
        viewHolder.itemView.setOnClickListener(this);

        // Distance runs from the location currently held by the LocationHelper singleton to the
        // suggestion's point; the view is hidden when the text comes back empty.
        String distance = LocationHelper.getInstance().getLocation().getDistanceText(info.pt.latitude, info.pt.longitude);
        viewHolder.distanceView.setVisibility(TextUtils.isEmpty(distance) ? View.GONE : View.VISIBLE);
        viewHolder.distanceView.setText(distance);

        String tag = info.getTag();
        // This default icon is kept unless the tag equals one of the two fixed values checked
        // below; a null tag keeps it too.
        int iconId = 2131231013;
        if ("城市".equals(tag)) {
            iconId = 2131231002;
        } else if ("地铁站".equals(tag)) {
            iconId = 2131231004;
        }
        viewHolder.categoryIcon.setImageResource(iconId);
    }

    @Override
    public void onClick(View view) {
        // Unboxes the Integer stored by onBindViewHolder.
        int position = (int) view.getTag();
        SuggestionInfo info = suggestions.get(position);
        // The caller's listener runs before the event is posted; without setData it is null and
        // only the event goes out.
        if (itemClickListener != null) {
            itemClickListener.onItemClick(info);
        }
        // The result event carries null as its third argument.
        EventBus.getDefault().post(from == 2 ? new SearchLocationResult(info.pt.latitude, info.pt.longitude, null)
                : new SearchLocationItem(info.pt.latitude, info.pt.longitude));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ResultViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(2131492987, parent, false));
    }

    private class ResultViewHolder extends RecyclerView.ViewHolder{

        private TextView titleView;
        private TextView tagView;
        private TextView addressView;
        private ImageView categoryIcon;
        private TextView distanceView;

        public ResultViewHolder(View view) {
            super(view);

            titleView = view.findViewById(R.id.tv_title);
            tagView = view.findViewById(R.id.tv_tag);
            addressView = view.findViewById(R.id.tv_adress);
            categoryIcon = view.findViewById(R.id.iv_icon);
            distanceView = view.findViewById(R.id.tv_distance);

        }
    }
}
