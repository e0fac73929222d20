/*
 * Shows panoramic maps in two linked lists. The right list holds group names. The left list is a
 * three-column grid in which each group's header is followed by its maps. onCreate reads the
 * storage key from "param_type", and onCreateView inflates the layout and calls
 * setupRecyclerViews. setupRecyclerViews builds both adapters, then passes loadMapData into a
 * chain whose result reaches the observer's onNext, which hands the same PanoramicMapData to both
 * adapters. Tapping a group on the right calls scrollToGroup, which brings that group's header to
 * the top of the grid.
 */
package com.dramenix.dragonmap.ui.home.panoramic;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.browser.R;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.common.widget.DiscoverItemTouchListener;
import com.dramenix.dragonmap.model.common.SimpleObserver;
import com.dramenix.dragonmap.model.panoramic.PanoramicMapData;
import com.dramenix.dragonmap.util.ViewUtils;
import com.dramenix.dragonmap.util.json.JsonUtils;
import com.dramenix.dragonmap.util.storage.LocalStore;

public class PanoramicFragment extends BaseFragment {
    /**
     * Key used to read the Base64 JSON data from LocalStore. It is "" when the argument is absent
     * and null when the fragment has no arguments at all.
     */
    private String paramType;
    private ViewGroup rootView;
    private PanoramicRightAdapter rightAdapter;
    private PanoramicLeftAdapter leftAdapter;

    private void setupRecyclerViews() {
        RecyclerView rightView = (RecyclerView) rootView.findViewById(R.id.right);
        RecyclerView leftView = (RecyclerView) rootView.findViewById(R.id.left);
        // The grid's layout manager is used by rightAdapter's callback and by the span lookup, so
        // both of them act on this grid.
        GridLayoutManager leftLayoutManager = new GridLayoutManager(getContext(), 3);
        rightView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // The callback captures leftLayoutManager. leftAdapter is assigned further down, but it is
        // read only when a group is tapped.
        rightAdapter = new PanoramicRightAdapter(groupName -> scrollToGroup(leftLayoutManager, groupName));
        // One touch listener instance is added to both lists.
        DiscoverItemTouchListener touchListener = new DiscoverItemTouchListener();
        leftView.addOnItemTouchListener(touchListener);
        rightView.addOnItemTouchListener(touchListener);
        rightView.setAdapter(rightAdapter);
        // Map cells take 1 of the 3 spans and headers take all 3, so each header gets its own row
        // and maps wrap three to a row. A group of 4 maps fills a header row, a row of 3 and a row
        // of 1.
        leftLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // leftAdapter is assigned just below. The lookup runs only during layout, which
                // happens after the adapter is set, so it is not null here.
                int itemViewType = leftAdapter.getItemViewType(i);
                if (itemViewType == PanoramicLeftAdapter.TYPE_MAP_ITEM) {
                    return 1;
                }
                return leftLayoutManager.getSpanCount();
            }
        });
        leftView.setLayoutManager(leftLayoutManager);
        leftAdapter = new PanoramicLeftAdapter();
        leftView.setAdapter(leftAdapter);
        leftView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                int type = leftAdapter.getItemViewType(position);
                // Group headers get 12 dp of space above, 7 dp below and 4 dp on the left. Map
                // cells get only 3 dp below.
                if (type == PanoramicLeftAdapter.TYPE_GROUP_ITEM) {
                    outRect.top = ViewUtils.dp(getContext(), 12.0F);
                    outRect.bottom = ViewUtils.dp(getContext(), 7.0F);
                    outRect.left = ViewUtils.dp(getContext(), 4.0F);
                } else {
                    outRect.bottom = ViewUtils.dp(getContext(), 3.0F);
                }
            }
        });
        // loadMapData never reads its String parameter, so the "" fed into this chain has no
        // effect on the result.
        c.a.b_2.e("")
                .j(c.a.l.a.b())
                .f(this::loadMapData)
                .g(c.a.f.b.a.a())
                .a(new SimpleObserver<PanoramicMapData>() {
                    @Override
                    public void onNext(PanoramicMapData panoramicMapData) {
                        // The result is applied only while ViewUtils.isAttached reports this
                        // fragment as attached. Otherwise it is dropped.
                        if (!ViewUtils.isAttached(PanoramicFragment.this)) {
                            return;
                        }
                        // Both adapters get the same data and are fully refreshed. Group names
                        // tapped on the right are looked up among the left adapter's rows, so both
                        // must hold the same groups.
                        rightAdapter.setData(panoramicMapData);
                        rightAdapter.notifyDataSetChanged();
                        leftAdapter.setData(panoramicMapData);
                        leftAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    private void scrollToGroup(GridLayoutManager layoutManager, String groupName) {
        // findGroupPosition returns 0 for a null or unknown name, so in that case the grid scrolls
        // to its first row.
        int groupPosition = leftAdapter.findGroupPosition(groupName);
        // An offset of 0 puts the header flush with the grid's top edge.
        layoutManager.scrollToPositionWithOffset(groupPosition, 0);
    }

    private PanoramicMapData loadMapData(String ignored) throws Exception {
        // Uses the application-level context from App rather than the fragment's own context.
        android.content.Context context = App.getContext();
        String data = LocalStore.get(context, paramType);
        PanoramicMapData mapData = null;
        try {
            // The stored value is Base64-decoded, read as UTF-8 text, then parsed as JSON into
            // PanoramicMapData.
            mapData = JsonUtils.fromJson(new String(Base64.decode(data, Base64.DEFAULT), "UTF-8"),
                    PanoramicMapData.class);
        } catch (Exception e) {
            // A decode or parse failure is printed and not rethrown, so the method returns null in
            // that case.
            e.printStackTrace();
        }
        return mapData;
    }

    public static PanoramicFragment newInstance(Bundle args) {
        PanoramicFragment fragment = new PanoramicFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            paramType = getArguments().getString("param_type", "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(2131492951, container, false);
        setupRecyclerViews();
        return rootView;
    }
}
