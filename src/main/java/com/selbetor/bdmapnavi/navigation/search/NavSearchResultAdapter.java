/*
 * Shows place suggestions in a list and turns a tap into an EventBus event. updateResults replaces
 * the list and keeps only suggestions that have a coordinate. It also stores the keyword that
 * onBindViewHolder highlights in each title. Each row shows a non-blank tag, the address, the
 * distance from the constructor's location, and a direction label chosen by fromStart. Binding
 * stores the row position as a view tag, and onClick reads it back to post a SearchResultEvent
 * with fromStart and the chosen suggestion.
 */
package com.selbetor.bdmapnavi.navigation.search;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.model.CoordUtil;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.platform.comapi.basestruct.Point;
import com.dramenix.dragonmap.R;
import com.selbetor.bdmapnavi.navigation.event.SearchResultEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NavSearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * getSuggestions returns this list itself, so callers that change it must call
     * notifyDataSetChanged themselves.
     */
    private List<SuggestionResult.SuggestionInfo> suggestions = new ArrayList();
    private String keyword;
    private LatLng location;
    private boolean fromStart;

    public NavSearchResultAdapter(LatLng location, boolean isFrom) {
        this.location = location;
        this.fromStart = isFrom;
    }

    /**
     * Picks an icon only by an exact match on the tag text. A null tag or any other text falls
     * through to the default icon.
     */
    private int getIconResource(String tag) {
        if ("城市".equals(tag)) {
            return R.drawable.ic_tag_city;
        } else if ("地铁站".equals(tag)) {
            return R.drawable.ic_tag_subway;
        } else {
            return R.drawable.ic_tag_default;
        }
    }

    public void clear() {
        suggestions.clear();
        notifyDataSetChanged();
    }

    /**
     * Converts both coordinates to projected points with CoordUtil and measures between them. It
     * returns -1 when either input is null or either conversion yields null.
     */
    public double distanceBetween(LatLng ll1, LatLng ll2) {
        double distance = -1.0D;
        if (ll1 == null || ll2 == null) {
            return distance;
        }
        Point point1 = CoordUtil.ll2point(ll1);
        Point point2 = CoordUtil.ll2point(ll2);
        return point1 != null && point2 != null ? CoordUtil.getDistance(point1, point2) : distance;
    }

    public List<SuggestionResult.SuggestionInfo> getSuggestions() {
        return suggestions;
    }

    /**
     * Treats the distance as meters. For example, 850.7 becomes "850" with the meter string, and
     * 2345 becomes "2.3" with the kilometer string. A null location throws inside the try, so the
     * method returns null and the row hides its distance.
     */
    public String formatDistance(Context context, LatLng latLng) {
        String result = null;
        try {
            double dis = distanceBetween(new LatLng(location.latitude, location.longitude), latLng);
            if (dis < 1000D) {
                result = context.getString(R.string.distance_m, (int) dis);
            } else {
                result = context.getString(R.string.distance_km, String.format("%.1f", dis / 1000D));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int getItemCount() {
        return this.suggestions.size();
    }

    public void updateResults(String searchKeyword, List<SuggestionResult.SuggestionInfo> results) {
        // Builds a new list rather than clearing the old one, so a list handed out earlier by
        // getSuggestions no longer tracks the adapter. A null results argument throws here.
        this.suggestions = new ArrayList();
        this.keyword = searchKeyword;
        Iterator iterator = results.iterator();

        while (iterator.hasNext()) {
            SuggestionResult.SuggestionInfo info = (SuggestionResult.SuggestionInfo) iterator.next();
            if (info.getPt() != null) {
                this.suggestions.add(info);
            }
        }
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ResultViewHolder resultViewHolder = (ResultViewHolder) holder;
        SuggestionResult.SuggestionInfo suggestion = this.suggestions.get(position);
        int matchIndex = -1;
        try {
            // A null keyword or key throws here. The catch leaves matchIndex at -1, so the title
            // is shown without highlighting.
            matchIndex = suggestion.key.indexOf(keyword);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(keyword) || matchIndex < 0) {
            resultViewHolder.titleView.setText(suggestion.key);
        } else if (matchIndex >= 0) {
            SpannableString spannableString = new SpannableString(suggestion.key);
            // Colors exactly the first occurrence. For example, key "Central Station" with keyword
            // "Station" gives index 8 and colors characters 8 to 15.
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#0000FF")), matchIndex, matchIndex + keyword.length(), 33);
            resultViewHolder.titleView.setText(spannableString);
        }
        // A tag made only of spaces counts as empty and hides the tag view.
        if (!TextUtils.isEmpty(suggestion.tag) && suggestion.tag.trim().length() != 0) {
            resultViewHolder.tagView.setText(suggestion.tag.trim());
            resultViewHolder.tagView.setVisibility(View.VISIBLE);
        } else {
            resultViewHolder.tagView.setVisibility(View.GONE);
        }
        resultViewHolder.addressView.setVisibility(TextUtils.isEmpty(suggestion.address) ? View.GONE : View.VISIBLE);
        resultViewHolder.addressView.setText(suggestion.address);
        resultViewHolder.directionView.setText(this.fromStart ? "从这走" : "到这去");
        // The position is stored on both the row and the direction container, so a tap on either
        // resolves to the same suggestion in onClick.
        resultViewHolder.itemView.setTag(position);
        resultViewHolder.itemView.setOnClickListener(this);
        resultViewHolder.containerView.setOnClickListener(this);
        resultViewHolder.containerView.setTag(position);
        String distance = this.formatDistance(resultViewHolder.itemView.getContext(), suggestion.pt);
        resultViewHolder.distanceView.setVisibility(TextUtils.isEmpty(distance) ? View.GONE : View.VISIBLE);
        resultViewHolder.distanceView.setText(distance == null ? null : distance.trim());
        int icon = this.getIconResource(suggestion.getTag());
        resultViewHolder.iconView.setImageResource(icon);
    }

    @Override
    public void onClick(View v) {
        Integer tag = null;
        try {
            tag = (Integer) v.getTag();
            // A missing tag or a position beyond the current list throws inside the try, so
            // nothing is posted.
            SuggestionResult.SuggestionInfo clickItem = this.suggestions.get(tag);
            EventBus.getDefault().post(new SearchResultEvent(this.fromStart, clickItem));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ResultViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nav_search_result, parent, false));
    }

    /**
     * Looks up the row's child views once, when the holder is created, so binding does not search
     * the layout again.
     */
    private class ResultViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView tagView;
        private TextView addressView;
        private ImageView iconView;
        private TextView distanceView;
        private LinearLayout containerView;
        private TextView directionView;

        public ResultViewHolder(View view) {
            super(view);
            this.titleView = view.findViewById(R.id.tv_name);
            this.tagView = view.findViewById(R.id.tv_tag);
            this.addressView = view.findViewById(R.id.tv_address);
            this.iconView = view.findViewById(R.id.iv_icon);
            this.distanceView = view.findViewById(R.id.tv_distance);
            this.containerView = view.findViewById(R.id.ll_direction);
            this.directionView = view.findViewById(R.id.tv_direction);
        }
    }

}
