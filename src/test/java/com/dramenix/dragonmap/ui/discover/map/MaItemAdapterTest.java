/*
 * Builds the adapter with two titled MapItems and a listener that collects each reported map,
 * binds each row into its own holder, and checks which CheckBox is ticked before and after a click
 * on the second row.
 */
package com.dramenix.dragonmap.ui.discover.map;

import android.widget.CheckBox;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.map.MapItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The older single-choice map list: the first row starts checked; a click moves the check and reports that map. */
@RunWith(RobolectricTestRunner.class)
public class MaItemAdapterTest {

    private static MapItem map(String title) {
        MapItem item = new MapItem();
        item.setTitle(title);
        return item;
    }

    @Test
    public void clickMovesTheSingleCheck() {
        List<MapItem> picked = new ArrayList<>();
        // picked::add records each map that the adapter reports on a click.
        MaItemAdapter adapter = new MaItemAdapter(Arrays.asList(map("世界"), map("中国")), picked::add);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // Two separate holders are created, so both rows can be inspected at once.
        RecyclerView.ViewHolder first = adapter.onCreateViewHolder(parent, 0);
        RecyclerView.ViewHolder second = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(first, 0);
        adapter.onBindViewHolder(second, 1);
        CheckBox firstBox = first.itemView.findViewById(R.id.title);
        CheckBox secondBox = second.itemView.findViewById(R.id.title);
        assertTrue(firstBox.isChecked());
        assertFalse(secondBox.isChecked());

        // Both rows are bound again after the click, because the assertions read the boxes as the
        // adapter binds them; the first reported map must be 中国.
        secondBox.performClick();
        adapter.onBindViewHolder(first, 0);
        adapter.onBindViewHolder(second, 1);
        assertEquals("中国", picked.get(0).getTitle());
        assertFalse(firstBox.isChecked());
        assertTrue(secondBox.isChecked());
    }
}
