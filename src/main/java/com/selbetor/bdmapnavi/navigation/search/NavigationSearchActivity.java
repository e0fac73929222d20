/*
 * Runs a search screen for choosing a new start or end point, as set by the "isFrom" extra. Each
 * non-empty edit sends an asynchronous suggestion request, biased by the "latlng" and "city"
 * extras, and the response fills the adapter. Tapping a result makes the adapter post a
 * SearchResultEvent. This activity subscribes to that event and finishes, leaving the chosen point
 * to other subscribers. The exit view instead calls NavServiceHelper.start with the fromStart flag
 * and then finishes. onDestroy releases the helper, unregisters from EventBus and destroys the
 * search instance.
 */
package com.selbetor.bdmapnavi.navigation.search;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.dramenix.dragonmap.R;
import com.selbetor.bdmapnavi.navigation.event.SearchResultEvent;
import com.selbetor.bdmapnavi.navigation.helper.NavServiceHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NavigationSearchActivity extends AppCompatActivity {
    private EditText searchInput;
    private SuggestionSearch suggestionSearch;
    private RecyclerView resultList;
    private ViewGroup rootView;
    private NavSearchResultAdapter resultAdapter;
    private String keyword;
    private String city;
    private LatLng location;
    private boolean fromStart;

    private void hideKeyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus can return null when no view has focus. The resulting exception is
            // caught, and the keyboard is left as it is.
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The text watcher only calls this with non-empty text, but the IME search action can pass an
     * empty string, which produces the toast.
     */
    private void search(String searchText) {
        if (TextUtils.isEmpty(searchText)) {
            Toast.makeText(this, "请输入您想搜索的内容", Toast.LENGTH_SHORT).show();
        } else {
            // Stored so that onSuggestionResult can pass it to the adapter for highlighting.
            this.keyword = searchText;
            this.requestSuggestions(searchText, result -> onSuggestionResult(result));
        }
    }

    private void setupToolbar() {
        // Relies on rootView, so onCreate must assign rootView before calling this.
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(this.fromStart ? "更换起点" : "更换终点");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
    }

    private void onSuggestionResult(SuggestionResult result) {
        try {
            // Drops responses that arrive after the input was cleared. Without this, a late reply
            // would refill the list the text watcher just emptied.
            if (searchInput.getText().toString().trim().length() == 0) {
                return;
            }
            if (result == null) {
                return;
            }
            if (result.getAllSuggestions() == null) {
                // Goes through the adapter's live list, so the explicit notify that follows is
                // required.
                resultAdapter.getSuggestions().clear();
                resultAdapter.notifyDataSetChanged();
                return;
            }

            resultAdapter.updateResults(keyword, result.getAllSuggestions());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            NavigationSearchActivity.this.hideKeyboard(this);
            search(searchInput.getText().toString());
            // Returning true consumes the search action so the IME does not handle it again.
            return true;
        }
        return false;
    }

    private void onExitClicked(View v) {
        Toast.makeText(getApplicationContext(), "请稍后", Toast.LENGTH_SHORT).show();
        NavServiceHelper.start(fromStart, getApplication());
        try {
            this.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onClearClicked(View v) {
        searchInput.setText("");
    }

    /**
     * 提交搜索
     */
    public void requestSuggestions(String keyword, OnGetSuggestionResultListener resultListener) {
        // Sets the listener on every request, replacing the previous one. Results arrive
        // asynchronously, not during this call.
        suggestionSearch.setOnGetSuggestionResultListener(resultListener);
        suggestionSearch.requestSuggestion((new SuggestionSearchOption())
                .location(location).city(city).keyword(keyword));
    }

    /**
     * Fires for any SearchResultEvent, including the one this screen's adapter posts when a row is
     * tapped, and always on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickSearchResultEvent(SearchResultEvent searchResultEvent) {
        try {
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers before any view exists. onDestroy holds the matching unregister.
        EventBus.getDefault().register(this);
        this.setContentView(R.layout.activity_navigation_search);
        location = getIntent().getParcelableExtra("latlng");
        city = getIntent().getStringExtra("city");
        // When the extra is absent this defaults to true, so the screen behaves as start-point
        // selection.
        fromStart = getIntent().getBooleanExtra("isFrom", true);
        this.rootView = findViewById(R.id.root_view);
        setupToolbar();
        // Must exist before the text watcher can trigger search, which calls requestSuggestions on
        // it.
        this.suggestionSearch = SuggestionSearch.newInstance();
        searchInput = rootView.findViewById(R.id.et_search);
        searchInput.setOnEditorActionListener((view, actionId, event) -> onEditorAction(view, actionId, event));

        final View resultPanel = rootView.findViewById(R.id.result_panel);
        final ImageView clearIcon = rootView.findViewById(R.id.iv_clear);
        final View cancelView = rootView.findViewById(R.id.exit_view);
        cancelView.setOnClickListener(v -> onExitClicked(v));
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the text hides the panel and empties the adapter. Any other text starts
                // a new request on every change.
                if (s.length() == 0) {
                    clearIcon.setVisibility(View.INVISIBLE);
                    resultPanel.setVisibility(View.GONE);
                    resultAdapter.clear();
                } else {
                    clearIcon.setVisibility(View.VISIBLE);
                    resultPanel.setVisibility(View.VISIBLE);
                    search(s.toString());
                }
            }
        });
        clearIcon.setOnClickListener(v -> onClearClicked(v));
        resultList = rootView.findViewById(R.id.rv_result);
        // The adapter gets the same location that biases the search, and uses it to measure each
        // row's distance.
        resultAdapter = new NavSearchResultAdapter(location, fromStart);
        resultList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        resultList.setAdapter(resultAdapter);
        int dividerHeight = (int) getResources().getDimension(R.dimen.divider_margin);
        // The divider_margin dimension sets the length of the white blocks at the strip's ends,
        // and 1 keeps the line one pixel thick.
        resultList.addItemDecoration(new DividerItemDecoration(this, RecyclerView.VERTICAL, dividerHeight, 1));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the helper, unregisters from EventBus, then destroys the suggestion search,
        // which ends any further results.
        NavServiceHelper.release();
        EventBus.getDefault().unregister(this);
        suggestionSearch.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow finishes the screen without posting any event.
        if (id == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
