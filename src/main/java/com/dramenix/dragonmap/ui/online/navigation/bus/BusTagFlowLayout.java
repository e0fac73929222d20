/*
 * A flow layout for tags: each view supplied by a `TagAdapter` is wrapped in a `TagView`
 * container. Tags are checked when the adapter pre-checks them or reports them as selected, and
 * selected positions are saved across state changes as a "|"-joined string. `setAdapter` must be
 * called before any tags exist. It registers this layout as the data-change listener, clears the
 * selections and rebuilds every child. `onMeasure` keeps each container's visibility in step with
 * its inner view, so hidden tags take no space in the flow.
 */
package com.dramenix.dragonmap.ui.online.navigation.bus;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Set;

public class BusTagFlowLayout extends FlowLayout implements TagAdapter.TagStateListener {
    private TagAdapter adapter;
    /**
     * Indices of selected tags, written out by `onSaveInstanceState`. The set is filled from the
     * adapter's pre-checked list in `buildTags` and from restored state.
     */
    private Set<Integer> selectedPositions = new HashSet<>();

    public BusTagFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BusTagFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void buildTags() {
        removeAllViews();
        // Reads the adapter through a local variable; `setAdapter` must have set the field first.
        TagAdapter adapter = this.adapter;
        HashSet<Integer> preCheck = adapter.getPreCheckedList();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tagView = adapter.getView(this, i, adapter.getItem(i));
            TagView tagViewContainer = new TagView(getContext());
            // The inner view copies the drawable state of its container, so checking the container
            // also styles the tag.
            tagView.setDuplicateParentStateEnabled(true);
            // The container takes the tag view's own layout params when there are any. Otherwise
            // it uses wrap_content with 5dp margins on top, right and bottom and none on the left.
            // The inner view is then set to fill its container.
            if (tagView.getLayoutParams() != null) {
                tagViewContainer.setLayoutParams(tagView.getLayoutParams());
            } else {
                ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                lp.setMargins(dpToPx(getContext(), 0),
                        dpToPx(getContext(), 5),
                        dpToPx(getContext(), 5),
                        dpToPx(getContext(), 5));

                tagViewContainer.setLayoutParams(lp);
            }
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            tagView.setLayoutParams(lp);
            tagViewContainer.addView(tagView);
            addView(tagViewContainer);

            // A tag is checked when it appears in the pre-checked set or when the adapter reports
            // it as selected.
            if (preCheck.contains(i)) {
                selectTag(i, tagViewContainer);
            }

            if (adapter.isSelected(i, adapter.getItem(i))) {
                selectTag(i, tagViewContainer);
            }

            // The inner view is made non-clickable so that touches land on the container.
            tagView.setClickable(false);
        }

        selectedPositions.addAll(preCheck);
    }

    /**
     * Rounds to the nearest pixel: at density 2.0, 5dp gives 10.5, which truncates to 10. At
     * density 1.5, 5dp gives 7.5 + 0.5 = 8.
     */
    public static int dpToPx(Context context, float value) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (value * scale + 0.5f);
    }

    /**
     * 选中position标签
     */
    private void selectTag(int position, TagView tagViewContainer) {
        tagViewContainer.setChecked(true);
        adapter.onSelected(position, tagViewContainer.getTagView());
    }

    /**
     * The order matters: register as listener, clear old selections, then rebuild, so selections
     * from the previous adapter never carry over.
     */
    public void setAdapter(TagAdapter adapter) {
        this.adapter = adapter;
        this.adapter.setOnDataChangedListener(this);
        this.selectedPositions.clear();
        buildTags();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Hides a container whose inner view is GONE so the flow layout skips it, and shows it
        // again once the inner view is no longer GONE.
        int cCount = getChildCount();
        for (int i = 0; i < cCount; i++) {
            // Casting every child to `TagView` relies on `buildTags` having added only containers.
            TagView tagView = (TagView) getChildAt(i);
            if (tagView.getVisibility() == View.GONE) {
                if (tagView.getTagView().getVisibility() != View.GONE) {
                    tagView.setVisibility(View.VISIBLE);
                }
                continue;
            }
            if (tagView.getTagView().getVisibility() == View.GONE) {
                tagView.setVisibility(View.GONE);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // A saved value such as "0|2" marks positions 0 and 2. Indices with no matching child
            // are recorded but not checked. A non-numeric piece makes `parseInt` throw.
            String mSelectPos = bundle.getString("key_choose_pos");
            if (!TextUtils.isEmpty(mSelectPos)) {
                String[] split = mSelectPos.split("\\|");
                for (String pos : split) {
                    int index = Integer.parseInt(pos);
                    selectedPositions.add(index);
                    TagView tagView = (TagView) getChildAt(index);
                    if (tagView != null) {
                        selectTag(index, tagView);
                    }
                }
            }
            // The superclass's own state is nested under "key_default" and unwrapped here.
            super.onRestoreInstanceState(bundle.getParcelable("key_default"));

            return;
        }
        super.onRestoreInstanceState(state);
    }


    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_default", super.onSaveInstanceState());
        // For example, the set {1, 3} builds "1|3|" and the trailing bar is trimmed to give "1|3".
        // The order follows the `HashSet`'s iteration order. An empty set saves "", which restore
        // skips.
        String selectPos = "";
        if (selectedPositions.size() > 0) {
            for (int key : selectedPositions) {
                selectPos += key + "|";
            }
            selectPos = selectPos.substring(0, selectPos.length() - 1);
        }
        bundle.putString("key_choose_pos", selectPos);
        return bundle;
    }
}
