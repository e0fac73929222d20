/*
 * Shows the world map browser: a three-column grid of maps on the left (MapLeftAdapter) and the
 * group list on the right (MapRightAdapter), both filled from one of two bundled assets chosen by
 * mType. onRequestFirstPageData reads the asset on an IO thread, Base64-decodes it and parses it
 * into MapData, and may clear map prices. It then hands the same MapData to both adapters on the
 * main thread. Tapping a sub-group on the right scrolls the left grid to that group. The options
 * menu either opens a coin dialog or switches mType and requests the data again.
 */
package com.dramenix.dragonmap.ui.map;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ads.AdsManager;
import com.dramenix.dragonmap.common.ui.BaseLoadDataFragment;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.common.widget.GetMoneyDialog;
import com.dramenix.dragonmap.model.common.SimpleObserver;
import com.dramenix.dragonmap.model.map.Map;
import com.dramenix.dragonmap.model.map.MapData;
import com.dramenix.dragonmap.model.map.MapGroup;
import com.dramenix.dragonmap.model.map.MapSubGroup;
import com.dramenix.dragonmap.util.CommonUtil;
import com.dramenix.dragonmap.util.base.GsonUtil;
import com.dramenix.dragonmap.util.io.AssetsUtil;
import com.dramenix.dragonmap.util.other.AnalyzeUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class MapWorldFragment extends BaseLoadDataFragment {
    public static final int TYPE_CHINA = 1;
    public static final int TYPE_ENGLISH = 2;

    private ViewGroup mRootView;
    private Toolbar mToolbar;
    private MapRightAdapter mRightAdapter;
    private MapLeftAdapter mLeftAdapter;
    /**
     * Selects which asset to load. It is set from the "param_type" argument in onCreate and
     * toggled from the menu.
     */
    private int mType = TYPE_CHINA;

    public MapWorldFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment MapWorldFragment.
     */
    public static MapWorldFragment newInstance(Bundle bundle) {
        MapWorldFragment fragment = new MapWorldFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mType = getArguments().getInt("param_type", TYPE_CHINA);
        }

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_map_world, container, false);
        initToolbar();
        initRecyclerView();
        AnalyzeUtil.sendEvent(AnalyzeUtil.SCR_MAP_WORLD, AnalyzeUtil.KEY_ACTION, "show");
        return mRootView;
    }

    @Override
    protected void onRequestFirstPageData() {
        // The empty string only starts the chain on the IO scheduler; the actual work happens
        // inside map.
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(s->{
                    MapData data = null;
                    // TYPE_CHINA picks the first asset path, and any other value picks the second.
                    String file = AssetsUtil.getContentByPath(App.getInstance(), mType == TYPE_CHINA ? "inter/dfwnvxs" : "inter/kcvjefkd");
                    try {
                        // The asset holds Base64 text that decodes to UTF-8 JSON. If decoding or
                        // parsing fails, the exception is caught and data stays null.
                        String jsonString = new String(Base64.decode(file, Base64.DEFAULT), "UTF-8");
                        data = GsonUtil.fromJson(jsonString, MapData.class);

                        // When AdsManager allows it, every map outside the two groups skipped
                        // below gets a price of -1.
                        if (AdsManager.isChannelCanShow()) {
                            for (MapGroup mapGroup : data.getGroupList()) {
                                if ("9e337f9d0e1f12c83e232b7dda785cdf".equals(mapGroup.getId())) continue; //不设置price
                                // This is the same fixed id that MapRightAdapter reports when a CY
                                // header is tapped.
                                if ("e870ebbe0092d382ce2edd1d9ca8c140".equals(mapGroup.getId())) continue;

                                for (MapSubGroup subGroup : mapGroup.getSubGroupList()){
                                    for (Map map : subGroup.getMapList()) {
                                        map.setPrice(-1);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // RxJava 2 does not let map emit null, so a failed load arrives at onError
                    // rather than onNext.
                    return data;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<MapData>() {
                    @Override
                    public void onNext(MapData mapData) {
                        // The load can finish after the fragment has gone, and in that case the
                        // views are left untouched.
                        if (!CommonUtil.fragmentIsAlive(MapWorldFragment.this)) return;

                        //设置数据
                        mRightAdapter.setData(mapData);
                        mRightAdapter.notifyDataSetChanged();

                        mLeftAdapter.setItems(mapData);
                        mLeftAdapter.notifyDataSetChanged();
                        // The flag passed here is false; onError passes true.
                        handleRequestComplete(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleRequestComplete(true);
                    }
                });
    }

    private void initRecyclerView() {
        RecyclerView mRightList = mRootView.findViewById(R.id.right);
        RecyclerView mLeftList = mRootView.findViewById(R.id.left);

        // The grid has three columns. Map cells take one span each, so three maps fit on a row.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 3);
        mRightList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // The lambda reads mLeftAdapter only when a click happens, which is after the field is
        // assigned below. It then scrolls the grid so the group's row sits at the top, with offset
        // 0.
        mRightList.setAdapter(mRightAdapter = new MapRightAdapter(id -> mLayoutManager.scrollToPositionWithOffset(mLeftAdapter.indexOf(id), 0)));

        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // map items take one column, everything else spans the full row
                if (mLeftAdapter.getItemViewType(position) == 9980){
                    return 1;
                }

                return mLayoutManager.getSpanCount();
            }
        });
        mLeftList.setLayoutManager(mLayoutManager);
        mLeftList.setAdapter(mLeftAdapter = new MapLeftAdapter());
        mLeftList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Rows of view type 9981 get 12dp top, 7dp bottom and 10dp left. Map cells (9980)
                // get side margins that depend on their column.
                int pos = parent.getChildAdapterPosition(view);

                int type = mLeftAdapter.getItemViewType(pos);
                if (type == 9981) {
                    outRect.top = CommonUtil.dip2px(getContext(), 12);
                    outRect.bottom = CommonUtil.dip2px(getContext(), 7);
                    outRect.left = CommonUtil.dip2px(getContext(), 10);
                } else if (type == 9980) {
                    Map map = (Map) mLeftAdapter.getItems().get(pos);

                    // The column comes from orderInGroup % 3, not from the adapter position.
                    // Column 0 gets 6dp left and 3dp right, column 1 gets 3dp on each side, and
                    // column 2 gets 3dp left and 6dp right. This gives 6dp at both outer edges and
                    // 3+3=6dp between neighbouring cells.
                    if (map.getOrderInGroup() % 3 == 0) {
                        outRect.left = CommonUtil.dip2px(getContext(), 6);
                        outRect.right = CommonUtil.dip2px(getContext(), 3);
                    } else if (map.getOrderInGroup() % 3 == 1) {
                        outRect.left = CommonUtil.dip2px(getContext(), 3);
                        outRect.right = CommonUtil.dip2px(getContext(), 3);
                    } else {
                        outRect.left = CommonUtil.dip2px(getContext(), 3);
                        outRect.right = CommonUtil.dip2px(getContext(), 6);
                    }
                }

                // This sits after the branches so that every row except view type 9981 gets 9dp at
                // the bottom, including types other than 9980.
                if (type != 9981) outRect.bottom = CommonUtil.dip2px(getContext(), 9);
            }
        });
    }

    /**
     * The host activity must be a CommonActivity. This fragment's toolbar becomes its action bar,
     * with the up arrow shown.
     */
    private void initToolbar(){
        mToolbar = mRootView.findViewById(R.id.toolbar);

        ((CommonActivity)getActivity()).setSupportActionBar(mToolbar);
        ((CommonActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle(R.string.map_title1);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.map_world, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.gold:
                GetMoneyDialog dialog = new GetMoneyDialog();
                dialog.show(getActivity(), "mapWorld");
                break;
            case R.id.english:
                // Toggles between the two types. The icon is chosen by the new mType, and the data
                // is then requested again through the base class.
                if (mType == TYPE_ENGLISH){
                    mType = TYPE_CHINA;
                } else {
                    mType = TYPE_ENGLISH;
                }

                item.setIcon(mType == TYPE_ENGLISH ? R.drawable.ic_map_english_menu : R.drawable.ic_map_china_menu);
                handleRequestFirstPageData();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
