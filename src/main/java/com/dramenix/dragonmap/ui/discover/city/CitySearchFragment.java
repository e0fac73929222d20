/*
 * Shows one city, chosen by the "params_city_code" argument: its properties as label and value
 * rows, its child cities in a four-column grid, and a search box. fetchData asks CityRepository to
 * load that code, and showCityInfo reads the result back from the same repository. fetchData
 * therefore relies on createContentView having created the repository. Tapping a child or choosing
 * a search hit opens a new city screen through CommonActivity.openCitySearch. An interstitial ad
 * is preloaded in onCreate and shown for every code except 100000000000; for that code the toolbar
 * setup shows a search hint instead.
 */
package com.dramenix.dragonmap.ui.discover.city;

import android.content.Context;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import ads.AdManager;
import com.dramenix.ads.core.DramenixAdSDK;

import app.map.SafeAnalytics;
import app.map.ToastHelper;
import app.support.AppUtils;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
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

import repository.CityRepository;

public class CitySearchFragment extends BaseLoadDataFragment implements View.OnClickListener {
   /**
    * Created in createContentView, then used by fetchData, showCityInfo and searchCity.
    */
   private CityRepository cityRepository;
   /**
    * Inflated root view; every later findViewById goes through it, so those lookups need
    * createContentView to have run first.
    */
   private ViewGroup container;
   /**
    * Stays null when the fragment has no arguments and is then passed unchanged to loadCity.
    */
   private String cityCode;
   private EditText searchInput;

   public static CitySearchFragment newInstance(Bundle args) {
      CitySearchFragment fragment = new CitySearchFragment();
      fragment.setArguments(args);
      return fragment;
   }

   @Override
   public void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      DramenixAdSDK.getInstance().setActivity(getActivity());
      AdManager.preloadIfAllowed(AdManager.getInterPlacement());
      if (getArguments() != null) {
         cityCode = getArguments().getString("params_city_code");
      }
   }

   @Override
   protected View createContentView(LayoutInflater inflater, ViewGroup container) {
      this.container = (ViewGroup) inflater.inflate(R.layout.fragment_city, container, false);
      cityRepository = new CityRepository();

      // Any code other than this one shows an interstitial each time the content view is built; an
      // exception from the ad call is only printed, so the screen still builds.
      if(!"100000000000".equals(cityCode)) {
         try {
            AdManager.showInter(getActivity(), AdManager.getInterPlacement());
         } catch (Exception ex) {
            ex.printStackTrace();
         }
      }

      searchInput = this.container.findViewById(R.id.et_search);
      searchInput.setOnEditorActionListener((textView, id, keyEvent) -> onEditorAction(textView, id, keyEvent));

      ImageView clearButton = this.container.findViewById(R.id.im_clear);
      searchInput.addTextChangedListener(new TextWatcher() {
                                            @Override
                                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                            }

                                            @Override
                                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                               // The clear icon follows the text: INVISIBLE (its
                                               // space stays reserved) when the text is empty,
                                               // VISIBLE otherwise.
                                               if (s.length() == 0) {
                                                  clearButton.setVisibility(View.INVISIBLE);
                                               } else {
                                                  clearButton.setVisibility(View.VISIBLE);
                                               }
                                            }

                                            @Override
                                            public void afterTextChanged(Editable editable) {
                                            }
                                         });

      clearButton.setOnClickListener(view -> clearSearchInput(view));
      this.container.findViewById(R.id.iv_search).setOnClickListener(view -> onSearchButtonClicked(view));

      SafeAnalytics.onEvent("e_city_search_show");
      return this.container;
   }

   @Override
   protected void fetchData() {
      // The callback takes no argument, so showCityInfo reads the loaded city back from
      // cityRepository.
      cityRepository.loadCity(cityCode, () -> showCityInfo());
   }

   private void showCityInfo() {
      CityInfo city = cityRepository.getCityInfo();
      // With no context or no loaded city, loading ends with true and nothing is built; otherwise
      // loading ends with false before the views are filled.
      if(getContext() == null || city == null) {
         finishLoading(true);
         return;
      }

      finishLoading(false);

      addPropertyRows(city);
      setupToolbar(city);
      showChildCities(city);
   }

   private void setupToolbar(CityInfo city) {
      String title = city.getName();
      Toolbar toolbar = container.findViewById(R.id.toolbar);
      ((CommonActivity)getActivity()).setSupportActionBar(toolbar);
      ((CommonActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      BaseActivity activity = ((BaseActivity)getActivity());
      if (activity != null){
         activity.setTitle(title);
      }

      // Only this code reveals the hint; for other codes the hint keeps its layout default.
      if("100000000000".equals(cityCode)) {
         container.findViewById(R.id.tv_city_search_hint).setVisibility(View.VISIBLE);
      }
   }

   private void addPropertyRows(CityInfo city) {
      LinearLayout info = container.findViewById(R.id.ll_info);
      int color1 = Color.parseColor("#444444");
      int color2 = Color.parseColor("#777777");
      // Margin dimension in pixels, cut to an int; rows use a third of it as their bottom gap, so
      // 48px gives 16px.
      int padding = (int)App.getInstance().getResources().getDimension(R.dimen.margin);

      List<CityPropertyInfo> properties = city.getPropertyList();
      // Keys are compared after padding, so a repeated key is skipped and the first property's
      // value wins.
      Set<String> keys = new HashSet<>();
      for(int i = 0; i < properties.size(); ++i) {
         CityPropertyInfo property = properties.get(i);
         String key = padCityName(property.getKey());
         if(keys.contains(key)) {
            continue;
         }
         keys.add(key);

         LinearLayout row = new LinearLayout(getContext());
         row.setOrientation(LinearLayout.HORIZONTAL);
         row.setPadding(0, 0, 0, padding / 3);

         TextView name = new TextView(getContext());
         TextView value = new TextView(getContext());
         name.setPadding(padding, 0, padding, 0);
         name.setText(key);
         name.setTextColor(color1);
         name.setTypeface(Typeface.DEFAULT_BOLD);

         value.setText(property.getValue());
         value.setPadding(0, 0, padding, 0);
         value.setTextColor(color2);

         row.addView(name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
         // Zero width with weight 1 makes the value fill the rest of the row and wrap there, while
         // the bold name keeps its natural width.
         row.addView(value, new LinearLayout.LayoutParams(0,
            ViewGroup.LayoutParams.WRAP_CONTENT, 1));

         info.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
      }
   }

   // 要统一地名长度
   private String padCityName(String name) {
      // Keys shorter than six characters get full-width spaces added up to six; a two-character
      // key gets four. Keys of six or more characters come back unchanged.
      int needPadSize = 6 - name.length();
      if(needPadSize <= 0) {
         return name;
      }

      StringBuilder builder = new StringBuilder();
      builder.append(name);
      for(int i = 0; i < needPadSize; ++i) {
         builder.append("　");
      }
      return builder.toString();
   }

   private void showChildCities(CityInfo city) {
      RecyclerView recyclerView = container.findViewById(R.id.rv_city);
      // With no children, the grid keeps its layout visibility and gets no adapter.
      if (city.getChildren() == null || city.getChildren().size() == 0) {
         return;
      }

      recyclerView.setVisibility(View.VISIBLE);
      GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
      recyclerView.setLayoutManager(gridLayoutManager);

      recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
         @Override
         public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,@NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            int pos = parent.getChildAdapterPosition(view);
            // Every position except 3, 7, 11 and so on (the last of each four-cell row) gets a 6dp
            // right gap; for example, (3 + 1) % 4 == 0 skips it. Every cell gets a 6dp bottom gap.
            if((pos + 1) % 4 != 0) {
               outRect.right = AppUtils.dp2px(getContext(), 6.0F);
            }
            outRect.bottom = AppUtils.dp2px(getContext(), 6.0F);
         }
      });
      // Tapping a child opens a new city screen for that child's code.
      recyclerView.setAdapter(new CityItemAdapter(city, code -> openCityByCode(code)));
   }

   private void openCityByCode(String code) {
      CommonActivity.openCitySearch(getContext(), code);
   }

   /**
    * Does nothing; clicks are handled by the lambdas set in createContentView.
    */
   @Override
   public void onClick(View view) {
   }

   private void onSearchButtonClicked(View view) {
      searchCity();
   }

   private void clearSearchInput(View view) {
      searchInput.setText("");
   }

   private boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
      // Only the keyboard's search action is consumed; for other actions this returns false, so
      // default editor handling still runs.
      if(id == EditorInfo.IME_ACTION_SEARCH) {
         searchCity();
         return true;
      }
      return false;
   }

   private void searchCity() {
      // The text is used as typed, without trimming, so input of only spaces still reaches the
      // repository search.
      String cityKey = searchInput.getText().toString();
      if (TextUtils.isEmpty(cityKey)) {
         ToastHelper.makeText(App.getInstance(), "请输入省市区的名称", Toast.LENGTH_SHORT).show();
         return;
      }

      hideKeyboard();

      // Zero hits shows a toast, one hit opens that city directly, and more hits open a dialog to
      // choose from.
      List<CitySummaryInfo> result = cityRepository.search(cityKey);
      if(result.size() <= 0) {
         ToastHelper.makeText(App.getInstance(), "未找到该城市", Toast.LENGTH_SHORT).show();
      } else if (result.size() == 1) {
         openCityByCode(result.get(0).getCode());
      } else {
         // Labels follow the order of result, each shown as "Parent - Name" when a parent exists,
         // so a dialog index maps straight back into result.
         List<String> resultNames = new ArrayList<>();
         for (CitySummaryInfo citySummary : result) {
            if (citySummary.getParent() == null) {
               resultNames.add(citySummary.getName());
            } else {
               resultNames.add(citySummary.getParent().getName() + " - " + citySummary.getName());
            }
         }

         MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
            .title("搜索结果")
            .items(resultNames)
            .itemsCallback((itemDialog, view, position, text) -> onSearchResultSelected(result, itemDialog, view, position, text))
            .build();

         // Replaces the dialog window's background with a white shape with 6dp rounded corners.
         GradientDrawable roundedDraw = new GradientDrawable();
         roundedDraw.setCornerRadius(AppUtils.dp2px(getContext(), 6.0F));
         roundedDraw.setColor(Color.WHITE);
         dialog.getWindow().setBackgroundDrawable(roundedDraw);
         dialog.show();
      }
   }

   private void onSearchResultSelected(List<CitySummaryInfo> result, MaterialDialog dlg,
                                       View v, int which, CharSequence text) {
      // which is the tapped row's index, the same index into result because the labels were built
      // in that order.
      openCityByCode(result.get(which).getCode());
   }

   private void hideKeyboard() {
      try {
         // Any exception here, such as when no view has focus, is caught and printed, and the
         // keyboard stays as it was.
         InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
         inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }
}
