/*
 * Holds the tag list and a set of positions that start checked. Subclasses build a view for each
 * item through getView, and may override isDefaultChecked and onItemChecked, which do nothing
 * here.
 */
package com.selbetor.bdmapnavi.navigation.bus;

import android.view.View;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Makes the tag views of a BusTagFlowLayout from a list, and tells which positions start checked.
 */
public abstract class TagAdapter<T> {
    /** The layout that shows this adapter's tags. */
    public interface TagLayoutOwner {
    }

    private final List<T> data;
    /**
     * Being a set, a repeated position counts once; setDefaultPositions replaces the whole set
     * rather than adding to it.
     */
    private final HashSet<Integer> defaultPositions = new HashSet<>();
    private TagLayoutOwner owner;

    public TagAdapter(List<T> data) {
        this.data = data;
    }

    public TagAdapter(T[] data) {
        // Arrays.asList wraps the array, so the adapter sees later changes to its elements.
        this(Arrays.asList(data));
    }

    public void setTagLayoutOwner(TagLayoutOwner owner) {
        this.owner = owner;
    }

    public void setDefaultPositions(Integer... positions) {
        defaultPositions.clear();
        defaultPositions.addAll(Arrays.asList(positions));
    }

    public HashSet<Integer> getDefaultPositions() {
        return defaultPositions;
    }

    public int getCount() {
        // A null list gives a count of zero.
        return data == null ? 0 : data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public boolean isDefaultChecked(int position, T t) {
        return false;
    }

    public void onItemChecked(int position, View view) {
    }
}
