/*
 * Drives one RecyclerView that shows one state at a time: an idle screen, a loading row, a
 * no-result row, or a list of search results. The idle screen holds an attractions pager, search
 * history and, for non-VIP users, a native ad. The item list mixes three kinds of entry: an
 * AttractionsData object, Integer markers equal to a view-type constant, and SearchResultItem
 * objects. getItemViewType maps each entry to a type, and onCreateViewHolder and onBindViewHolder
 * dispatch on that type. Each state method clears the list before refilling it and calls
 * notifyDataSetChanged. Tapping a result records the keyword in the history view captured while
 * binding, then posts EventBus location events whose kind depends on the constructor's source.
 */
package com.dramenix.dragonmap.ui.home.search;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import ads.AdManager;
import app.core.LocationHelper;
import app.event.MapMarkerHolder;
import app.event.SearchLocationItem;
import app.event.SearchLocationResult;
import event.MapCollectVisibleEvent;
import app.support.AppUtils;

import com.dramenix.dragonmap.R;
import com.selbetor.bdmapnavi.navigation.view.ScrollableViewPager;
import com.dramenix.dragonmap.model.earth.Attraction;
import com.dramenix.dragonmap.model.earth.AttractionItem;
import com.dramenix.dragonmap.model.earth.AttractionsData;
import com.dramenix.dragonmap.model.online.MapMarker;
import com.dramenix.dragonmap.model.search.SearchResultItem;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.util.base.LoginUtils;
import com.dramenix.dragonmap.util.base.StringUtils;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class KeywordSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener {
    // Item view types; the Integer entries of the item list are these values
    private static final int VIEW_TYPE_ATTRACTIONS = 9910;
    private static final int VIEW_TYPE_HISTORY = 9920;
    private static final int VIEW_TYPE_NATIVE_AD = 9930;
    private static final int VIEW_TYPE_RESULT = 9940;
    private static final int VIEW_TYPE_NO_RESULTS = 9950;
    private static final int VIEW_TYPE_LOADING = 9960;

    /**
     * Used by the nested pager adapter to inflate attraction pages and build their grid layout
     * managers.
     */
    private Context context;
    /**
     * Replaced wholesale by every state method, so positions stored as view tags match the list as
     * last notified.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * Set only when a search produced rows to show; it drives title highlighting and is the text
     * added to history on a tap.
     */
    private String keyword;
    /**
     * Captured from the history holder during binding and null until that row has been bound.
     * While it is null, taps on results add nothing to history.
     */
    private SearchHistoryView historyView;
    private AttractionsData attractionsData;
    /**
     * In onClick the values 2, 4 and 6 select the SearchLocationResult path, and any other value
     * selects the SearchLocationItem path.
     */
    private int source;

    public KeywordSearchAdapter(Context context, int source) {
        this.context = context;
        this.source = source;
    }

    public void setAttractionsData(AttractionsData attractionsData) {
        this.attractionsData = attractionsData;
        // Rebuilds at once, so data arriving while results are on screen replaces them with the
        // idle screen.
        rebuildItems();
    }

    public void showNoResult() {
        this.items.clear();
        this.items.add(VIEW_TYPE_NO_RESULTS);
        notifyDataSetChanged();
    }

    public void showLoading() {
        this.items.clear();
        this.items.add(VIEW_TYPE_LOADING);
        notifyDataSetChanged();
    }

    /**
     * Order is attractions (only once data has been set), then history, then the ad row. VIP
     * status is read on each rebuild: a non-VIP user with data gets 3 rows, a VIP user without
     * data gets 1.
     */
    public void rebuildItems() {
        this.items.clear();
        if (this.attractionsData != null) {
            this.items.add(this.attractionsData);
        }
        this.items.add(VIEW_TYPE_HISTORY);
        if (!UserProxy.getInstance().isVip()) {
            this.items.add(VIEW_TYPE_NATIVE_AD);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Integer entries return their own value, so only the constants that onCreateViewHolder
        // handles may be stored as markers.
        Object item = this.items.get(position);
        if (item instanceof AttractionsData) {
            return VIEW_TYPE_ATTRACTIONS;
        } else if (item instanceof Integer) {
            return (Integer) item;
        } else if (item instanceof SearchResultItem) {
            return VIEW_TYPE_RESULT;
        } else {
            return VIEW_TYPE_ATTRACTIONS;
        }
    }

    /**
     * Copies the results into a new list, so the caller's list is not changed; items must be
     * non-null for addAll. Each marker is inserted at index 0, which puts markers before results
     * in reverse order: markers [A, B] with results [r] give [B, A, r].
     */
    public void setSearchResults(List<SearchResultItem> items, List<MapMarker> mapMarkers, String keyword) {
        List<SearchResultItem> searchResultItemList = new ArrayList<>();
        searchResultItemList.addAll(items);

        if (mapMarkers != null) {
            for (MapMarker mapMarker : mapMarkers) {
                searchResultItemList.add(0, SearchResultItem.createFrom(mapMarker));
            }
        }

        // When both inputs are empty the old keyword is kept and the no-result row replaces
        // whatever was shown.
        if (!searchResultItemList.isEmpty()) {
            this.keyword = keyword;
            this.items.clear();
            this.items.addAll(searchResultItemList);
            notifyDataSetChanged();
        } else {
            showNoResult();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        int itemViewType = getItemViewType(position);
        if (itemViewType == VIEW_TYPE_ATTRACTIONS) {
            ((AttractionPagerHolder) viewHolder).pagerAdapter.setAttractions((AttractionsData) this.items.get(position));
        } else if (itemViewType == VIEW_TYPE_HISTORY) {
            // The history row needs no per-bind data; its view is set up once in the holder
            // constructor, so binding only records it for onClick.
            this.historyView = ((SearchHistoryHolder) viewHolder).historyView;
        } else if (itemViewType == VIEW_TYPE_RESULT) {
            SearchResultHolder searchHolder = (SearchResultHolder) viewHolder;
            SearchResultItem searchResultItem = (SearchResultItem) this.items.get(position);
            // indexOf throws when the title or keyword is null; the catch leaves start at -1, so
            // the plain title is shown.
            int start = -1;
            try {
                start = searchResultItem.getTitle().indexOf(this.keyword);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only the first case-sensitive match is coloured blue. With keyword "park" and title
            // "City park, park road", start is 5 and the span covers 5 to 9, end exclusive. The
            // isEmpty check stops an empty keyword from producing a zero-length span.
            if (!TextUtils.isEmpty(this.keyword) && start >= 0) {
                String title = searchResultItem.getTitle();
                SpannableString spanText = new SpannableString(title);
                spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#0000FF")),
                        start, start + this.keyword.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                searchHolder.titleView.setText(spanText);
            } else {
                searchHolder.titleView.setText(searchResultItem.getTitle());
            }

            // Shows only the last ';'-separated segment, so "Food;Restaurant;Noodles" shows
            // "Noodles". A description made only of ";" splits to nothing, the index throws, and
            // the label stays visible with empty text.
            if (TextUtils.isEmpty(searchResultItem.getTypeDes())) {
                searchHolder.typeView.setVisibility(View.GONE);
            } else {
                String type = "";
                try {
                    String[] arr = searchResultItem.getTypeDes().trim().split(";");
                    type = arr[arr.length - 1];
                } catch (Exception e) {
                    e.printStackTrace();
                }
                searchHolder.typeView.setText(type);
                searchHolder.typeView.setVisibility(View.VISIBLE);
            }
            // Visibility and text are both set on every bind because holders are recycled and may
            // still carry a previous row's state.
            searchHolder.addressView.setVisibility(
                    TextUtils.isEmpty(searchResultItem.getAddress()) ? View.GONE : View.VISIBLE);
            searchHolder.addressView.setText(searchResultItem.getAddress());
            if (searchResultItem.hasCoordinate()) {
                // Computed from the current location on each bind, so the text reflects where the
                // user is when the row is drawn. A null or empty result hides the view.
                String coordinate = LocationHelper.getInstance().getLocation().getDistanceText(
                        searchResultItem.getWgs84Latitude(),
                        searchResultItem.getWgs84Longitude());
                searchHolder.coordinateView.setVisibility(
                        TextUtils.isEmpty(coordinate) ? View.GONE : View.VISIBLE);
                searchHolder.coordinateView.setText(coordinate == null ? "" : coordinate.trim());
            } else {
                searchHolder.coordinateView.setVisibility(View.GONE);
                searchHolder.coordinateView.setText("");
            }
            // The position tag lets the single shared onClick find the tapped item in items.
            viewHolder.itemView.setTag(position);
            viewHolder.itemView.setOnClickListener(this);
            // Entries built from map markers carry a marker and get their own icon, so they stand
            // apart from ordinary results.
            searchHolder.iconView.setImageResource(searchResultItem.getMapMarker() != null ? R.drawable.poi_point_bdjj : R.drawable.poi_point_map);
        }
    }

    /**
     * Any exception is printed and swallowed, for example a tag that does not point at a
     * SearchResultItem.
     */
    @Override
    public void onClick(View view) {
        try {
            int itemIndex = (Integer) view.getTag();
            SearchResultItem item = (SearchResultItem) items.get(itemIndex);
            if (historyView != null) {
                // History is recorded before the suggestion check, so even a suggestion that
                // triggers no navigation is still added.
                historyView.addHistory(keyword);
            }
            // Passes items that are not suggestions, and suggestions only when they carry
            // coordinates.
            if (!item.isSuggestion() || item.hasCoordinate()) {
                // Sources 2, 4 and 6 get the picked location as a SearchLocationResult
                if (item.getMapMarker() != null) {
                    MapMarker mapMarker = item.getMapMarker();
                    double lng = item.getWgs84Longitude();
                    double lat = item.getWgs84Latitude();
                    if (2 == source || 6 == source || 4 == source) {
                        EventBus.getDefault().post(new SearchLocationResult(lat, lng, item));
                    } else {
                        // Other sources get three events in this order: the location, a visibility
                        // event for the marker's category, then the marker itself.
                        EventBus.getDefault().post(new SearchLocationItem(lat, lng));
                        EventBus.getDefault().post(new MapCollectVisibleEvent(mapMarker.getCategory()));
                        EventBus.getDefault().post(new MapMarkerHolder(mapMarker));
                    }
                } else {
                    if (2 == source || 6 == source || 4 == source) {
                        EventBus.getDefault().post(new SearchLocationResult(item.getWgs84Latitude(), item.getWgs84Longitude(), item));
                    } else {
                        // Unlike the marker branch above, this event also carries the item along
                        // with its coordinates.
                        EventBus.getDefault().post(new SearchLocationItem(item.getWgs84Latitude(), item.getWgs84Longitude(), item));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Each constant inflates its own layout. The check order does not matter because the
        // constants are distinct values.
        int viewType = i;
        if (viewType == VIEW_TYPE_ATTRACTIONS) {
            return new AttractionPagerHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.search_item_attractions, viewGroup, false));
        } else if (viewType == VIEW_TYPE_HISTORY) {
            return new SearchHistoryHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.search_item_history, viewGroup, false));
        } else if (viewType == VIEW_TYPE_RESULT) {
            return new SearchResultHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.search_item_result, viewGroup, false));
        } else if (viewType == VIEW_TYPE_NO_RESULTS) {
            return new NoResultHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.search_item_empty, viewGroup, false));
        } else if (viewType == VIEW_TYPE_LOADING) {
            return new LoadingHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.search_item_loading, viewGroup, false));
        } else if (viewType == VIEW_TYPE_NATIVE_AD) {
            return new NativeAdHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.search_item_ad, viewGroup, false));
        } else {
            return null;
        }
    }

    /**
     * Holds the five views of a result row, looked up once so binding avoids repeated findViewById
     * calls.
     */
    private class SearchResultHolder extends RecyclerView.ViewHolder {
        private TextView addressView;
        private ImageView iconView;
        private TextView titleView;
        private TextView typeView;
        private TextView coordinateView;

        public SearchResultHolder(@NonNull View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.search_result_title);
            this.typeView = itemView.findViewById(R.id.search_result_type);
            this.addressView = itemView.findViewById(R.id.search_result_address);
            this.iconView = itemView.findViewById(R.id.search_result_icon);
            this.coordinateView = itemView.findViewById(R.id.search_result_coordinate);
        }
    }

    private class SearchHistoryHolder extends RecyclerView.ViewHolder {
        private SearchHistoryView historyView;

        public SearchHistoryHolder(View itemView) {
            super(itemView);
            this.historyView = itemView.findViewById(R.id.search_item_history);
            // KeywordSearchFragment matches this same key string when it handles TextPairHolder
            // events.
            this.historyView.setup("key_search_history2");
        }
    }

    /**
     * Pager and tabs are wired once per holder; binding only swaps the pages inside pagerAdapter.
     */
    private class AttractionPagerHolder extends RecyclerView.ViewHolder {
        private AttractionPagerAdapter pagerAdapter;

        public AttractionPagerHolder(@NonNull View itemView) {
            super(itemView);

            ScrollableViewPager viewPager = itemView.findViewById(R.id.search_item_attrs_pager);
            // Keeps up to three pages on each side of the current one alive, so tab switches reuse
            // existing page views.
            viewPager.setOffscreenPageLimit(3);
            viewPager.setSwipeEnabled(true);
            viewPager.setNoSmoothScroll(true);

            this.pagerAdapter = new AttractionPagerAdapter();
            viewPager.setAdapter(this.pagerAdapter);
            TabLayout tabLayout = itemView.findViewById(R.id.home_tab_layout);
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    /**
     * Each page is an Attraction: its name becomes the tab title and its item list fills a grid.
     */
    private class AttractionPagerAdapter extends PagerAdapter {
        private List<Object> pages = new ArrayList<>();

        /**
         * Replaces all pages at once; attractions and its list must be non-null, or addAll throws.
         */
        public void setAttractions(AttractionsData attractions) {
            this.pages.clear();
            this.pages.addAll(attractions.getAttractionList());
            notifyDataSetChanged();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup viewGroup, int position, @NonNull Object object) {
            viewGroup.removeView((View) object);
        }

        @Override
        public int getCount() {
            List<Object> list = this.pages;
            return list == null ? 0 : list.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return ((Attraction) this.pages.get(position)).getName();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup viewGroup, int position) {
            // Inflated without a parent, then added to viewGroup by hand. The returned root is the
            // key that isViewFromObject compares and destroyItem removes.
            ViewGroup rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.attractions_page, null, false);

            RecyclerView mAttractionItemRecyclerView = rootView.findViewById(R.id.recycler_view);
            Attraction attraction = (Attraction) this.pages.get(position);
            // Three spans with horizontal orientation give three rows that scroll sideways; seven
            // items fill three columns.
            LinearLayoutManager layoutManager = new GridLayoutManager(context, 3);
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);
            mAttractionItemRecyclerView.setLayoutManager(layoutManager);
            mAttractionItemRecyclerView.setAdapter(new AttractionItemAdapter(attraction.getItemList()));
            mAttractionItemRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

            viewGroup.addView(rootView);
            return rootView;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }
    }

    /**
     * Lists one attraction's items and routes taps through the VIP check in onClick.
     */
    private class AttractionItemAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        private List<AttractionItem> mData;

        public AttractionItemAdapter(List<AttractionItem> mData) {
            this.mData = mData;
        }

        @Override
        public int getItemCount() {
            return this.mData.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            AttractionItem attractionItem = this.mData.get(position);

            AttractionItemHolder holder = (AttractionItemHolder) viewHolder;

            holder.titleText.setText(attractionItem.getTitle());
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(this);

            // The country line is shown only when non-empty and is explicitly hidden otherwise, so
            // a recycled holder does not keep a stale value.
            if (!StringUtils.isEmptyOrNull(attractionItem.getCountry())) {
                holder.countryText.setVisibility(View.VISIBLE);
                holder.countryText.setText(attractionItem.getCountry());
            } else {
                holder.countryText.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            // Non-VIP users get a VIP-only dialog and no navigation. For VIP users, getWD fills
            // the argument position used for latitude elsewhere in this adapter and getJD the
            // longitude position.
            final int index = (Integer) view.getTag();
            if (!UserProxy.getInstance().isVip()) {
                Activity activity = AppUtils.getActivityFromView(view);
                LoginUtils.showVipOnlyDialog(activity, "search");
            } else {
                EventBus.getDefault().post(new SearchLocationItem(this.mData.get(index).getWD(), this.mData.get(index).getJD()));
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // A single view type, so viewType is not consulted.
            return new AttractionItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.attraction_item, parent, false));
        }
    }

    private class AttractionItemHolder extends RecyclerView.ViewHolder {
        public TextView countryText;
        public TextView titleText;

        public AttractionItemHolder(View view) {
            super(view);
            // Country and title views are looked up once per holder and reused on every bind.
            this.countryText = view.findViewById(R.id.earth_discover_attraction_guoji);
            this.titleText = view.findViewById(R.id.earth_discover_attraction_title);
        }
    }

    private class NoResultHolder extends RecyclerView.ViewHolder {
        public NoResultHolder(View itemView) {
            super(itemView);
        }
    }

    private class LoadingHolder extends RecyclerView.ViewHolder {
        public LoadingHolder(View itemView) {
            super(itemView);
        }
    }

    private class NativeAdHolder extends RecyclerView.ViewHolder {
        private LinearLayout adContainer;

        public NativeAdHolder(View itemView) {
            super(itemView);

            adContainer = itemView.findViewById(R.id.ad_container);
            // The ad is requested once, when the holder is created; binding does nothing for this
            // type.
            AdManager.showNativeAd(adContainer, "commonNative");
        }
    }
}
