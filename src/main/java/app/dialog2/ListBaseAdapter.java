/*
 * Base for adapters over an optional list: a null list counts as empty, and subclasses build each
 * view.
 */
package app.dialog2;

import android.view.View;

import java.util.List;

public abstract class ListBaseAdapter<T> {
    private final List<T> items;

    public ListBaseAdapter(List<T> items) {
        this.items = items;
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public abstract View getView(int position);
}
