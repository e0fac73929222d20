/*
 * Shows saved search keywords as tags in a flow layout and persists them through SettingsStore
 * under a key chosen in setup. setup must run before the other methods: it loads the list, builds
 * the adapter over that same list and inflates the widget. addHistory and the clear button change
 * the list, save it and reset the adapter so the tags redraw. Tapping a tag posts a TextPairHolder
 * on EventBus.
 */
package com.dramenix.dragonmap.ui.home.search;

import app.settings.SettingsStore;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.event.TextPairHolder;

import app.support.AppUtils;

import com.dramenix.dragonmap.R;
import com.selbetor.bdmapnavi.navigation.bus.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

// 显示历史记录的view
public class SearchHistoryView extends RelativeLayout {

    private List<String> history;
    private TagAdapter<String> adapter;
    private String historyKey;
    private TagFlowLayout tagLayout;

    public SearchHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private String getHistoryKey() {
        // An empty or null key falls back to the shared default key.
        return TextUtils.isEmpty(historyKey) ? "key_search_history2" : historyKey;
    }

    private void onClearClicked(View v) {
        history.clear();
        SettingsStore.saveStringList(history, getHistoryKey());
        // Resetting the adapter redraws the tags from the emptied list, because the adapter wraps
        // the same list object.
        tagLayout.setAdapter(adapter);
    }

    private boolean onTagClicked(String historyKey, View view, int position, FlowLayout fl) {
        // The event carries the key passed to setup as given, not the fallback from getHistoryKey.
        EventBus.getDefault().post(new TextPairHolder(historyKey, history.get(position)));
        return true;
    }

    public void addHistory(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        // Re-adding an existing keyword moves it to the front instead of duplicating it; with ten
        // entries, adding a new eleventh drops the oldest one at the end.
        history.remove(keyword);
        history.add(0, keyword);
        if (history.size() > 10)
            history.remove(history.size() - 1);
        SettingsStore.saveStringList(history, getHistoryKey());
        tagLayout.setAdapter(adapter);
    }

    public void setup(String historyKey) {
        this.historyKey = historyKey;
        Context context = getContext();
        history = SettingsStore.getStringList(getHistoryKey());
        if (history == null) {
            history = new ArrayList<>();
        }
        adapter = new TagAdapter<String>(history) {
            @Override
            public View getView(FlowLayout parent, int position, String keyword) {
                // Each tag is built in code: a padded background, 14sp text, and 10dp right and
                // bottom margins that space the tags apart.
                TextView tv = new TextView(context);
                tv.setBackgroundResource(R.drawable.bg_history);
                int px10 = AppUtils.dp2px(context, 10.0F);
                int px6 = AppUtils.dp2px(context, 6.0F);
                tv.setPadding(px10, px6, px10, px6);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.sp14));
                tv.setTextColor(Color.parseColor("#FF333333"));
                tv.setText(keyword);
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int space = TagFlowLayout.dip2px(context, 10.0F);
                params.setMargins(0, 0, space, space);
                tv.setLayoutParams(params);
                return tv;
            }
        };
        ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.widget_history, null, false);

        layout.findViewById(R.id.layout_clear).setOnClickListener(this::onClearClicked);
        tagLayout = layout.findViewById(R.id.tag_layout);
        tagLayout.setAdapter(adapter);
        tagLayout.setOnTagClickListener((view, position, fl) -> onTagClicked(historyKey, view, position, fl));

        addView(layout);
    }
}
