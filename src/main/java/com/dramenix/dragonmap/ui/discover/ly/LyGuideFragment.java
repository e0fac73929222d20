/*
 * Builds a two-pane guide browser: a list of categories on the right and a grid of guides grouped
 * under category titles on the left. The guide tree is read from a Base64 asset on an IO thread
 * and parsed from JSON. On the main thread the same root item goes to both adapters. Tapping a
 * category in the right list scrolls the left grid until that category's title row sits at the
 * top.
 */
package com.dramenix.dragonmap.ui.discover.ly;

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

import app.util.file.AssetFileReader;
import app.support.AppUtils;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.model.common.SimpleObserver;
import com.dramenix.dragonmap.model.ly.LyGuideItem;
import com.dramenix.dragonmap.util.base.JsonUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 旅游攻略
 */
public class LyGuideFragment extends BaseFragment {

    public static LyGuideFragment newInstance() {
        return new LyGuideFragment();
    }

    /**
     * indexOfGroup gives the flat position of the category's title row, or 0 when there is no
     * match; an offset of 0 aligns that row with the top edge.
     */
    private static void scrollToGroup(GridLayoutManager layoutManager, LyGuideLeftAdapter leftAdapter, String title) {
        int scrollPos = leftAdapter.indexOfGroup(title);
        layoutManager.scrollToPositionWithOffset(scrollPos, 0);
    }

    private static LyGuideItem loadGuideItem(String guideListUrl) throws Exception {
        LyGuideItem listItem = loadLocalGuideItem();
        return listItem;
    }

    /**
     * Reads the asset text, decodes it from Base64 and reads the bytes as UTF-8 JSON into the
     * tree. Any failure in decoding or parsing is logged and null is returned.
     */
    public static LyGuideItem loadLocalGuideItem() {
        String jsonFileData = AssetFileReader.readAsset(App.getInstance(), "ly_guide.dat");
        LyGuideItem listItem = null;
        try {
            byte[] decode = Base64.decode(jsonFileData, Base64.DEFAULT);
            String decodedFileData = new String(decode, "UTF-8");
            listItem = JsonUtil.fromJson(decodedFileData, LyGuideItem.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listItem;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.ly_fragment_guide, container, false);
        setupViews(rootView);
        return rootView;
    }

    private void setupViews(ViewGroup rootView) {
        LyGuideLeftAdapter leftAdapter = new LyGuideLeftAdapter();

        RecyclerView rvRight = rootView.findViewById(R.id.rv_right);
        RecyclerView rvLeft = rootView.findViewById(R.id.rv_left);

        // Three columns. For example, a title at position 0 followed by four guides puts guides 1
        // to 3 on one row and guide 4 alone on the next.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        LinearLayoutManager rightLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);

        rvRight.setLayoutManager(rightLayoutManager);

        // The right list's selection callback drives the left grid's scroll, so this layoutManager
        // and leftAdapter must be the ones attached to rvLeft.
        LyGuideRightAdapter rightAdapter = new LyGuideRightAdapter(title ->
                scrollToGroup(layoutManager, leftAdapter, title)
        );
        rvRight.setAdapter(rightAdapter);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = leftAdapter.getItemViewType(position);
                // guides take one cell, group titles take the whole row
                if (type == 9980) {
                    return 1;
                }
                // Guides (type 9980 in the left adapter) take one cell; every other row spans the
                // full count the manager reports.
                return layoutManager.getSpanCount();
            }
        });
        rvLeft.setLayoutManager(layoutManager);
        rvLeft.setAdapter(leftAdapter);
        rvLeft.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                // Title rows (type 9981) get top and left margins.
                int type = leftAdapter.getItemViewType(position);
                // group title
                if (type == 9981) {
                    outRect.top = AppUtils.dp2px(getContext(), 12.0f);
                    outRect.bottom = AppUtils.dp2px(getContext(), 7.0f);
                    outRect.left = AppUtils.dp2px(getContext(), 4.0f);
                }
                // This runs for every row, title or guide, so each row ends with a 3dp bottom gap.
                outRect.bottom = AppUtils.dp2px(getContext(), 3.0f);
            }
        });

        // The single emitted value only triggers the map step. Loading runs on the IO scheduler
        // and results are delivered on the main thread. In RxJava 2 a null from the map step
        // becomes an error, and onError ignores it, so both lists stay empty.
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(LyGuideFragment::loadGuideItem)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<LyGuideItem>() {

                    @Override
                    public void onNext(LyGuideItem listItem) {
                        // The result can arrive after the fragment is gone, so the adapters are
                        // touched only while it is still alive.
                        if (!AppUtils.isFragmentAlive(LyGuideFragment.this)) {
                            return;
                        }
                        // Both adapters get the same root and build their own lists from it; each
                        // is then refreshed in full.
                        rightAdapter.setItems(listItem);
                        rightAdapter.notifyDataSetChanged();

                        leftAdapter.setGuideItems(listItem);
                        leftAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }
}
