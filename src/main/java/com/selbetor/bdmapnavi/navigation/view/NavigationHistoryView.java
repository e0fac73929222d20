/*
 * Keeps recent navigation destinations, shows them as tappable tags and stores them in
 * SharedPreferences as one comma-joined string of "name_latitude_longitude" entries. initView must
 * run first: it loads the stored list, builds the tag adapter over it and inflates the layout that
 * holds the clear control and the tag layout. addHistory and the clear control change that same
 * list, save it and reset the adapter so the tags redraw. Tapping a tag parses its entry and posts
 * a HistoryClickEvent on the default EventBus.
 */
package com.selbetor.bdmapnavi.navigation.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dramenix.dragonmap.R;
import com.selbetor.bdmapnavi.navigation.event.HistoryClickEvent;
import com.selbetor.bdmapnavi.navigation.bus.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 导航地点历史记录
 */
public class NavigationHistoryView extends RelativeLayout {

    private String historyKey;
    private TagFlowLayout tagLayout;
    private TagAdapter tagAdapter;
    /**
     * In-memory history, newest first; the adapter, the tag click handler and saveHistory all work
     * on this one list.
     */
    private List<String> historyList;

    public NavigationHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only works after initView, which is the only place historyList and tagLayout are set. An
     * empty or null addr is ignored.
     */
    public void addHistory(Context context, String addr, double latitude, double longitude) {

        if (TextUtils.isEmpty(addr)) {
            return;
        }
        // 记录格式：名称_纬度_经度，最多保留10条
        String addLink = addr + "_" + latitude + "_" + longitude;
        // Removing an equal entry first moves a repeated destination to the front instead of
        // storing it twice; adding "Park_31.2_121.5" when it is third leaves it first with the
        // list length unchanged.
        historyList.remove(addLink);
        historyList.add(0, addLink);
        // Each call adds at most one entry, so dropping only the last one keeps a list of ten at
        // ten.
        if (historyList.size() > 10) {
            historyList.remove(historyList.size() - 1);
        }
        saveHistory(context, historyList, getHistoryKey());
        // Setting the adapter again makes the tag layout rebuild its tags so the change shows.
        tagLayout.setAdapter(tagAdapter);
    }

    public void initView(String key) {
        this.historyKey = key;
        final Context context = this.getContext();
        // loadHistory returns null only when reading or splitting the stored value throws; the
        // empty-list fallback keeps later add and clear calls working.
        this.historyList = loadHistory(context, getHistoryKey());
        if (this.historyList == null) {
            this.historyList = new ArrayList<>();
        }

        tagAdapter = new TagAdapter<String>(historyList) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = new TextView(context);
                tv.setBackgroundResource(R.drawable.a);
                int px_10dp = dpToPx(context, 10);
                int px_6dp = dpToPx(context, 6);
                tv.setPadding(px_10dp, px_6dp, px_10dp, px_6dp);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.a));
                tv.setTextColor(Color.parseColor("#FF333333"));
                String name = s;
                try {
                    // Only the name part is displayed; an entry without an underscore is shown
                    // whole.
                    name = s.split("_")[0];
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tv.setText(name);
                ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams
                        (ViewGroup.MarginLayoutParams.WRAP_CONTENT,
                                ViewGroup.MarginLayoutParams.WRAP_CONTENT);
                int padding = TagFlowLayout.dip2px(context, 10);
                lp.setMargins(0, 0, padding, padding);
                tv.setLayoutParams(lp);
                return tv;
            }
        };


        View view = LayoutInflater.from(context).inflate(R.layout.l, null, false);
        view.findViewById(R.id.g).setOnClickListener((v) -> {
            clearHistory(context, v);
        });
        tagLayout = view.findViewById(R.id.S);
        tagLayout.setAdapter(tagAdapter);
        tagLayout.setOnTagClickListener((view1, position, parent) -> {
            onTagClick(view1, position, parent);
            return true;
        });

        this.addView(view);
    }

    private static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 10dp at density 2.75
        // gives 27.5 + 0.5 = 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private String getHistoryKey() {
        // A null or empty key falls back to the default, so views initialized without a key share
        // one stored list.
        if (TextUtils.isEmpty(this.historyKey)) {
            return "key_navigation_history";
        }
        return historyKey;
    }

    private void clearHistory(Context context, View clearBtn) {
        this.historyList.clear();
        saveHistory(context, historyList, getHistoryKey());
        tagLayout.setAdapter(tagAdapter);
    }

    private boolean onTagClick(View view, int position, FlowLayout parent) {

        try {
            // position follows the adapter's order over historyList. An entry with fewer than
            // three parts or unparseable coordinates throws and is caught, so no event is posted
            // for it.
            String[] addrs = historyList.get(position).split("_");
            HistoryClickEvent event = new HistoryClickEvent(addrs[0], Double.parseDouble(addrs[1]), Double.parseDouble(addrs[2]));
            EventBus.getDefault().post(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Cached on first use, so the Context passed first decides which object every later call gets.
     */
    private static SharedPreferences prefs;

    private static SharedPreferences getPrefs(Context context) {
        if (NavigationHistoryView.prefs == null) {
            NavigationHistoryView.prefs = context.getSharedPreferences("share_prefile_nav", Context.MODE_PRIVATE);
        }
        return NavigationHistoryView.prefs;
    }

    private static synchronized String getPrefString(Context context, String key, String defaultValue) {
        return getPrefs(context).getString(key, defaultValue);
    }

    private static synchronized void putPrefString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).commit();
    }

    @Nullable
    private static ArrayList<String> loadHistory(Context context, String prefKey) {
        // With no stored value the result is an empty list, not null.
        ArrayList<String> his = new ArrayList<>();
        try {
            String string = getPrefString(context, prefKey, null);
            if (string != null) {
                String[] split = string.split(",");
                for (int i = 0; i < split.length; i++) {
                    his.add(split[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            his = null;
        }
        return his;
    }

    private static void removePref(Context context, String key) {
        getPrefs(context).edit().remove(key).commit();
    }

    private static void saveHistory(Context context, Collection<String> list, String key) {
        // An empty list removes the key instead of storing an empty string, so the next load
        // yields an empty list.
        if (list != null && list.size() > 0) {
            StringBuilder sb = new StringBuilder();
            String[] split = list.toArray(new String[list.size()]);
            for (int i = 0; i < split.length; i++) {
                sb.append(split[i]);
                if (i < split.length - 1) {
                    sb.append(",");
                }
            }
            putPrefString(context, key, sb.toString());
        } else {
            removePref(context, key);
        }
    }

}
