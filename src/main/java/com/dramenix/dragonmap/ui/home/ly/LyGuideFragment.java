/*
 * Builds a two-pane guide browser: a vertical list of group names on the right, and a three-column
 * grid on the left where each group header spans a full row above its guides. Guide data is read
 * from local storage, Base64-decoded and parsed from JSON off the main thread. The result is then
 * handed to both adapters on the main thread. Selecting a group on the right scrolls the grid so
 * that group's header sits at the top. Both lists share one touch listener instance.
 */
package com.dramenix.dragonmap.ui.home.ly;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.common.widget.DiscoverItemTouchListener;
import com.dramenix.dragonmap.model.common.SimpleObserver;
import com.dramenix.dragonmap.model.ly.LyGuideData;
import com.dramenix.dragonmap.util.ViewUtils;
import com.dramenix.dragonmap.util.json.JsonUtils;
import com.dramenix.dragonmap.util.storage.LocalStore;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class LyGuideFragment extends BaseFragment {
    public static LyGuideFragment newInstance() {

        LyGuideFragment fragment = new LyGuideFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fragment_guide, container, false);
        setupViews(layout);
        return layout;
    }

    /**
     * The left layout manager is created before the right adapter because the right adapter's
     * selection callback captures it.
     */
    private void setupViews(ViewGroup layout) {
        LyGuideLeftAdapter leftAdapter = new LyGuideLeftAdapter();
        RecyclerView rv_right = layout.findViewById(R.id.right);
        RecyclerView rv_left = layout.findViewById(R.id.left);
        GridLayoutManager leftLayoutManager = new GridLayoutManager(getContext(), 3);
        rv_right.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // findGroupPosition returns the header's index in the flattened grid list, or 0 when the
        // id is unknown, so an unmatched id scrolls to the top. Offset 0 aligns the header with
        // the grid's top edge.
        LyGuideRightAdapter rightAdapter = new LyGuideRightAdapter(id -> {
            int index = leftAdapter.findGroupPosition(id);
            leftLayoutManager.scrollToPositionWithOffset(index, 0);
        });
        rv_right.setAdapter(rightAdapter);

        DiscoverItemTouchListener l = new DiscoverItemTouchListener();
        rv_left.addOnItemTouchListener(l);
        rv_right.addOnItemTouchListener(l);

        // Guides take one of the three columns, while group headers take the whole span count, so
        // each group starts on its own row. Example: a group with four guides fills a header row,
        // a row of three guides, then a row with one guide.
        leftLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (leftAdapter.getItemViewType(position) == LyGuideLeftAdapter.TYPE_ITEM)
                    return 1;
                return leftLayoutManager.getSpanCount();
            }
        });
        rv_left.setLayoutManager(leftLayoutManager);
        rv_left.setAdapter(leftAdapter);
        // Every child ends up with a 3dp bottom offset, because the last assignment runs for both
        // view types. Group headers additionally get a 12dp top and a 4dp left offset.
        rv_left.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                int type = leftAdapter.getItemViewType(position);
                if (type == LyGuideLeftAdapter.TYPE_GROUP) {
                    outRect.top = ViewUtils.dpToPx(LyGuideFragment.this.getContext(), 12);
                    outRect.bottom = ViewUtils.dpToPx(LyGuideFragment.this.getContext(), 7);
                    outRect.left = ViewUtils.dpToPx(LyGuideFragment.this.getContext(), 4);
                }
                outRect.bottom = ViewUtils.dpToPx(LyGuideFragment.this.getContext(), 3);
            }
        });

        //加载地图组数据
        Observable.just("")
                .j(Schedulers.b())
                .f(o -> {
                    return loadGuideData();
                })
                .g(AndroidSchedulers.mainThread())
                .a(new SimpleObserver<LyGuideData>() {
                    @Override
                    public void onNext(LyGuideData lyGuideData) {
                        // The load finishes asynchronously, so the result is dropped if the
                        // fragment is no longer attached by then.
                        if(!ViewUtils.isAttached(LyGuideFragment.this)) return;

                        // Both adapters receive the same data object, and each builds its own list
                        // from it.
                        rightAdapter.setData(lyGuideData);
                        rightAdapter.notifyDataSetChanged();
                        leftAdapter.setData(lyGuideData);
                        leftAdapter.notifyDataSetChanged();
                    }

                    // Load failures are ignored, which leaves both lists empty.
                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    /**
     * Static and free of fragment state, so it can run on a background thread. Any exception while
     * decoding or parsing is printed and null is returned instead.
     */
    public static LyGuideData loadGuideData() {
        String encoded = LocalStore.getString(App.getAppContext(), "");
        LyGuideData lyGuideData = null;
        try {
            // The stored value is Base64 text whose decoded bytes are UTF-8 JSON for LyGuideData.
            String data = new String(Base64.decode(encoded, Base64.DEFAULT), "UTF-8");
            lyGuideData = JsonUtils.fromJson(data, LyGuideData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lyGuideData;
    }
}
