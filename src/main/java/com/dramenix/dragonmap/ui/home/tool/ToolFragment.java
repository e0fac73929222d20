/*
 * Shows the tools screen: a four-column grid of ToolAdapter cells with GridItemDecoration lines,
 * in which the ad cell fills a whole row. The toolbar gets a title and an up arrow, and the cast
 * there requires the host to be a CommonActivity. The native ad is destroyed together with the
 * view.
 */
package com.dramenix.dragonmap.ui.home.tool;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.core.ad.AdHelper;
import com.dramenix.dragonmap.util.helper.EventTracker;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.common.ui.CommonActivity;

public class ToolFragment extends BaseFragment {
    private ViewGroup rootView;
    private ToolAdapter adapter;

    private void setupActionBar() {
        setToolbarTitle(2131755098);
        ((CommonActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public static ToolFragment newInstance() {
        return new ToolFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(2131492966, container, false);
        setupActionBar();
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.tool_recycler_view);

        // Four columns match GridItemDecoration, which also treats every four children as one row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // the ad cell (type 7) spans the whole row
                return recyclerView.getAdapter().getItemViewType(position) == 7 ? 4 : 1;
            }
        });
        recyclerView.addItemDecoration(new GridItemDecoration(getContext()));
        recyclerView.setLayoutManager(layoutManager);
        // A new ToolAdapter is built every time the view is created, so its VIP check runs again
        // then.
        adapter = new ToolAdapter();
        recyclerView.setAdapter(adapter);

        EventTracker.track("e_tool_show");
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the commonNative ad that ToolAdapter shows in its ad cell.
        AdHelper.destroyNative("commonNative");
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
