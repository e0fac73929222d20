package com.zhy.view.flowlayout;

import android.view.View;

import com.selbetor.bdmapnavi.navigation.bus.FlowLayout;

import java.util.List;

/**
 * Stand-in for hongyangAndroid's FlowLayout library (not on Maven Central): the adapter that
 * makes one view per item of a list for a TagFlowLayout.
 */
public abstract class TagAdapter<T> {
    private final List<T> data;

    public TagAdapter(List<T> data) {
        this.data = data;
    }

    public int getCount() {
        return data == null ? 0 : data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
