/*
 * Builds the tools screen. It inflates the layout, sets the title, enables the up arrow on the
 * host's action bar, lays the tool entries out in a three-column grid backed by a new ToolAdapter,
 * and records a show event each time the view is created.
 */
package com.dramenix.dragonmap.ui.discover.tool;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.util.stats.EventTracker;

public class ToolFragment extends BaseFragment {

    private ViewGroup rootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_tool, container, false);

        // The host must be a CommonActivity with a support action bar, because the cast below
        // enables the up arrow on it.
        this.setTitle(R.string.action_tools);

        ((CommonActivity) this.getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this.getContext(), 3));
        recyclerView.setAdapter(new ToolAdapter());

        // Fires on every onCreateView, so recreating the view counts as another show.
        EventTracker.trackEvent("e_tool_show");

        return rootView;
    }
}
