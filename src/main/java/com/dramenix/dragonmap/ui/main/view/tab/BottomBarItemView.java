/*
 * Draws one bottom-bar tab as two stacked Lottie icons and a title; only the icon for the current
 * state is visible, and the title color follows that state. setItem loads both animations.
 * setSelected either snaps both icons to their end frames or plays a ValueAnimator that drives the
 * visible icon from progress 0 to 1, cancelling any animator still running. Clicks land on an
 * inner click target and are re-dispatched with this view as the source, so callers can compare
 * ids.
 */
package com.dramenix.dragonmap.ui.main.view.tab;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.dramenix.dragonmap.R;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;

public class BottomBarItemView extends RelativeLayout {

    private LottieAnimationView selectedIcon;
    private LottieAnimationView unselectedIcon;
    private TextView titleView;
    private int selectedColor;
    private int unselectedColor;
    private int selectDuration;
    private int deselectDuration;
    /**
     * Starts false, so a first animated setSelected(false, false) returns before any animation
     * runs.
     */
    private boolean selected = false;
    /**
     * Holds the running animator so the next state change can cancel it and stop its progress
     * updates.
     */
    ValueAnimator animator;
    private View clickTarget;

    public BottomBarItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BottomBarItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Durations in milliseconds: selecting animates for 700 and deselecting for 500.
        selectDuration = 700;
        deselectDuration = 500;

        unselectedColor = Color.parseColor("#979797");
        selectedColor = Color.parseColor("#4a82db");

        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_bottom_bar_item, this);
        selectedIcon = view.findViewById(R.id.selectedIcon);
        unselectedIcon = view.findViewById(R.id.unselectedIcon);
        titleView = view.findViewById(R.id.title);
        clickTarget = view.findViewById(R.id.click_target);
    }


    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // The listener goes on the inner target rather than on this view, and it replaces any
        // earlier one.
        clickTarget.setOnClickListener(v -> dispatchClick(l, v));
    }

    private void dispatchClick(OnClickListener listener, View view) {
        // Passes this item rather than the inner target, so the listener sees this view's id.
        listener.onClick(this);
    }


    private void setSelectedState(final boolean selected, boolean noAnimator) {
        // Visibility is applied on every call, even when the state does not change.
        selectedIcon.setVisibility(selected ? VISIBLE : GONE);
        unselectedIcon.setVisibility(selected ? GONE : VISIBLE);

        if (noAnimator) {
            selectedIcon.setProgress(selected ? 1 : 0);
            unselectedIcon.setProgress(selected ? 0 : 1);
            // Recording the state here makes the equality check below return, so a snap never also
            // animates.
            this.selected = selected;
            titleView.setTextColor(selected ? selectedColor : unselectedColor);
        }

        if (selected == this.selected) {
            return;
        }
        this.selected = selected;
        //reset progress values
        selectedIcon.setProgress(selected ? 0 : 1);
        unselectedIcon.setProgress(selected ? 1 : 0);

        //run new animator
        ValueAnimator lastAnimator = animator;
        if (lastAnimator != null) {
            // Cancelled so two animators never drive icon progress at the same time.
            lastAnimator.cancel();
        }
        animator = new ValueAnimator();
        if (selected) {
            animator.setDuration(selectDuration);
            animator.setFloatValues(0, 1);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    selectedIcon.setProgress(value);
                }
            });
            titleView.setTextColor(selectedColor);
        } else {
            animator.setDuration(deselectDuration);
            animator.setFloatValues(0, 1);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    unselectedIcon.setProgress(value);
                }
            });
            titleView.setTextColor(unselectedColor);
        }
        animator.start();
    }

    public void setSelected(boolean selected, boolean noAnimator) {
        setSelectedState(selected, noAnimator);
    }

    public void setItem(int loadId, int sLoadId, int titleId) {
        this.titleView.setText(titleId);
        // Parses the raw resource synchronously on the calling thread. When loading fails, the
        // result value is null and the icon keeps its previous composition.
        LottieComposition composition = LottieCompositionFactory.fromRawResSync(getContext(), loadId).getValue();
        if (composition != null) {
            unselectedIcon.setComposition(composition);
        }
        LottieComposition selectedComposition = LottieCompositionFactory.fromRawResSync(getContext(), sLoadId).getValue();
        if (selectedComposition != null) {
            selectedIcon.setComposition(selectedComposition);
        }
    }
}
