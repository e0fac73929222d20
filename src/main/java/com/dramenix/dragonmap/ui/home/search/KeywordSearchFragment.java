/*
 * Hosts a search box above a KeywordSearchAdapter list. Typing feeds a SearchDebouncer with a 350
 * ms delay on the main handler, and its results run a silent suggestion search that shows the
 * list's loading row. Pressing done or the search button runs a full POI search behind a loading
 * dialog. Every request carries a version from the debouncer, and callbacks drop answers for which
 * isCurrentSearch fails. EventBus delivers attraction data and history-tag taps, and these
 * handlers need the views and adapter created in onCreateView.
 */
package com.dramenix.dragonmap.ui.home.search;

import ads.AdManager;
import app.attractions.AttractionsLoader;
import app.collect.CollectManager;
import app.core.LocationHelper;
import app.dialog2.LoadingDialog;
import app.event.AttractionsDataHolder;
import app.event.TextPairHolder;
import geo.LocationInfo;
import app.support.AppUtils;
import app.map.ToastHelper;

import search.SearchCallback;
import search.SearchManager;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.model.search.SearchResultItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.ThreadMode;

public class KeywordSearchFragment extends BaseFragment {
    /**
     * Runs the debouncer's delayed work on the main thread; all of it is removed in onDestroyView.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private AttractionsLoader attractionsLoader;
    private ImageView clearButton;
    /**
     * Read from the arguments with a default of 1, and passed to the adapter as its source.
     */
    private int from;
    /**
     * Raw, untrimmed input text, updated on every change; trimming happens where it is used.
     */
    private String keyword;
    private EditText searchInput;
    private KeywordSearchAdapter adapter;
    private RecyclerView recyclerView;
    private ViewGroup rootView;
    private SearchDebouncer searchDebouncer;

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the IME done action searches; other actions return false, so the editor handles
        // them itself.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            doSearch();
            return true;
        }
        return false;
    }

    private void onClearClick(View v) {
        searchInput.setText("");
    }

    private void onSearchClick(View v) {
        doSearch();
    }

    public static KeywordSearchFragment newInstance(int from) {
        KeywordSearchFragment fragment = new KeywordSearchFragment();
        Bundle args = new Bundle();
        args.putInt("from", from);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Captures the query and version of one request. A stale answer only dismisses the dialog this
     * request opened (showLoading), while silent suppresses the error toast.
     */
    private SearchCallback createCallback(final String query, final int version, final boolean showLoading,
                                          final boolean silent) {
        return new SearchCallback() {
            @Override
            public void onResults(@NonNull List<SearchResultItem> results, @NonNull Set<String> category) {
                if (!isCurrentSearch(version, query)) {
                    if (showLoading) LoadingDialog.dismissLoading();
                    return;
                }
                if (showLoading) LoadingDialog.dismissLoading();
                if (adapter != null) {
                    // The query is also passed as the adapter's keyword, so matching text in
                    // result titles is highlighted.
                    adapter.setSearchResults(results, CollectManager.getInstance().searchMarkers(query), query);
                }
            }

            @Override
            public void onError(@NonNull String message) {
                if (!isCurrentSearch(version, query)) {
                    if (showLoading) LoadingDialog.dismissLoading();
                    return;
                }
                if (showLoading) LoadingDialog.dismissLoading();
                // A current request that fails shows the no-result row; the toast additionally
                // needs a non-silent request and an attached fragment.
                if (adapter != null) adapter.showNoResult();
                if (!silent && isAdded()) {
                    ToastHelper.makeText(requireContext(), "搜索失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    private void doSearch() {
        // Blank or whitespace-only input shows a toast and sends no request.
        String trimmed = (keyword == null ? "" : keyword.trim());
        if (trimmed.isEmpty()) {
            ToastHelper.makeText(requireContext(), "请输入要搜索的内容", Toast.LENGTH_SHORT).show();
            return;
        }
        AppUtils.hideKeyboard(requireActivity());
        // startRequest supplies the version that this request's callbacks are later checked
        // against.
        search(trimmed, searchDebouncer.startRequest(trimmed), true, false);
    }

    private void search(String trimmed, int version, boolean showLoading, boolean silent) {
        // Repeats the blank check because the debouncer path calls this method directly.
        if (trimmed == null || trimmed.trim().isEmpty()) return;
        // Explicit searches show a dialog; debounced ones show the adapter's loading row instead,
        // which clears the list.
        if (showLoading) {
            LoadingDialog.showLoadingInternal(requireActivity(), false, null);
        } else if (adapter != null) {
            adapter.showLoading();
        }
        LocationInfo location = LocationHelper.getInstance().getLocation();
        // A missing location passes null coordinates to SearchManager.
        Double lat = location == null ? null : location.getLatitude();
        Double lng = location == null ? null : location.getLongitude();
        SearchCallback callback = createCallback(trimmed, version, showLoading, silent);
        if (silent) {
            SearchManager.suggestText(trimmed, lat, lng, callback);
        } else {
            SearchManager.searchPoi(trimmed, lat, lng, callback);
        }
    }

    private void initRecyclerView() {
        // Uses from as the adapter's source, so from must already be read in onCreate.
        this.adapter = new KeywordSearchAdapter(getContext(), this.from);

        this.recyclerView = rootView.findViewById(R.id.recycler_view);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        this.recyclerView.setAdapter(this.adapter);
    }

    private void initViews() {
        searchInput = rootView.findViewById(R.id.search_text_input);
        clearButton = rootView.findViewById(R.id.clear_button);
        searchDebouncer = new SearchDebouncer(new SearchDebouncer.DelayedScheduler() {
            @Override
            public void postDelayed(Runnable runnable, long delayMillis) {
                mainHandler.postDelayed(runnable, delayMillis);
            }

            @Override
            public void cancel(Runnable runnable) {
                mainHandler.removeCallbacks(runnable);
            }
        }, new SearchDebouncer.ResultListener() {
            @Override
            public void onResult(String query, int version) {
                search(query, version, false, true);
            }

            @Override
            public void onEmpty() {
                LoadingDialog.dismissLoading();
                if (adapter != null) adapter.rebuildItems();
            }
        }, 350L);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                keyword = s.toString();
                clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                // Each keystroke closes any dialog left open by an explicit search.
                LoadingDialog.dismissLoading();
                if (SearchManager.isAvailable()) {
                    searchDebouncer.submit(keyword);
                } else {
                    // Without search support, pending debounced work is dropped and only an
                    // emptied box resets the list; other text waits for an explicit search.
                    searchDebouncer.cancel();
                    String trimmed = keyword.trim();
                    if (trimmed.isEmpty() && adapter != null) {
                        adapter.rebuildItems();
                    }
                }
            }
        });
        searchInput.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
        clearButton.setOnClickListener(v -> onClearClick(v));
        rootView.findViewById(R.id.search_go).setOnClickListener(v -> onSearchClick(v));
    }

    private boolean isCurrentSearch(int version, String query) {
        // False before initViews creates the debouncer, so any early callback is treated as stale.
        return searchDebouncer != null && searchDebouncer.isCurrent(version, query);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void initEarthDiscoverLayoutIfCan(AttractionsDataHolder event) {
        // Runs on the main thread and needs the adapter, which exists only after onCreateView,
        // where registration also happens.
        adapter.setAttractionsData(event.attractions);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            from = getArguments().getInt("from", 1);
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so events arrive only while the view
        // exists.
        EventBus.getDefault().register(this);
        this.activity = getActivity();

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_keyword_search, container, false);

        attractionsLoader = new AttractionsLoader();

        initRecyclerView();
        initViews();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling and clearing the handler stops pending debounced searches from touching a
        // destroyed view.
        if (searchDebouncer != null) searchDebouncer.cancel();
        mainHandler.removeCallbacksAndMessages(null);
        LoadingDialog.dismissLoading();
        AdManager.reloadAd("commonNative");
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEarthSearchTagClickEvent(TextPairHolder event) {
        try {
            // Only events with the history key fill the input. Setting the text fires the
            // TextWatcher, so a debounced search follows, and the cursor moves to the end; a null
            // second value is caught.
            if ("key_search_history2".equals(event.first)) {
                searchInput.setText(event.second);
                searchInput.setSelection(event.second.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
