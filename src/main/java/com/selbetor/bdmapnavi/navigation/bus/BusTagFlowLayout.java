/*
 * Lays out the tags from a TagAdapter in a FlowLayout. Each adapter view is wrapped in a
 * CheckableTagView. Positions that the adapter marks as default or pre-checked are checked, and
 * each check is reported back to the adapter. setValue records checked positions so they can be
 * saved as a "|"-joined string and checked again on restore. During measuring, each wrapper's
 * visibility is kept in step with its content's.
 */
package com.selbetor.bdmapnavi.navigation.bus;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Set;

public class BusTagFlowLayout extends FlowLayout implements TagAdapter.TagLayoutOwner {
    private TagAdapter adapter;
    /**
     * Positions of checked tags, filled from the adapter's default positions and from restored
     * state, and cleared whenever a new adapter is set.
     */
    private Set<Integer> setValue = new HashSet<>();

    private void populateTags() {
        removeAllViews();
        TagAdapter adapter = this.adapter;
        // These positions are checked in the loop and then recorded in setValue; tags checked only
        // through isDefaultChecked are not recorded.
        HashSet preCheckedList = adapter.getDefaultPositions();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tagView = adapter.getView(this, i, adapter.getItem(i));
            CheckableTagView checkableView = new CheckableTagView(getContext());
            // The content mirrors the wrapper's pressed and checked state, so the checked look
            // follows the wrapper.
            tagView.setDuplicateParentStateEnabled(true);
            // The wrapper takes the content's own layout params if it has any, else wrap_content
            // with 5dp top, right and bottom margins; the content then fills the wrapper.
            if (tagView.getLayoutParams() != null) {
                checkableView.setLayoutParams(tagView.getLayoutParams());
            } else {
                ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(dp2px(getContext(), 0), dp2px(getContext(), 5),
                        dp2px(getContext(), 5), dp2px(getContext(), 5));
                checkableView.setLayoutParams(lp);
            }
            tagView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            checkableView.addView(tagView);
            // 添加到父View
            addView(checkableView);
            if (preCheckedList.contains(i)) {
                setItemChecked(i, checkableView);
            }

            // 需要判定状态
            if (this.adapter.isDefaultChecked(i, adapter.getItem(i))) {
                setItemChecked(i, checkableView);
            }
            // The content is made non-clickable so that it takes no clicks for itself.
            tagView.setClickable(false);
        }
        setValue.addAll(preCheckedList);

    }

    public static int dp2px(Context context, float dpVal) {
        // Rounds to the nearest pixel: 5dp at density 1.5 gives (int)(7.5 + 0.5) = 8, and at
        // density 2.0 gives 10.
        return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    private void setItemChecked(int position, CheckableTagView checkableChildView) {
        checkableChildView.setChecked(true);
        adapter.onItemChecked(position, checkableChildView.getContentView());
    }

    /**
     * Replacing the adapter drops the recorded checks and rebuilds every tag view from the new
     * adapter.
     */
    public void setTagAdapter(TagAdapter adapter) {
        this.adapter = adapter;
        adapter.setTagLayoutOwner(this);
        setValue.clear();
        populateTags();
    }

    public BusTagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BusTagFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Visibility is synced before the parent measures, so a tag whose content is GONE takes no
        // room in the flow.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            CheckableTagView tagView = (CheckableTagView) getChildAt(i);
            if (tagView.getVisibility() == View.GONE) {
                // A wrapper hidden for GONE content is shown again once its content is no longer
                // GONE.
                if (tagView.getContentView().getVisibility() != View.GONE) {
                    tagView.setVisibility(View.VISIBLE);
                }
                continue;
            }
            if (tagView.getContentView().getVisibility() == View.GONE) {
                tagView.setVisibility(View.GONE);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // Only a Bundle from onSaveInstanceState has this shape. "1|3" restores positions 1
            // and 3, checking those tags if their views already exist.
            String values = bundle.getString("key_choose_pos");

            if (!TextUtils.isEmpty(values)) {
                String[] splitArr = values.split("\\|");
                for (String splitValue : splitArr) {
                    int pos = Integer.parseInt(splitValue);
                    setValue.add(pos);
                    CheckableTagView childView = (CheckableTagView) getChildAt(pos);
                    if (childView != null) {
                        setItemChecked(pos, childView);
                    }
                }
            }
            // The parent's own state was nested under "key_default" and is handed back unwrapped.
            super.onRestoreInstanceState(bundle.getParcelable("key_default"));
            return;
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        Parcelable defaultParcelable = super.onSaveInstanceState();

        bundle.putParcelable("key_default", defaultParcelable);

        // Recorded positions {1, 3} build "1|3" once the trailing bar is cut off. With no
        // positions the string stays empty, and restore skips it.
        String posStr = "";
        if (setValue.size() > 0) {
            for (int key : setValue) {
                posStr = posStr + key + "|";
            }
            posStr = posStr.substring(0, posStr.length() - 1);
        }
        bundle.putString("key_choose_pos", posStr);
        return bundle;
    }
}
