/*
 * Screen that lists ToolManager's categories in a vertical RecyclerView driven by
 * ToolDiscoverAdapter. The adapter receives the activity so that tapping a chip launches the tool
 * from it.
 */
package com.dramenix.dragonmap.ui.discover.tool;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.selbetor.bdmapnavi.navigation.search.DividerItemDecoration;

import toolbox.ToolManager;

public class ToolDiscoverFragment extends BaseFragment {
    private RecyclerView toolList;
    private ViewGroup rootView;
    private ToolDiscoverAdapter adapter;

    public static ToolDiscoverFragment newInstance() {
        return new ToolDiscoverFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        rootView = (ViewGroup) layoutInflater.inflate(R.layout.tool_discover_layout, parent, false);
        this.toolList = rootView.findViewById(R.id.tool_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        toolList.setLayoutManager(linearLayoutManager);
        // Adds a line between category rows, configured through DividerItemDecoration's
        // constructor arguments.
        toolList.addItemDecoration(new DividerItemDecoration(getContext(), 1, 0, 2));
        // The adapter reads expanded and animating state from the ToolCategory objects in this
        // list.
        this.adapter = new ToolDiscoverAdapter(getActivity(), ToolManager.getInstance().getCategories());
        toolList.setAdapter(adapter);
        return rootView;
    }
}
