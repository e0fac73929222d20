/*
 * Hosts the screen that lists the user's recorded orbits. It sets up the toolbar, a vertical
 * RecyclerView backed by OrbitListAdapter, and an rl_empty view whose click starts recording when
 * location permission is granted. On view creation it registers with EventBus and asks
 * OrbitRepository to load orbits, passing the result to updateList. Create and delete events
 * reread the repository's current list and replace the adapter's items, while image events only
 * rebind rows. EventBus registration in onCreateView is paired with unregistration in
 * onDestroyView, so events arrive only while the views exist.
 */
package com.dramenix.dragonmap.ui.home.online.orbit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.core.event.OrbitCreatedEvent;
import com.dramenix.dragonmap.core.event.OrbitImageUpdatedEvent;
import com.dramenix.dragonmap.core.event.OrbitDeletedEvent;
import app.core.LocationHelper;
import com.dramenix.dragonmap.util.base.WindowUtils;
import app.map.ToastHelper;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.model.orbit.OrbitItem;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrbitListFragment extends BaseFragment implements View.OnClickListener {

    private ViewGroup rootView;
    private OrbitListAdapter adapter;
    private TextView emptyView;

    public static OrbitListFragment newInstance() {
        return new OrbitListFragment();
    }

    private void initRecyclerView() {
        rootView.findViewById(R.id.rl_empty).setOnClickListener(this);

        adapter = new OrbitListAdapter();
        RecyclerView recyclerView = rootView.findViewById(R.id.orbit_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    private void initToolbar() {
        // The cast requires the host activity to be a CommonActivity; any other host throws
        // ClassCastException here.
        CommonActivity aty = (CommonActivity) getActivity();
        Toolbar ttb = rootView.findViewById(R.id.toolbar);
        ttb.setTitle("我的轨迹");
        // Installing the toolbar as the support action bar is what lets the getSupportActionBar
        // calls below return it.
        aty.setSupportActionBar(ttb);

        // 显示Home键
        aty.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        aty.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);

    }

    private void updateList(List<OrbitItem> items) {
        adapter.setItems(items);
        // full_loading_container is shown when the list has at least one item and hidden when it
        // is empty.
        emptyView.setVisibility(items.size() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rl_empty) {
            // Recording opens only with location permission; without it, a short toast says the
            // feature cannot be used.
            if (LocationHelper.hasLocationPermission()) {
                CommonActivity.openOrbitRecord(getContext());
            } else {
                ToastHelper.makeText(App.getInstance(), "没有定位权限，无法使用此功能", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置StatusBar的颜色
        try {
            // Any failure is only printed, and the fragment is still created.
            WindowUtils.setStatusBarLightMode(true, getActivity().getWindow());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // EventBus throws on a second registration, so this relies on onDestroyView unregistering
        // before the view is created again.
        EventBus.getDefault().register(this);
        rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.orbit_view, container, false);

        // emptyView and the adapter must exist before loadOrbits, because its callback calls
        // updateList, which uses both.
        this.emptyView = rootView.findViewById(R.id.full_loading_container);

        // 初始化导航Toolbar
        initToolbar();

        // 初始化RecycleView
        initRecyclerView();

        OrbitRepository.getInstance().loadOrbits((t) -> {
            updateList(t);
        });

        return rootView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelOrbitEvent(OrbitDeletedEvent event) {
        // Rereads the repository's current list instead of removing the one deleted item, then
        // applies the same visibility rule as updateList.
        List<OrbitItem> items = OrbitRepository.getInstance().getOrbits();
        adapter.setItems(items);

        emptyView.setVisibility(items.size() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewOrbitEvent(OrbitCreatedEvent paramOrbitCreatedEvent) {
        // A new orbit is picked up by rereading the whole list from the repository.
        List<OrbitItem> items = OrbitRepository.getInstance().getOrbits();
        updateList(items);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrbitImageEvent(OrbitImageUpdatedEvent event) {
        // Only the image files changed, so the list is not reloaded. Rebinding makes the adapter
        // read each image file from disk again.
        adapter.notifyDataSetChanged();
    }

}
