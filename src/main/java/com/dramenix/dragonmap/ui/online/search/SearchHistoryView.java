/*
 * Shows the saved search keywords as tappable tags under a layout with a delete icon, kept in one
 * shared list that is loaded from and saved back to PrefsHelper under one key. The constructor
 * builds a tag adapter over that list, and addHistory and the delete icon change the list in
 * place, save it, then set the adapter again so the tags redraw. Tapping a tag posts its keyword
 * as a SearchKeywordEvent on the default EventBus.
 */
package com.dramenix.dragonmap.ui.online.search;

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

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.PrefsHelper;
import com.dramenix.dragonmap.common.event.SearchKeywordEvent;
import com.dramenix.dragonmap.util.DimensionUtils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SearchHistoryView extends RelativeLayout {

    private TagFlowLayout tagLayout;
    /**
     * The list the adapter was built on; it is changed in place, never swapped for a new list, so
     * the adapter always sees the current keywords.
     */
    private List<String> history;
    private TagAdapter tagAdapter;

    public SearchHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        history = PrefsHelper.loadList("key_search_history");
        // When loadList yields null, an empty list is used so later calls can add and clear
        // without null checks.
        if (history == null) {
            history = new ArrayList<>();
        }

        tagAdapter = new TagAdapter<String>(history) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView textView = new TextView(context);
                textView.setBackgroundResource(R.drawable.bg_search_tag);
                int padding = DimensionUtils.dp2px(context, 10);
                int paddingV = DimensionUtils.dp2px(context, 5);
                textView.setPadding(padding, paddingV, padding, paddingV);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_30));
                textView.setTextColor(Color.parseColor("#666666"));
                textView.setText(s);

                MarginLayoutParams layoutParams = new MarginLayoutParams(
                        MarginLayoutParams.WRAP_CONTENT,
                        MarginLayoutParams.WRAP_CONTENT);
                // The right margin is twice the top and bottom margin, so tags have a wider gap
                // side by side than between rows.
                int space = TagFlowLayout.dip2px(context, 4);
                layoutParams.setMargins(0, space, 2 * space, space);
                textView.setLayoutParams(layoutParams);
                return textView;
            }
        };

        ViewGroup root = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.activity_search_history, null,
                false);
        root.findViewById(R.id.ic_delete).setOnClickListener(v -> {
            history.clear();
            PrefsHelper.saveList(history, "key_search_history");
            // Setting the same adapter again is how the tag layout is made to rebuild its views
            // from the now-empty list.
            tagLayout.setAdapter(tagAdapter);
        });

        tagLayout = root.findViewById(R.id.history_tags);
        tagLayout.setAdapter(tagAdapter);
        tagLayout.setOnTagClickListener((view, i, parent) -> onTagClick(view, i, parent));
        addView(root);
    }

    private boolean onTagClick(View view, int position, FlowLayout parent) {
        // Position is an index into the shared list, and the keyword is sent through the default
        // EventBus's i method.
        EventBus.getDefault().i(new SearchKeywordEvent(history.get(position)));
        return true;
    }

    public void addHistory(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        // Removing first moves a repeated keyword to the front without a copy: with 10 saved
        // keywords, re-adding one gives 9 and then 10 again, with no trim.
        history.remove(keyword);
        history.add(0, keyword);
        // Keep at most 10 recent keywords
        if (history.size() > 10) {
            // A new keyword added to 10 saved ones makes 11, and this drops the oldest, which is
            // the last.
            history.remove(history.size() - 1);
        }
        PrefsHelper.saveList(history, "key_search_history");
        tagLayout.setAdapter(tagAdapter);
    }

}
