/*
 * Builds a two-pane picker: a vertical list of group names and a three-column grid of maps under
 * group headers. The asset named by the "param_type" argument is read on an io thread,
 * Base64-decoded, parsed from UTF-8 JSON into PanoramicMapData and handed to
 * PanoramicMapLoadCallback on the main thread. A tap in the group list reaches scrollToGroup
 * through GroupSelectionListener, which scrolls the grid to that group's header. onDestroyView
 * disposes the load so no result arrives after the view is gone.
 */
package com.dramenix.dragonmap.ui.discover.panoramic;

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

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.model.panoramic.PanoramicMapData;
import com.dramenix.dragonmap.util.base.GsonUtil;

import app.util.file.AssetFileReader;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class PanoramicFragment extends BaseFragment {

    /**
     * Asset file name; it is "" when the key is missing and stays null when there are no
     * arguments.
     */
    private String paramType;
    private ViewGroup rootView;
    private Disposable loadDisposable;

    /**
     * Package-private so that other classes in this package can reach both adapters.
     */
    PanoramicLeftAdapter leftAdapter;
    PanoramicRightAdapter rightAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            paramType = getArguments().getString("param_type", "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(2131492953, container, false);
        RecyclerView rightView=rootView.findViewById(R.id.right);
        RecyclerView leftView=rootView.findViewById(R.id.left);
        // Three spans per row; GroupSpanSizeLookup decides how many of them each item takes.
        GridLayoutManager leftLayoutManager = new GridLayoutManager(getContext(), 3);
        LinearLayoutManager rightLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        // 右侧区域
        rightView.setLayoutManager(rightLayoutManager);
        // The listener carries the grid's layout manager, so a group tap in this list can scroll
        // the other list.
        rightAdapter = new PanoramicRightAdapter(new GroupSelectionListener(this, leftLayoutManager));
        rightView.setAdapter(rightAdapter);

        // 左侧区域
        leftLayoutManager.setSpanSizeLookup(new GroupSpanSizeLookup(this, leftLayoutManager));
        leftView.setLayoutManager(leftLayoutManager);
        leftAdapter = new PanoramicLeftAdapter();
        leftView.setAdapter(leftAdapter);
        leftView.addItemDecoration(new GroupItemDecoration(this));

        // 后台线程读取并解码数据，主线程回调
        Observable.just("")
                .subscribeOn(Schedulers.io()).map(s -> {
            String encodedStr = AssetFileReader.readAsset(App.getInstance(), paramType);
            try {
                // Returning null from map makes RxJava 2 send an error to the callback instead of
                // a value; a failing asset read also ends up there.
                return GsonUtil.fromJson(new String(Base64.decode(encodedStr, Base64.DEFAULT), "UTF-8"), PanoramicMapData.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(d -> loadDisposable = d).subscribe(new PanoramicMapLoadCallback(this));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Disposing stops delivery to the callback; clearing the field makes a second call do
        // nothing.
        if (loadDisposable != null) {
            loadDisposable.dispose();
            loadDisposable = null;
        }
        super.onDestroyView();
    }

    /**
     * indexOfGroup returns 0 for an unknown name, which scrolls to the top; offset 0 puts the
     * header at the top edge.
     */
    public void scrollToGroup(GridLayoutManager grid, String groupName) {
        grid.scrollToPositionWithOffset(leftAdapter.indexOfGroup(groupName), 0);
    }
}
