/*
 * Loads one region by the code passed in its arguments and shows its properties, title and child
 * regions, with a search box for jumping to another region. onCreate reads the code.
 * onCreateContentView inflates the view, creates the CityRepository and wires the search controls.
 * onLoadData asks the repository to load the code with showCityInfo as callback, and showCityInfo
 * fills the three parts or shows the error view. Search hits and child taps each open the chosen
 * region through CommonActivity.startCity.
 */
package com.dramenix.dragonmap.ui.home.city;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.core.ad.AdHelper;
import com.dramenix.dragonmap.util.ViewUtils;
import com.dramenix.dragonmap.util.common.EventTracker;
import com.dramenix.dragonmap.util.common.ToastUtils;
import com.dramenix.dragonmap.common.ui.BaseActivity;
import com.dramenix.dragonmap.common.ui.BaseLoadDataFragment;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.model.city.CityInfo;
import com.dramenix.dragonmap.model.city.CityPropertyInfo;
import com.dramenix.dragonmap.model.city.CitySummaryInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import notchtools.geek.com.notchtools.NotchTools;

public class CitySearchFragment extends BaseLoadDataFragment implements View.OnClickListener {


    private CityRepository cityRepository;

    /**
     * Taken from the "params_city_code" argument and stays null without arguments. It is also
     * compared with one fixed code to decide ad and banner display.
     */
    private String cityCode;

    private ViewGroup rootView;

    private void openCity(String code) {
        CommonActivity.startCity(getContext(), code);
    }

    /**
     * Only the keyboard's search action starts a search and counts as handled; other actions
     * return false so default handling applies.
     */
    private boolean onEditorAction(TextView v, int actionId, @Nullable KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            search();
            return true;
        }
        return false;
    }

    private EditText searchInput;

    private void clearSearch(View view) {
        searchInput.setText("");
    }

    private void onSearchClick(View view) {
        search();
    }

    /**
     * Reads whatever the repository holds after loading. A null result, or a fragment no longer
     * attached to a context, shows the error view instead.
     */
    private void showCityInfo() {

        CityInfo cityInfo = cityRepository.getCityInfo();

        if (getContext() != null && cityInfo != null) {
            showErrorView(false);

            addPropertyViews(cityInfo);
            setupTitle(cityInfo);
            setupChildList(cityInfo);
        } else {
            showErrorView(true);
        }

    }

    public static CitySearchFragment newInstance(Bundle args) {
        CitySearchFragment fragment = new CitySearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void hideKeyboard() {
        try {
            // getActivity or getCurrentFocus can be null, for example when no view has focus; the
            // catch turns that into a logged no-op.
            InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 用全角空格把名称补齐到 6 个字符
    private String padName(String name) {
        // Example: a 2-character key gives size 4, so four full-width spaces are appended to reach
        // 6 characters. Keys of 6 or more characters come back unchanged.
        int size = 6 - name.length();
        if (size <= 0) {
            return name;
        }

        StringBuilder s = new StringBuilder();
        s.append(name);
        for (int i = 0; i < size; i++) {
            s.append("\u3000");
        }

        return s.toString();
    }

    private void search() {

        String key = searchInput.getText().toString();
        // An empty query shows a prompt and returns before the keyboard is hidden or the
        // repository is searched.
        if (TextUtils.isEmpty(key)) {
            ToastUtils.makeText(App.getInstance(), "请输入省市区的名称", Toast.LENGTH_SHORT).show();
            return;
        }

        hideKeyboard();

        List<CitySummaryInfo> result = cityRepository.search(key);

        // Three outcomes: no hits show a toast, exactly one hit opens that region directly, and
        // several hits open a chooser dialog.
        if (result.size() <= 0) {

            ToastUtils.makeText(App.getInstance(), "未找到该城市", Toast.LENGTH_SHORT).show();

        } else if (result.size() == 1) {

            CommonActivity.startCity(getContext(), result.get(0).getCode());

        } else {

            List<String> arrays = new ArrayList<>();

            // An entry with a parent is labelled "parent - name" so same-named regions can be told
            // apart. Labels keep the result order, so a dialog index maps straight back into
            // result.
            for (CitySummaryInfo info : result) {
                if (info.getParent() == null) {
                    arrays.add(info.getName());
                } else {
                    arrays.add(info.getParent().getName() + " - " + info.getName());
                }
            }

            final List<CitySummaryInfo> cities = result;

            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
            builder
                    .N("搜索结果")
                    .items(arrays)
                    .itemsCallback((materialDialog, itemView, i, charSequence) -> onResultSelected(cities, materialDialog, itemView, i, charSequence))
            ;

            MaterialDialog dialog = builder.b();

            // A white background rounded at 6dp replaces the dialog window's background. It is set
            // after building and before show.
            GradientDrawable gd = new GradientDrawable();
            gd.setCornerRadius(ViewUtils.dp2px(getContext(), 6));
            gd.setColor(Color.WHITE);

            dialog.getWindow().setBackgroundDrawable(gd);

            dialog.show();
        }
    }

    private void addPropertyViews(CityInfo cityInfo) {
        LinearLayout names = (LinearLayout) rootView.findViewById(R.id.names);

        int keyColor = Color.parseColor("#444444");
        int valueColor = Color.parseColor("#777777");

        int padding = (int) App.getInstance().getResources().getDimension(2131165738);

        List<CityPropertyInfo> list = cityInfo.getPropertyList();

        // Holds padded keys already shown. A property whose padded key repeats an earlier one is
        // skipped, so only the first value per key appears.
        Set<String> used = new HashSet<>();

        for (int i = 0; i < list.size(); i++) {
            CityPropertyInfo info = list.get(i);
            String key = padName(info.getKey());
            if (used.contains(key)) {
                continue;
            }
            used.add(key);

            LinearLayout item = new LinearLayout(getContext());
            item.setOrientation(LinearLayout.HORIZONTAL);
            // The row's bottom gap is a third of the dimension, by integer division; for example,
            // 31 pixels gives 10.
            item.setPadding(0, 0, 0, padding / 3);

            TextView name = new TextView(getContext());
            TextView value = new TextView(getContext());

            name.setPadding(padding, 0, padding, 0);
            name.setText(key);
            name.setTextColor(keyColor);
            name.setTypeface(Typeface.DEFAULT_BOLD);

            value.setText(info.getValue());
            value.setPadding(0, 0, padding, 0);
            value.setTextColor(valueColor);

            item.addView(name, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Zero width with weight 1 gives the value all the row width left after the key, so
            // long values wrap within the row.
            item.addView(value, new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

            names.addView(item, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private void setupChildList(CityInfo cityInfo) {
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.city_list);
        // With no children the list's visibility and adapter are left untouched.
        if (cityInfo.getChildren() == null || cityInfo.getChildren().size() == 0) {
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                // Four columns: every cell but the last in a row gets a 6dp right gap, and every
                // cell a 6dp bottom gap. Example: position 3 gives (3+1)%4 == 0, so no right gap.
                // A view being removed reports -1, which also gives 0.
                if ((position + 1) % 4 != 0) {
                    outRect.right = ViewUtils.dp2px(getContext(), 6);
                }
                outRect.bottom = ViewUtils.dp2px(getContext(), 6);
            }
        });
        recyclerView.setAdapter(new CityItemAdapter(cityInfo, code -> {
            openCity(code);
        }));
    }

    private void setupTitle(CityInfo cityInfo) {

        String title = cityInfo.getName();

        // Requires the host to be a CommonActivity: the toolbar becomes its action bar, showing an
        // up arrow.
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((CommonActivity) getActivity()).setSupportActionBar(toolbar);
        ((CommonActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        BaseActivity baseActivity = (BaseActivity) getActivity();
        if(baseActivity != null){
            baseActivity.setTitle(title);
        }

        // Only this fixed code shows the bottom banner; the same code skips the interstitial ad in
        // onCreateContentView.
        if ("100000000000".equals(cityCode)) {

            rootView.findViewById(R.id.bottom_banner).setVisibility(View.VISIBLE);
        }
    }

    private void onResultSelected(List<CitySummaryInfo> cities, MaterialDialog dialog, View itemView, int position, CharSequence text) {
        // position indexes the label list built in search, which is in the same order as cities.
        CommonActivity.startCity(getContext(), cities.get(position).getCode());
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NotchTools.getFullScreenTools().b(getActivity());

        if (getArguments() != null) {
            // cityCode is set here, before onCreateContentView and onLoadData read it.
            cityCode = getArguments().getString("params_city_code");
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        rootView = (ViewGroup) inflater.inflate(2131492942, container, false);

        // Created with the view because onLoadData calls it; each new content view gets a fresh
        // repository.
        cityRepository = new CityRepository();

        if (!"100000000000".equals(cityCode)) {
            try {
                // Ad failures are only logged, so they cannot stop the screen from being built.
                AdHelper.showAd(getActivity(), "inter");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        searchInput = (EditText) rootView.findViewById(R.id.search_input);
        searchInput.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));

        ImageView deleteButton = (ImageView) rootView.findViewById(R.id.search_delete);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is hidden while the box is empty and shown once it has text.
                // INVISIBLE keeps its space in the layout.
                if (s.length() == 0) {
                    deleteButton.setVisibility(View.INVISIBLE);
                } else {
                    deleteButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        deleteButton.setOnClickListener(view -> clearSearch(view));
        rootView.findViewById(R.id.start_search).setOnClickListener(view -> onSearchClick(view));

        EventTracker.logEvent("e_city_search_show");

        return rootView;
    }

    @Override
    protected void onLoadData() {
        // showCityInfo takes no argument; it reads the loaded CityInfo back from the repository
        // when the callback runs.
        cityRepository.loadCity(cityCode, () -> showCityInfo());
    }
}
