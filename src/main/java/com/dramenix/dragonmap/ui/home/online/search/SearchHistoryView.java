/*
 * Shows up to ten recent search strings as tags, newest first, saved through SettingsStore under a
 * cache key. initWithCacheKey must run before any other use, because it loads the list, builds the
 * adapter and inflates the layout; until then history and tagLayout are null. Tapping a tag posts
 * a TextPairHolder of the key and the text. The clear button empties the list and saves it.
 */
package com.dramenix.dragonmap.ui.home.online.search;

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
import app.settings.SettingsStore;
import app.support.AppUtils;
import com.selbetor.bdmapnavi.navigation.bus.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 搜索历史标签
 */
public class SearchHistoryView extends RelativeLayout {
    private TagFlowLayout tagLayout;
    private List<String> history;
    private TagAdapter tagAdapter;
    private String cacheKey;

    public SearchHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private String getCacheKey() {
        // An empty or null key falls back to "key_search_history" for storage, but onTagClick
        // posts the raw cacheKey.
        return TextUtils.isEmpty(cacheKey) ? "key_search_history" : cacheKey;
    }

    private void onClearClick(View view) {
        history.clear();
        SettingsStore.saveStringList(history, getCacheKey());
        // Setting the adapter again is how the tag layout is refreshed after the list changes.
        tagLayout.setAdapter(tagAdapter);
    }

    /**
     * Posts with this view's cache key, so each screen can tell its own history apart. Returning
     * true consumes the click.
     */
    private boolean onTagClick(View view, int position, FlowLayout parent) {
        EventBus.getDefault().post(new TextPairHolder(cacheKey, history.get(position)));
        return true;
    }

    /**
     * Empty text is ignored. A repeated search moves to the front instead of being duplicated:
     * [a,b,c] plus "b" gives [b,a,c]. A list at ten that grows to eleven loses its last, oldest
     * entry.
     */
    public void addHistory(String search) {
        if (TextUtils.isEmpty(search)) {
            return;
        }
        history.remove(search);
        history.add(0, search);
        if (history.size() > 10) {
            history.remove(history.size() - 1);
        }
        // Saved after every change, under the same key used to load it.
        SettingsStore.saveStringList(history, getCacheKey());
        tagLayout.setAdapter(tagAdapter);
    }

    public void initWithCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        Context context = getContext();

        // 读历史搜索
        history = SettingsStore.getStringList(getCacheKey());
        // No stored list becomes an empty list, so add and clear can work on it.
        if (history == null) {
            history = new ArrayList<>();
        }

        // 设置Adapter
        tagAdapter = new TagAdapter<String>(history) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView content = new TextView(context);

                content.setBackgroundResource(2131230840);

                // 设置内边距
                int padding_LR = AppUtils.dp2px(context, 10);
                int padding_TB = AppUtils.dp2px(context, 6);
                content.setPadding(padding_LR, padding_TB, padding_LR, padding_TB);

                // 设置字体和大小
                content.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(2131167166));
                content.setTextColor(Color.parseColor("#FF333333"));
                content.setText(s);

                // 设置间距
                ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Margins go on the right and bottom only, spacing the tags from their neighbours.
                int offset = TagFlowLayout.dip2px(context, 10);
                lp.setMargins(0, 0, offset, offset);
                content.setLayoutParams(lp);
                return content;
            }
        };

        // The layout is inflated without a parent, then added to this view as a child.
        ViewGroup root = (ViewGroup) LayoutInflater.from(context).inflate(2131493818, null, false);
        root.findViewById(2131297697).setOnClickListener(this::onClearClick);
        tagLayout = (TagFlowLayout) root.findViewById(2131299740);
        tagLayout.setAdapter(tagAdapter);
        tagLayout.setOnTagClickListener(this::onTagClick);
        addView(root);
    }
}
