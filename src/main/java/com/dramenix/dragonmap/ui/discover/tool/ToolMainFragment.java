/*
 * Recently used tools page. It shows ToolManager's history category as chips, or an empty view
 * when there is none. Tapping the empty view posts GotoToolDiscoverEvent, which ToolActivity
 * handles by switching pages. The fragment listens on EventBus for its view's lifetime, so each
 * AddToolHistoryEvent rebuilds the chips. The same handler is also called directly at creation to
 * fill the first state.
 */
package com.dramenix.dragonmap.ui.discover.tool;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.dialog2.ListBaseAdapter;
import event.AddToolHistoryEvent;
import app.event.GotoToolDiscoverEvent;
import app.map.ToastHelper;

import ads.AdManager;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.common.widget.AutoFlowLayout;
import com.dramenix.dragonmap.model.tool.Tool;
import com.dramenix.dragonmap.model.tool.ToolCategory;
import com.google.android.material.chip.Chip;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import toolbox.ToolManager;

public class ToolMainFragment extends BaseFragment implements View.OnClickListener {
    private View emptyView;
    private ViewGroup rootView;
    private View clearButton;
    private ViewGroup historyLayout;
    private AutoFlowLayout toolsLayout;
    private View historyView;

    /**
     * Clears ToolManager's history and switches the page to the empty view. The old chips stay in
     * toolsLayout but are hidden with historyView.
     */
    private void clearHistory(View view) {
        ToolManager.getInstance().clearHistory();
        emptyView.setVisibility(View.VISIBLE);
        historyView.setVisibility(View.GONE);
        ToastHelper.makeText(App.getInstance(), "清理完毕", Toast.LENGTH_SHORT).show();
    }

    private static void postGotoDiscoverEvent(View forewordView) {
        EventBus.getDefault().post(new GotoToolDiscoverEvent());
    }

    public static ToolMainFragment newInstance() {
        return new ToolMainFragment();
    }

    @Override
    public void onClick(View view) {
        // The tag is the Tool set by getView. Opening a tool also adds it to history, which can
        // trigger an AddToolHistoryEvent back into this fragment.
        Tool tool = (Tool) view.getTag();
        tool.gotoTarget(getActivity());
        ToolManager.getInstance().addHistory(tool.getId());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        rootView = (ViewGroup) layoutInflater.inflate(R.layout.tool_main_layout, parent, false);
        toolsLayout = rootView.findViewById(R.id.history_flow);
        emptyView = rootView.findViewById(R.id.empty_view);
        historyView = rootView.findViewById(R.id.history_layout);
        historyLayout = rootView.findViewById(R.id.history_container);
        clearButton = rootView.findViewById(R.id.clear_btn);
        clearButton.setOnClickListener(v -> clearHistory(v));
        rootView.findViewById(R.id.empty_view).setOnClickListener(v -> postGotoDiscoverEvent(v));
        // Called directly with null; this is valid because the handler never reads its argument.
        onOnAddToolHistoryEvent(null);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Asks AdManager to reload the native ad placement after this page's views are gone.
        AdManager.reloadAd("commonNative");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOnAddToolHistoryEvent(AddToolHistoryEvent event) {
        ToolCategory category = ToolManager.getInstance().getHistoryCategory();
        // A null category changes nothing, so the views stay in their inflated state or in the
        // state clearHistory left.
        if (category != null) {
            emptyView.setVisibility(View.GONE);
            historyView.setVisibility(View.VISIBLE);
            toolsLayout.setAdapter(new ListBaseAdapter(category.getToolList()) {

                @Override
                public View getView(int index) {
                    View root = LayoutInflater.from(App.getInstance()).inflate(R.layout.discover_tool_chip, null);
                    Chip chip = root.findViewById(R.id.chip);
                    Tool t = category.getToolList().get(index);
                    chip.setText(t.getNameResId());
                    chip.setTag(t);
                    chip.setOnClickListener(ToolMainFragment.this::onClick);
                    return root;
                }
            });
            // showNativeAd is called only while the container has no children, so later history
            // events do not request another ad once one has been added.
            if (historyLayout.getChildCount() == 0) {
                AdManager.showNativeAd(historyLayout, "commonNative");
            }
        }
    }
}
