/*
 * Lists all skins in a two-column grid and closes its host activity once a skin changes. onCreate
 * registers with EventBus and onDestroy unregisters, so events arrive only while the fragment
 * exists. createContentView builds the grid and toolbar. fetchData reads the skin store on a
 * background thread, hands the list to the adapter on the UI thread, and then finishes loading.
 * The host must be a CommonActivity, because the toolbar setup casts to it.
 */
package com.dramenix.dragonmap.ui.skin;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.eventbus.SkinChangedEvent;
import com.dramenix.dragonmap.common.ui.BaseLoadDataFragment;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.model.skin.SkinManager;
import com.dramenix.dragonmap.model.skin.SkinStore;
import app.support.AppUtils;
import com.dramenix.dragonmap.util.other.AnalyzeUtil;
import com.dramenix.dragonmap.util.widget.recycler.SkinItemDecoration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SkinFragment extends BaseLoadDataFragment {

    private SkinManagerAdapter mAdapter;
    private View mRootView;
    private RecyclerView mRecyclerView;

    public static SkinFragment newInstance() {
        return new SkinFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        // 埋点
        AnalyzeUtil.sendEvent(AnalyzeUtil.SCR_SKIN, AnalyzeUtil.KEY_ACTION, "show");
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        // The content view must be inflated first, because initToolbar finds the toolbar through
        // mRootView.
        initContentView(inflater, parent);
        initToolbar();
        return mRootView;
    }

    private void initContentView(LayoutInflater inflater, ViewGroup parent) {
        mRootView = inflater.inflate(R.layout.fragment_skin, parent, false);
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerView);

        // 创建一个网格布局管理器
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        // 初始化
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new SkinItemDecoration(AppUtils.dp2px(getContext(), 16)));
        mAdapter = new SkinManagerAdapter();
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    protected void fetchData() {
        // The store is read off the UI thread, and the result goes back through runOnUiThread
        // because the adapter and views may only be touched there.
        new Thread() {
            @Override
            public void run() {
                final SkinStore store = SkinManager.readSkinStore(getContext(), false);
                final Activity activity = getActivity();
                // If the fragment went away during the read, the result is dropped and
                // finishLoading is never called.
                if (activity != null && AppUtils.isFragmentAlive(SkinFragment.this)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // setItems does not notify the adapter, so this explicit
                            // notifyDataSetChanged is what redraws the grid.
                            mAdapter.setItems(store.getSkinList());
                            mAdapter.notifyDataSetChanged();

                            // 加载完成
                            finishLoading(true);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * This is delivered on the main thread. It ends the skin screen after a skin is picked in the
     * adapter or bought in BuySkinDialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(SkinChangedEvent event) {
        if (AppUtils.isFragmentAlive(SkinFragment.this)) {
            getActivity().finish();
        }
    }

    private void initToolbar() {
        CommonActivity activity = (CommonActivity) getActivity();
        Toolbar toolbar = (Toolbar) mRootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.skin_title);
        activity.setSupportActionBar(toolbar);

        // 为了支持回退返回
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with the register call in onCreate, so the bus keeps no reference to a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
    }
}
