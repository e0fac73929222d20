/*
 * Lets the user type a longitude and a latitude, checks that both parse as numbers and lie
 * strictly inside (-180,180) and (-90,90), saves the pair as a history tag and posts a
 * SearchLocationItem on the EventBus. onCreateView wires the two boxes, their clear buttons, the
 * search button and a SearchHistoryView keyed "key_search_history3", and registers the fragment on
 * the bus; onDestroyView unregisters it. A tap on a history tag returns as a TextPairHolder event,
 * whose text is split on the full-width comma to refill both boxes. The text format written in
 * searchByCoordinates and the split in onEarthSearchTagClickEvent must therefore stay in step.
 */
package com.dramenix.dragonmap.ui.home.online.search;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import app.event.SearchLocationItem;
import app.event.TextPairHolder;
import app.map.ToastHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 经纬度搜索
 */
public class JWSearchFragment extends BaseFragment {

    private ViewGroup rootView;
    private EditText latitudeEdit;
    private EditText longitudeEdit;
    private ImageView clearLatitudeButton;
    private ImageView clearLongitudeButton;
    private SearchHistoryView historyView;

    /**
     * Any failure here is caught and printed, so a failed keyboard hide never stops the search
     * that follows. One such failure is no focused view, where getCurrentFocus returns null.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearLongitude(View clickView) {
        longitudeEdit.setText("");
    }

    private void clearLatitude(View clickView) {
        latitudeEdit.setText("");
    }

    /**
     * Longitude is parsed first, then latitude. If either fails, for example on empty or
     * non-numeric text, the "请输入经纬度" toast is shown and nothing is saved or posted.
     */
    private void searchByCoordinates(View clickView) {
        hideKeyboard();
        double longitude, latitude;
        try {
            longitude = Double.parseDouble(longitudeEdit.getText().toString());
            latitude = Double.parseDouble(latitudeEdit.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.makeText(App.getInstance(), "请输入经纬度", Toast.LENGTH_SHORT).show();
            return;
        }
        // The bounds are exclusive. Longitude 116.4 with latitude 39.9 passes, while latitude 90
        // or longitude -180 fails and shows the range toast.
        if (longitude <= -180 || longitude >= 180 || latitude <= -90 || latitude >= 90) {
            ToastHelper.makeText(App.getInstance(), "经纬范围(-180,180)，纬度范围(-90,90)", Toast.LENGTH_SHORT).show();
            return;
        }
        // Stored as longitude, full-width comma, latitude, so 116.4 and 39.9 give "116.4，39.9".
        // onEarthSearchTagClickEvent splits on that same character in that same order.
        historyView.addHistory(longitude + "，" + latitude);
        // The constructor takes latitude first, the reverse of the history text order.
        // SearchActivity finishes itself when this event arrives.
        EventBus.getDefault().post(new SearchLocationItem(latitude, longitude));
    }

    public static JWSearchFragment newInstance() {
        return new JWSearchFragment();
    }

    /**
     * 设置14sp大小的提示文字
     */
    private void setSmallHint(EditText target, String hint) {
        SpannableString ss = new SpannableString(hint);
        // With dip set to true the 14 is in density-independent pixels. The span covers the whole
        // hint, so only the hint shrinks and typed text keeps the box's own size.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        target.setHint(new SpannedString(ss));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registering here pairs with the unregister in onDestroyView, so registrations stay
        // balanced each time the view is recreated.
        EventBus.getDefault().register(this);
        rootView = (ViewGroup) inflater.inflate(2131493039, container, false);

        longitudeEdit = (EditText) rootView.findViewById(2131297961);
        clearLongitudeButton = (ImageView) rootView.findViewById(2131297699);
        longitudeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // INVISIBLE rather than GONE keeps the button's space in the layout, so the box
                // does not shift as text appears or disappears.
                if (s.length() == 0) {
                    clearLongitudeButton.setVisibility(View.INVISIBLE);
                } else {
                    clearLongitudeButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        setSmallHint(longitudeEdit, "输入GPS经度");
        clearLongitudeButton.setOnClickListener(this::clearLongitude);

        latitudeEdit = (EditText) rootView.findViewById(2131297962);
        clearLatitudeButton = (ImageView) rootView.findViewById(2131297700);
        latitudeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    clearLatitudeButton.setVisibility(View.INVISIBLE);
                } else {
                    clearLatitudeButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        setSmallHint(latitudeEdit, "输入GPS纬度");
        clearLatitudeButton.setOnClickListener(this::clearLatitude);

        rootView.findViewById(2131299541).setOnClickListener(this::searchByCoordinates);
        historyView = (SearchHistoryView) rootView.findViewById(2131299535);
        historyView.initWithCacheKey("key_search_history3");

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEarthSearchTagClickEvent(TextPairHolder event) {
        try {
            // Every history view posts this event type. The key check makes only this
            // fragment's own history fill the boxes.
            if ("key_search_history3".equals(event.first)) {
                // "116.4，39.9" gives "116.4" and "39.9". Text without the full-width comma makes
                // index 1 throw before either box is written, and the catch leaves both boxes
                // unchanged.
                String v = event.second;
                String longitude = v.split("，")[0];
                String latitude = v.split("，")[1];

                longitudeEdit.setText(longitude);
                // Moves the cursor to the end of the inserted value.
                longitudeEdit.setSelection(longitude.length());
                latitudeEdit.setText(latitude);
                latitudeEdit.setSelection(latitude.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
