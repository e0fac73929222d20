/*
 * Keyword search tab: every change of the search box text asks SearchPresenter for suggestions and
 * lists them. An empty box instead brings back the history tags (key "key_search_history2") and
 * the discover area. The discover area is built once, when an AttractionsDataHolder event arrives,
 * as tabs holding a "周边搜索" keyword grid plus one grid per Attraction. Picking a keyword fills the
 * search box. Picking an attraction posts a SearchLocationItem for VIP users only; anyone else
 * gets a dialog offering membership. A native ad is shown until the first keystroke. Bus
 * registration spans onCreateView to onDestroyView, where the ad is cleared and the presenter
 * destroyed.
 */
package com.dramenix.dragonmap.ui.home.online.search;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.selbetor.bdmapnavi.navigation.search.DividerItemDecoration;
import app.dialog2.GetMoneyDialog;
import com.selbetor.bdmapnavi.navigation.view.ScrollableViewPager;
import ads.AdManager;
import com.dramenix.dragonmap.core.event.DistrictSearchEvent;
import app.event.AttractionsDataHolder;
import app.event.TextPairHolder;
import app.event.SearchLocationItem;
import com.dramenix.dragonmap.model.earth.Attraction;
import com.dramenix.dragonmap.model.earth.AttractionItem;
import com.dramenix.dragonmap.model.earth.AttractionsData;
import com.dramenix.dragonmap.model.user.UserProxy;
import app.support.AppUtils;
import com.dramenix.dragonmap.util.base.StringUtils;
import app.map.ToastHelper;
import com.dramenix.dragonmap.ui.online.search.SearchNearbyAdapter;
import com.dramenix.dragonmap.ui.online.search.SearchResultAdapter;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchFragment extends BaseFragment {
    private int from;
    private EditText searchEdit;
    private SearchPresenter presenter;
    private SearchResultAdapter resultAdapter;
    private RecyclerView suggestionList;
    private SearchHistoryView historyView;
    private ViewGroup nearbyContainer;
    private ViewGroup rootView;
    private ViewGroup discoverContainer;
    private Activity activity;

    /**
     * Becomes true at the first non-empty text and never goes back to false for this instance, so
     * the ad is hidden only once.
     */
    private boolean hasTyped;

    // 记录上次搜索时的关键字
    private String lastKeyword;

    /**
     * An empty or null keyword shows a toast and sends no request. lastKeyword is set before the
     * request, so a slower reply for an earlier keyword is seen as stale when it arrives.
     */
    private void searchKeyword(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            ToastHelper.makeText(App.getInstance(), 2131822318, Toast.LENGTH_SHORT).show();
            return;
        }
        lastKeyword = keyword;
        presenter.requestSuggestion(keyword, result -> onSuggestionsReceived(keyword, result));
    }

    /**
     * The checks run in order: empty box, stale keyword, null result, then a null suggestion list,
     * which empties the list. Example: typing "ab" then "abc" sends two requests. If the reply for
     * "ab" comes last, lastKeyword is "abc", and that reply is ignored.
     */
    private void onSuggestionsReceived(String keyword, SuggestionResult result) {
        try {
            // 如果Edit框里没有字，则不显示搜索结果，只显示历史记录
            if (searchEdit.getText().toString().trim().length() == 0) {
                historyView.setVisibility(View.VISIBLE);
                return;
            }
            if (!keyword.equals(lastKeyword)) {
                return;
            }
            if (result == null) {
                return;
            }
            if (result.getAllSuggestions() == null) {
                resultAdapter.getItems().clear();
                resultAdapter.notifyDataSetChanged();
                return;
            }
            resultAdapter.setData(lastKeyword, result.getAllSuggestions(), new SearchResultAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(SuggestionResult.SuggestionInfo info) {
                    // from is 1 by default. With that value, picking a suggestion tagged "城市" also
                    // posts a DistrictSearchEvent. Every pick saves the typed keyword to history,
                    // not the suggestion's own text.
                    if (from == 1 && "城市".equals(info.tag)) {
                        EventBus.getDefault().post(new DistrictSearchEvent(lastKeyword));
                    }
                    historyView.addHistory(keyword);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action is consumed; returning false lets the EditText handle every other
        // action itself.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            AppUtils.hideKeyboard(getActivity());
            searchKeyword(searchEdit.getText().toString());
            return true;
        }
        return false;
    }

    private void clearSearchText(View clickView) {
        searchEdit.setText("");
    }

    public static SearchFragment newInstance(int from) {
        SearchFragment fragment = new SearchFragment();
        // from goes into the arguments so it survives fragment recreation; onCreate reads it back.
        Bundle bundle = new Bundle();
        bundle.putInt("from", from);
        fragment.setArguments(bundle);
        return fragment;
    }

    private class AttractionViewHolder extends RecyclerView.ViewHolder {
        public TextView countryView;
        public TextView titleView;

        public AttractionViewHolder(View itemView) {
            super(itemView);
            countryView = (TextView) itemView.findViewById(2131297785);
            titleView = (TextView) itemView.findViewById(R.id.title);
        }
    }

    /**
     * Each row's tag holds its position, so the adapter can act as the single click listener for
     * all rows and still tell which item was tapped.
     */
    private class AttractionItemAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        private List<AttractionItem> attractions;

        public AttractionItemAdapter(List<AttractionItem> items) {
            super();
            this.attractions = items;
        }

        @Override
        public int getItemCount() {
            return attractions.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            AttractionItem ai = attractions.get(position);
            AttractionViewHolder holder = (AttractionViewHolder) viewHolder;
            holder.titleView.setText(ai.getTitle());
            // The tag is reset on every bind, so a recycled row always carries its current
            // position.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(this);
            String country = ai.getCountry();
            if (StringUtils.isEmptyOrNull(ai.getCountry())) {
                holder.countryView.setVisibility(View.GONE);
            } else {
                holder.countryView.setVisibility(View.VISIBLE);
                holder.countryView.setText(country);
            }
        }

        private void openMembershipPage(MaterialDialog dialog, DialogAction which) {
            GetMoneyDialog.showDialog(getActivity(), "search");
        }

        @Override
        public void onClick(View view) {
            // Non-VIP users get the dialog and nothing is posted. VIP users post getWD then getJD,
            // the same argument order JWSearchFragment uses for latitude then longitude.
            int index = (int) view.getTag();
            if (!UserProxy.getInstance().isVip()) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                builder.theme(Theme.LIGHT);
                builder.title("提示");
                builder.content("此功能仅对VIP用户开放，您现在还不是VIP用户，无法使用此功能。");
                builder.positiveText("开通会员");
                builder.negativeText("我知道了");
                builder.onPositive((dialog, which) -> openMembershipPage(dialog, which));
                MaterialDialog dialog = builder.build();

                // Gives the dialog window a white background with 7dp rounded corners.
                GradientDrawable gd = new GradientDrawable();//创建drawable
                gd.setCornerRadius(AppUtils.dp2px(getActivity(), 7));
                gd.setColor(0xFFFFFFFF);
                dialog.getWindow().setBackgroundDrawable(gd);
                dialog.show();
                return;
            }

            EventBus.getDefault().post(new SearchLocationItem(
                    attractions.get(index).getWD(),
                    attractions.get(index).getJD()));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
            return new AttractionViewHolder(LayoutInflater.from(parent.getContext()).inflate(2131493089, parent, false));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing key gives 1, but with no arguments at all from stays 0.
            from = getArguments().getInt("from", 1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Pairs with the unregister in onDestroyView.
        EventBus.getDefault().register(this);

        activity = getActivity();

        rootView = (ViewGroup) inflater.inflate(2131493057, container, false);
        presenter = new SearchPresenter();
        searchEdit = (EditText) rootView.findViewById(2131297960);
        searchEdit.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));

        // This is the view hidden on typing; the empty-text branch looks the same id up again.
        View defaultContent = rootView.findViewById(R.id.line);
        View searchResults = rootView.findViewById(2131299360);

        ImageView clearSearchButton = (ImageView) rootView.findViewById(2131297698);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text restores history, the discover area and the default content, hides
                // the results and clears the adapter. Otherwise the reverse happens and a search
                // runs. Every keystroke therefore sends a request, and stale replies are filtered
                // by lastKeyword.
                if (s.length() == 0) {
                    clearSearchButton.setVisibility(View.INVISIBLE);
                    historyView.setVisibility(View.VISIBLE);
                    // discoverContainer stays null until the first AttractionsDataHolder event.
                    if (discoverContainer != null) {
                        discoverContainer.setVisibility(View.VISIBLE);
                    }
                    rootView.findViewById(R.id.line).setVisibility(View.VISIBLE);
                    searchResults.setVisibility(View.GONE);
                    resultAdapter.clear();
                } else {
                    // 首次输入时隐藏广告
                    if (!hasTyped) {
                        hasTyped = true;

                        // 隐藏广告容器
                        nearbyContainer.setVisibility(View.GONE);

                        // 隐藏内容广告
                        AdManager.clearAd("commonNative");
                    }
                    clearSearchButton.setVisibility(View.VISIBLE);
                    historyView.setVisibility(View.GONE);
                    if (discoverContainer != null) {
                        discoverContainer.setVisibility(View.GONE);
                    }
                    defaultContent.setVisibility(View.GONE);
                    searchResults.setVisibility(View.VISIBLE);
                    searchKeyword(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        clearSearchButton.setOnClickListener(this::clearSearchText);
        historyView = (SearchHistoryView) rootView.findViewById(2131299535);
        historyView.initWithCacheKey("key_search_history2");
        suggestionList = (RecyclerView) rootView.findViewById(2131299536);
        resultAdapter = new SearchResultAdapter(from);
        suggestionList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        suggestionList.setAdapter(resultAdapter);

        int padding = (int) getResources().getDimension(2131167210);
        // Adds divider lines between suggestion rows, using padding from a dimension resource.
        suggestionList.addItemDecoration(new DividerItemDecoration(getContext(), 1, padding, 1));

        nearbyContainer = rootView.findViewById(2131296366);
        // This is the same "commonNative" key cleared on the first keystroke and in onDestroyView.
        AdManager.showNativeAd(nearbyContainer, "commonNative");

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AdManager.clearAd("commonNative");
        EventBus.getDefault().unregister(this);
        presenter.destroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEarthSearchTagClickEvent(TextPairHolder event) {
        try {
            // Only this fragment's own history key is handled. setText fires the TextWatcher, so
            // tapping a history tag runs the search.
            if ("key_search_history2".equals(event.first)) {
                String query = event.second;
                searchEdit.setText(query);
                searchEdit.setSelection(query.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Page 0 is the "周边搜索" string and every later page is one Attraction; three attractions give
     * four pages. getPageTitle tells them apart by position, and instantiateItem by type.
     */
    private class SearchTabPagerAdapter extends PagerAdapter {
        private List<Object> pages = new ArrayList<>();

        public SearchTabPagerAdapter(AttractionsData attractionsData) {
            super();
            pages.add("周边搜索");
            pages.addAll(attractionsData.getAttractionList());
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return pages.get(0).toString();
            } else {
                return ((Attraction) pages.get(position)).getName();
            }
        }

        @Override
        public int getCount() {
            return pages == null ? 0 : pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated root itself as the page key, so an identity
            // test is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewGroup root = (ViewGroup) LayoutInflater.from(getContext()).inflate(2131493081, null, false);
            RecyclerView list = (RecyclerView) root.findViewById(2131299337);
            // The keyword page is a 5-column vertical grid. Attraction pages scroll sideways in a
            // horizontal grid, where the span count of 3 means three rows.
            if (pages.get(position) instanceof String) {
                LinearLayoutManager layoutManager = new GridLayoutManager(getContext(), 5);
                layoutManager.setOrientation(RecyclerView.VERTICAL);
                list.setLayoutManager(layoutManager);
                list.setAdapter(new SearchNearbyAdapter(view -> fillSearchFromTag(view)));
            } else {
                Attraction attraction = (Attraction) pages.get(position);
                LinearLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
                layoutManager.setOrientation(RecyclerView.HORIZONTAL);
                list.setLayoutManager(layoutManager);
                list.setAdapter(new AttractionItemAdapter(attraction.getItemList()));
            }

            // 关闭边缘的过度滚动效果
            list.setOverScrollMode(View.OVER_SCROLL_NEVER);
            container.addView(root);
            return root;
        }

        // 在“周边搜索”关键字被点击时，填充到搜索框
        private void fillSearchFromTag(View view) {
            // The clicked view's tag must hold the keyword String. Setting the text triggers the
            // TextWatcher, which runs the search.
            String keyword = (String) view.getTag();
            searchEdit.setText(keyword);
            searchEdit.setSelection(keyword.length());
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same root that instantiateItem added and returned.
            container.removeView((View) object);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void initEarthDiscoverLayoutIfCan(AttractionsDataHolder event) {
        // Only the first event builds the discover area; later events are ignored, so new
        // attraction data never replaces the tabs. The container is looked up in the activity, not
        // in this fragment's view.
        if (discoverContainer != null) {
            return;
        }
        discoverContainer = (ViewGroup) activity.findViewById(2131297531);
        ViewGroup root = (ViewGroup) LayoutInflater.from(activity).inflate(2131493004, null, false);
        ScrollableViewPager viewPager = (ScrollableViewPager) root.findViewById(2131299172);
        viewPager.setOffscreenPageLimit(3);
        viewPager.setSwipeEnabled(true);
        viewPager.setNoSmoothScroll(true);
        viewPager.setAdapter(new SearchTabPagerAdapter(event.attractions));
        TabLayout tabLayout = (TabLayout) root.findViewById(2131299737);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setupWithViewPager(viewPager);
        // Added at full width, with height set by its content.
        discoverContainer.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
