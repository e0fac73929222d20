/*
 * Hosts three BottomBarItemView tabs found in an inflated layout and keeps at most one of them
 * selected, by index. A click on any tab selects it with animation and reports its index to the
 * TabSelectListener. select and setSelectedIndex let outside code change the selection.
 */
package com.dramenix.dragonmap.ui.main.view.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;

import java.util.ArrayList;

public class MainBottomBarView extends RelativeLayout {

    private TabSelectListener listener;

    private ArrayList<BottomBarItemView> items = new ArrayList<>();

    public MainBottomBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initItems();
    }


    private void onItemClicked(View view) {
        for (int i = 0; i < items.size(); i++) {
            // Matches by view id because each item reports itself as the click source; the tab
            // whose id equals the clicked one is selected and the rest are deselected.
            updateItem(i, items.get(i).getId() == view.getId());
        }
    }

    private void updateItem(int index, boolean selected) {
        // Only the newly selected index is reported, and it is reported before that tab starts
        // animating; deselected tabs produce no callback.
        if (selected && listener != null) {
            listener.onTabSelected(index, selected);
        }
        items.get(index).setSelected(selected, false);
    }


    public void initItems() {

        LayoutInflater.from(getContext()).inflate(R.layout.view_bottom_bar, this);
        // each row: tab view id, unselected animation, selected animation, title
        int[][] values = new int[][]{

                new int[]{R.id.map_tab_key, R.raw.map_key_unselected, R.raw.map_key_selected, R.string.main_tab_online},

                new int[]{R.id.discover_tab_key, R.raw.discover_unselected, R.raw.discover_selected, R.string.main_tab_discover},
                new int[]{R.id.game_tab_key, R.raw.game_unselected, R.raw.game_selected, R.string.main_tab_me}
        };
        for (int i = 0; i < values.length; i++) {
            BottomBarItemView tab = (BottomBarItemView) findViewById(values[i][0]);
            tab.setItem(values[i][1], values[i][2], values[i][3]);
            tab.setOnClickListener(this::onItemClicked);
            items.add(tab);
            // The first tab is hidden but is still added to items, so indices 0 to 2 keep their
            // positions; the bar then starts on index 1 without animation.
            if (i == 0 && !App.getInstance().shouldInitSdk()) {
                tab.setVisibility(GONE);
            }
        }

        //initial state
        setSelectedIndex(1, true);
    }

    //supplied method for outer
    public void select(int position) {
        // Animated selection that, unlike a click, does not call the listener.
        setSelectedIndex(position, false);
    }

    public void setSelectedIndex(int index, boolean noAnimator) {
        for (int i = 0; i < items.size(); i++) {
            // An index outside 0 to size-1 leaves every tab deselected.
            if (index == i) {
                items.get(i).setSelected(true, noAnimator);
            } else {
                items.get(i).setSelected(false, noAnimator);
            }
        }
    }


    public void setListener(TabSelectListener listener) {
        this.listener = listener;
    }

    public interface TabSelectListener {
        boolean onTabSelected(int position, boolean selected);
    }
}
