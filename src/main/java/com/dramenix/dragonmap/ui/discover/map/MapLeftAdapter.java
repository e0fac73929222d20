/*
 * Builds the left-hand list of the map browser: a search box first, an optional "recently used"
 * group, then each group of maps after its title header. The items list holds the Integer 9982 for
 * the search box, Strings for headers and OnlineMap entries for map cards, and getItemViewType
 * turns those classes into 9982, 9981 and 9980. Typing, the keyboard search action and the clear
 * button report through SearchListener. Tapping a map card opens its detail page through
 * CommonActivity. indexOfTitle gives a caller the position of a group header.
 */
package com.dramenix.dragonmap.ui.discover.map;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.support.AppUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.model.online.OnlineMap;
import com.dramenix.dragonmap.model.online.OnlineMapData;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MapLeftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Raw list mixing the Integer search marker, String headers and OnlineMap cards.
     */
    private List items = new ArrayList<>();
    private SearchListener listener;

    public MapLeftAdapter(SearchListener listener) {
        this.listener = listener;
    }

    private void notifySearch(String query) {
        if (listener != null) {
            listener.onSearch(query);
        }
    }

    /**
     * Orders newest watch time first: with a at 100 and b at 200, compare(200, 100) is positive,
     * so b comes before a.
     */
    private static int compareByWatchTime(OnlineMap a, OnlineMap b) {
        return Long.compare(b.getLocalWatchTime(), a.getLocalWatchTime());
    }

    /**
     * Returns the first String header equal to title; null, an unknown title or an empty list all
     * give 0, the search row.
     */
    public int indexOfTitle(String title) {
        if (title != null && items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                Object map = items.get(i);
                if (map instanceof String && title.equals(map)) {
                    return i;
                }
            }
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof OnlineMap) {
            return 9980;
        } else if (items.get(position) instanceof Integer) {
            return 9982;
        } else {
            return 9981;
        }
    }

    /**
     * Rebuilds the list but notifies no observers itself.
     */
    public void setData(OnlineMapData data) {
        items.clear();
        // leading search box item
        items.add(9982);
        // Sorting happens in place, so the data's own last-watch list is reordered too.
        if (data.getLastWatchList() != null && data.getLastWatchList().size() > 0) {
            try {
                Collections.sort(data.getLastWatchList(), (first, second) -> {
                    return compareByWatchTime(first, second);
                });
                items.add("最近使用");
                for (int i = 0; i < data.getLastWatchList().size(); i++) {
                    // Only the first six entries (i from 0 to 5) are added; each is replaced by
                    // the result of copy() before its order in the group is set.
                    if (i < 6) {
                        OnlineMap map = data.getLastWatchList().get(i);
                        map = map.copy();
                        map.setOrderInGroup(i);
                        items.add(map);
                    }
                }
            } catch (Exception e) {
                // Any failure while building the recent group is reported to the crash reporter
                // and the list is reset to just the search row, so the groups below are still
                // added.
                CrashReport.postCatchedException(e);
                items.clear();
                items.add(9982);
                e.printStackTrace();
            }
        }
        // Each group adds its title header, then its children numbered from 0 within the group;
        // every group's file list must be non-null here.
        for (OnlineMap map : data.getFileList()) {
            items.add(map.getTitle());
            for (int i = 0; i < map.getFileList().size(); i++) {
                OnlineMap m = map.getFileList().get(i);
                m.setOrderInGroup(i);
                items.add(m);
            }
        }
    }

    /**
     * Replaces the content with the search row and the given maps, with no headers.
     */
    public void setMapList(List<OnlineMap> favoriteMaps) {
        items.clear();
        items.add(9982);
        items.addAll(favoriteMaps);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 9980) {
            OnlineMap map = (OnlineMap) items.get(position);
            MapViewHolder viewHolder = (MapViewHolder) holder;
            viewHolder.title.setText(map.getTitle());
            // openMap reads the bound map back from this tag.
            viewHolder.itemView.setTag(map);
            // Maps without a thumbnail show the folder drawable.
            if (map.isHaveThumbnail()) {
                ((RequestBuilder) Glide.with(App.getInstance()).load(map.getThumbnail()).error(R.drawable.ic_gallery_failure)).into(viewHolder.thumbnail);
            } else {
                ((RequestBuilder) Glide.with(App.getInstance()).load(R.drawable.ic_map_dir).error(R.drawable.ic_gallery_failure)).into(viewHolder.thumbnail);
            }
        } else if (viewType == 9981) {
            String title = (String) items.get(position);
            TitleViewHolder viewHolder = (TitleViewHolder) holder;
            viewHolder.titleView.setText(title);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        View itemView;
        RecyclerView.ViewHolder viewHolder = null;
        // Any other type leaves viewHolder null.
        switch (type) {
            case 9982:
                itemView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.card_item_keep_search, viewGroup, false);
                viewHolder = new SearchViewHolder(itemView);
                break;
            case 9980:
                itemView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.card_item_map, viewGroup, false);
                viewHolder = new MapViewHolder(itemView);
                break;
            case 9981:
                itemView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.card_item_group, viewGroup, false);
                viewHolder = new TitleViewHolder(itemView);
                break;
        }
        return viewHolder;
    }

    private class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
        }
    }

    public interface SearchListener {
        void onSearch(String query);

        void onClear();
    }

    private class MapViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView thumbnail;

        public MapViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            // The listener is set once per holder; the current map comes from the tag set on each
            // bind.
            itemView.setOnClickListener((View v) -> openMap(v));
        }

        private void openMap(View view) {
            // No activity can be found from the view, so the tap is ignored.
            Activity activity = AppUtils.getActivityFromView(view);
            if (activity == null) {
                return;
            }
            OnlineMap map = (OnlineMap) view.getTag();
            CommonActivity.openOnlineMapDetails(activity, map.getId());
        }
    }

    private class SearchViewHolder extends RecyclerView.ViewHolder {

        private EditText searchInput;
        private ImageView clearButton;

        public SearchViewHolder(View itemView) {
            super(itemView);
            searchInput = itemView.findViewById(R.id.searchInput);
            clearButton = itemView.findViewById(R.id.clearButton);
            searchInput.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> onSearchAction(itemView, v, actionId, event));
            searchInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The clear button is hidden while the box is empty; every change, including
                    // clearing, reaches notifySearch, so a clear click sends onSearch("") before
                    // onClear.
                    if (s.length() == 0) {
                        clearButton.setVisibility(View.INVISIBLE);
                    } else {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                    notifySearch(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            clearButton.setOnClickListener((View v) -> onClearClicked(v));
        }

        private boolean onSearchAction(View view, TextView textView, int actionId, KeyEvent keyEvent) {
            // Only the search action is consumed; it hides the keyboard and searches the current
            // text.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                AppUtils.hideKeyboard(AppUtils.getActivityFromView(view));
                notifySearch(searchInput.getText().toString());
                return true;
            }
            return false;
        }

        private void onClearClicked(View view) {
            searchInput.setText("");
            if (listener != null) {
                listener.onClear();
            }
        }
    }
}
