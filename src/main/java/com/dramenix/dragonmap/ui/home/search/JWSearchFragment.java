/*
 * Lets the user search by longitude and latitude, typed either as one free-text pair (decimal or
 * degrees/minutes/seconds) or in six separate DMS fields, with a radio group showing one input
 * form at a time. Each input path checks that longitude lies strictly inside (-180,180) and
 * latitude inside (-90,90). It then adds the pair to a search history stored under
 * "key_search_history4" and posts a SearchLocationItem with latitude first. The fragment is
 * registered on EventBus while its view exists. When a history entry with that same key is
 * clicked, TextPairHolder events refill both the text field and the DMS fields. History text is
 * always "longitude，latitude" separated by a full-width comma, which is the form the event handler
 * splits on.
 */
package com.dramenix.dragonmap.ui.home.search;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;

import java.util.Locale;

import app.event.SearchLocationItem;
import app.event.TextPairHolder;

import app.map.ToastHelper;

import app.core.LocationHelper;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class JWSearchFragment extends BaseFragment {

    private ViewGroup rootView;

    private EditText searchInput;
    private ImageView clearButton;

    private SearchHistoryView historyView;

    private EditText lonDegreeInput;
    private EditText lonMinuteInput;
    private EditText lonSecondInput;
    private EditText latDegreeInput;
    private EditText latMinuteInput;
    private EditText latSecondInput;

    /**
     * Any failure, such as no view currently having focus, is printed and ignored so that the
     * search still runs.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindDmsInputs() {
        lonDegreeInput = rootView.findViewById(R.id.lon_degree);
        lonMinuteInput = rootView.findViewById(R.id.lon_min);
        lonSecondInput = rootView.findViewById(R.id.lon_sec);

        latDegreeInput = rootView.findViewById(R.id.lat_degree);
        latMinuteInput = rootView.findViewById(R.id.lat_min);
        latSecondInput = rootView.findViewById(R.id.lat_sec);

        // Longitude and latitude are validated separately, so both error toasts can appear for one
        // tap.
        rootView.findViewById(R.id.search_by_jw_for_input_jw_dms).setOnClickListener(v -> {
            double j;
            try {
                // Degrees and minutes must be integers and seconds may be decimal; an empty or
                // non-numeric field throws and is reported like an out-of-range value.
                j = LocationHelper.toDecimal(Integer.parseInt(lonDegreeInput.getText().toString()), Integer.parseInt(lonMinuteInput.getText().toString()), Double.parseDouble(lonSecondInput.getText().toString()));
                // The bounds are exclusive, so exactly 180 is rejected.
                if (j <= -180 || j >= 180) {
                    throw new RuntimeException();
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastHelper.makeText(App.getInstance(), "格式错误，经度范围(-180,180)", Toast.LENGTH_SHORT).show();
                // Double.MAX_VALUE marks an invalid longitude so latitude is still checked, but
                // nothing is posted.
                j = Double.MAX_VALUE;
            }

            try {
                double w = LocationHelper.toDecimal(Integer.parseInt(latDegreeInput.getText().toString()), Integer.parseInt(latMinuteInput.getText().toString()), Double.parseDouble(latSecondInput.getText().toString()));
                if (w <= -90 || w >= 90) {
                    throw new RuntimeException();
                }
                if (j != Double.MAX_VALUE) {
                    // Locale.US keeps '.' as the decimal mark, so the history entry can be parsed
                    // back with Double.parseDouble.
                    String text = String.format(Locale.US, "%.6f", j) + "，" + String.format(Locale.US, "%.6f", w);
                    historyView.addHistory(text);
                    // The constructor takes latitude first, then longitude.
                    EventBus.getDefault().post(new SearchLocationItem(w, j));
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastHelper.makeText(App.getInstance(), "格式错误，纬度范围(-90,90)", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void bindViews() {
        searchInput = rootView.findViewById(R.id.jw_search_input_jw);
        clearButton = rootView.findViewById(R.id.clear_search_text_for_input_jw);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while the field has text.
                clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        clearButton.setOnClickListener(v1 -> searchInput.setText(""));

        rootView.findViewById(R.id.search_by_jw_for_input_jw).setOnClickListener(v -> {
            hideKeyboard();
            double j, w;
            try {
                // Normalises the text before splitting: ASCII commas become the full-width
                // separator, spaces are dropped and the Chinese unit characters become the degree,
                // minute and second symbols. For example, "116°23′30″, 39°54′20″" becomes
                // "116°23′30″，39°54′20″".
                String input = searchInput.getText().toString();
                input = input.replaceAll(",", "，");
                input = input.replaceAll(" ", "");
                input = input.replaceAll("度", "°");
                input = input.replaceAll("分", "′");
                input = input.replaceAll("秒", "″");
                String divChar = "，";

                // Fewer than two parts makes the parsers index past the array, and that is caught
                // below as a format error.
                String[] jwStrings = input.split(divChar);
                // A degree sign selects DMS parsing for both parts; otherwise both must be plain
                // decimals, e.g. "116.4,39.9" gives 116.4 and 39.9.
                if (input.contains("°") || input.contains("度")) {
                    double[] ds = parseDmsPair(jwStrings);
                    j = ds[0];
                    w = ds[1];
                } else {
                    double[] ds = parseDecimalPair(jwStrings);
                    j = ds[0];
                    w = ds[1];
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastHelper.makeText(App.getInstance(), "请输入正确的经纬度", Toast.LENGTH_SHORT).show();
                return;
            }

            // Bounds are exclusive and are checked together, so one toast covers both ranges.
            if (j <= -180 || j >= 180 || w <= -90 || w >= 90) {
                ToastHelper.makeText(App.getInstance(), "经度范围(-180,180)，纬度范围(-90,90)", Toast.LENGTH_SHORT).show();
                return;
            }

            // Unlike the DMS-field path, this uses the default double formatting.
            String text = j + "，" + w;
            historyView.addHistory(text);
            EventBus.getDefault().post(new SearchLocationItem(w, j));
        });
    }

    public static JWSearchFragment newInstance() {
        return new JWSearchFragment();
    }

    /**
     * Each part is split on "°" for degrees, then the rest on "′" for minutes and on "″" for
     * seconds; "116°23′30″" yields toDecimal(116, 23, 30.0). The first part is longitude and the
     * second latitude.
     */
    private double[] parseDmsPair(String[] jwStrings) {
        double j = LocationHelper.toDecimal(Integer.parseInt(jwStrings[0].split("°")[0]), Integer.parseInt(jwStrings[0].split("°")[1].split("′")[0]), Double.parseDouble(jwStrings[0].split("°")[1].split("′")[1].split("″")[0]));
        double w = LocationHelper.toDecimal(Integer.parseInt(jwStrings[1].split("°")[0]), Integer.parseInt(jwStrings[1].split("°")[1].split("′")[0]), Double.parseDouble(jwStrings[1].split("°")[1].split("′")[1].split("″")[0]));
        return new double[]
                {j, w};
    }

    private double[] parseDecimalPair(String[] pairs) {
        double j = Double.parseDouble(pairs[0]);
        double w = Double.parseDouble(pairs[1]);
        return new double[]
                {j, w};
    }

    /**
     * Any checked id other than the DMS option shows the decimal form, so exactly one of the two
     * groups is visible.
     */
    private static void onInputModeChecked(View dmsGroup, View decimalGroup, RadioGroup group, int checkedId) {
        dmsGroup.setVisibility(checkedId == R.id.input_mode_dms ? View.VISIBLE : View.GONE);
        decimalGroup.setVisibility(checkedId == R.id.input_mode_dms ? View.GONE : View.VISIBLE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so events are received only while the
        // view exists.
        EventBus.getDefault().register(this);
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_search_input_decimal, container, false);
        RadioGroup radioGroup = rootView.findViewById(R.id.input_mode);
        View dmsInput = rootView.findViewById(R.id.jw_dms_input);
        View decimalInput = rootView.findViewById(R.id.jw_decimal_input);
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> onInputModeChecked(dmsInput, decimalInput, group, checkedId));

        // historyView is assigned after the click listeners are set; this works because it is read
        // only when a search button is tapped.
        bindViews();
        bindDmsInputs();

        historyView = rootView.findViewById(R.id.history_view);
        // This key must match the one checked in onEarthSearchTagClickEvent.
        historyView.setup("key_search_history4");
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEarthSearchTagClickEvent(TextPairHolder message) {
        try {
            // History views elsewhere post the same event type, so entries under other keys are
            // ignored.
            if ("key_search_history4".equals(message.first)) {
                searchInput.setText(message.second);
                // A stored entry splits on the full-width comma into longitude first and latitude
                // second; malformed text throws and is only printed.
                double lon = Double.parseDouble(message.second.split("，")[0]);
                double lat = Double.parseDouble(message.second.split("，")[1]);

                lonDegreeInput.setText(String.valueOf(LocationHelper.degrees(lon)));
                lonMinuteInput.setText(String.valueOf(LocationHelper.minutes(lon)));
                lonSecondInput.setText(LocationHelper.seconds(lon));
                latDegreeInput.setText(String.valueOf(LocationHelper.degrees(lat)));
                latMinuteInput.setText(String.valueOf(LocationHelper.minutes(lat)));
                latSecondInput.setText(LocationHelper.seconds(lat));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
