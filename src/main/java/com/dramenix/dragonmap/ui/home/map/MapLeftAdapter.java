/*
 * Builds the left column of the map browser as one flat mixed list: an Integer marker for the
 * search bar at position 0, String entries as section headers, and OnlineMap entries as map rows.
 * populateFromData lays out an optional recent section of up to six maps, newest first, followed
 * by one section per category. setSearchResults keeps only the search bar and places the results
 * after it. Search text goes to Callback.onSearch on every change and on the keyboard search
 * action, and tapping a row opens that map through CommonActivity.openMap. Neither fill method
 * calls a notify method, so the list on screen changes only after the caller refreshes the
 * adapter.
 */
package com.dramenix.dragonmap.ui.home.map;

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

import androidx.recyclerview.widget.RecyclerView;
import androidx.room.R;

import com.bumptech.glide.Glide;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.utils.ViewUtils;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.model.online.OnlineMap;
import com.dramenix.dragonmap.model.online.OnlineMapData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map list adapter for the left column.
 */

public class MapLeftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_MAP = 9980;
    private static final int VIEW_TYPE_HEADER = 9981;
    private static final int VIEW_TYPE_SEARCH_BAR = 9982;

    public interface Callback {
        void onSearch(String query);
        void onSearchCleared();
    }

    /**
     * Raw mixed list; getItemViewType classifies each element by its runtime type, and
     * indexOfTitle searches only its String entries.
     */
    private List items = new ArrayList<>();
    private Callback listener;

    public MapLeftAdapter(Callback listener) {
        this.listener = listener;
    }

    private class MapItemViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public ImageView thumbnailImage;

        public MapItemViewHolder(View v) {
            super(v);
            titleText = v.findViewById(R.id.title);
            thumbnailImage = v.findViewById(com.minovex.bi.R.id.image);

            // The map is read from the tag set in onBindViewHolder, so a recycled row opens the
            // map it currently shows; if no Activity can be found from the view, the tap is
            // ignored.
            v.setOnClickListener(v1 -> {
                Activity activity = ViewUtils.getActivity(v1);
                if (activity == null) {
                    return;
                }
                CommonActivity.openMap(activity, ((OnlineMap) v1.getTag()).getId());
            });
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText = itemView.findViewById(R.id.title);
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class SearchViewHolder extends RecyclerView.ViewHolder {
        private EditText searchEdit;
        private ImageView clearButton;

        public SearchViewHolder(View itemView) {
            super(itemView);
            searchEdit = itemView.findViewById(com.dramenix.dragonmap.R.id.edt_search);
            clearButton = itemView.findViewById(com.dramenix.dragonmap.R.id.iv_edit_clear);

            // itemView is passed so that keyboard hiding looks up the Activity from the search
            // row's root view.
            searchEdit.setOnEditorActionListener((v, actionId, event) -> onEditorAction(itemView, v, actionId, event));

            searchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() == 0) {
                        // INVISIBLE rather than GONE keeps the clear button's space, so the field
                        // does not change width as text appears.
                        clearButton.setVisibility(View.INVISIBLE);
                    } else {
                        clearButton.setVisibility(View.VISIBLE);
                    }

                    // Every change, including deleting down to an empty field, sends the current
                    // text to onSearch.
                    notifyListenerOfSearch(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            clearButton.setOnClickListener(v -> onClearClicked(v));
        }

        private boolean onEditorAction(View v, TextView textView, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                ViewUtils.hideKeyboard(ViewUtils.getActivity(v));
                notifyListenerOfSearch(searchEdit.getText().toString());
                return true;
            }
            return false;
        }

        private void onClearClicked(View v) {
            // setText("") fires the TextWatcher, so onSearch("") is called before onSearchCleared.
            searchEdit.setText("");
            if (listener != null) {
                listener.onSearchCleared();
            }
        }
    }

    private void notifyListenerOfSearch(String query) {
        if (listener != null) {
            listener.onSearch(query);
        }
    }

    /**
     * Scans only the String header entries and returns the position of the first exact match. It
     * returns 0, the search bar's position, when the title is null, the list is empty or nothing
     * matches, so the result is never negative.
     */
    public int indexOfTitle(String targetTitle) {
        if (targetTitle != null && items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                Object obj = items.get(i);
                if (obj instanceof String) {
                    String title = (String) obj;
                    if (targetTitle.equals(title)) {
                        return i;
                    }
                }
            }
        }
        return 0;
    }

    public void populateFromData(OnlineMapData server) {
        items.clear();
        // The search bar marker always goes first, so it is position 0 in both fill methods.
        items.add(VIEW_TYPE_SEARCH_BAR);

        if (server.getLastWatchList() != null && server.getLastWatchList().size() > 0) {
            items.add("最近使用");  // a special title/header for the last opened category

            // sort last open from latest to oldest
            Collections.sort(server.getLastWatchList(), (m1, m2) ->
                    Long.compare(m2.getLocalWatchTime(), m1.getLocalWatchTime()));

            // Takes at most the first six after sorting. setOrderInGroup is applied to what copy()
            // returns rather than to the list entry itself, whereas the category loop below sets
            // it on its entries directly.
            for (int i = 0; i < server.getLastWatchList().size() && i < 6; i++) {
                OnlineMap map = server.getLastWatchList().get(i).copy();
                map.setOrderInGroup(i);
                items.add(map);
            }
        }

        // Each category adds its title as a header and then its children, with order numbers
        // counting from 0 inside that category.
        for (OnlineMap category : server.getFileList()) {
            items.add(category.getTitle());  // category name or group title
            for (int i = 0; i < category.getFileList().size(); i++) {
                OnlineMap map = category.getFileList().get(i);
                map.setOrderInGroup(i);
                items.add(map);
            }
        }
    }

    /**
     * Search results get no headers; an empty result list leaves only the search bar.
     */
    public void setSearchResults(List<OnlineMap> results) {
        items.clear();
        items.add(VIEW_TYPE_SEARCH_BAR);
        items.addAll(results);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object obj = items.get(position);

        // The Integer marker means the search bar, and every other non-map element, which is a
        // String title, becomes a header.
        if (obj instanceof OnlineMap) {
            return VIEW_TYPE_MAP;
        } else if (obj instanceof Integer) {
            return VIEW_TYPE_SEARCH_BAR;
        } else {
            return VIEW_TYPE_HEADER;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case VIEW_TYPE_MAP:
                OnlineMap m = (OnlineMap) items.get(position);
                MapItemViewHolder vh = (MapItemViewHolder) viewHolder;
                vh.titleText.setText(m.getTitle());
                vh.itemView.setTag(m);

                // Maps without a thumbnail fall back to a fixed drawable; both cases use the same
                // placeholder while loading.
                if (m.isHaveThumbnail()) {
                    Glide.with(App.getInstance()).load(m.getThumbnail())
                            .Q(2131230941).into(vh.thumbnailImage);
                } else {
                    Glide.with(App.getInstance()).load(2131230972)
                            .Q(2131230941).into(vh.thumbnailImage);
                }

                break;
            case VIEW_TYPE_HEADER:
                String title = (String) items.get(position);
                HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
                holder.titleText.setText(title);
                break;
            // The search bar row has no per-position data to bind; its listeners are set up once
            // in its holder's constructor.
            default:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v;
        switch (viewType) {
            case VIEW_TYPE_MAP:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(2131492990, viewGroup, false);
                return new MapItemViewHolder(v);
            case VIEW_TYPE_HEADER:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(2131492989, viewGroup, false);
                return new HeaderViewHolder(v);
            case VIEW_TYPE_SEARCH_BAR:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(2131492992, viewGroup, false);
                return new SearchViewHolder(v);
            default:
                return null;
        }
    }
}
