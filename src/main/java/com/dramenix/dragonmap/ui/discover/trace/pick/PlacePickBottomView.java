package com.dramenix.dragonmap.ui.discover.trace.pick;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dramenix.dragonmap.R;

/**
 * Bottom panel for picking a place, showing a title with a confirm button, or a progress bar while
 * the title is still loading. setTitle slides the panel into view if it is hidden, and toggle
 * flips the expanded flag and animates the panel between its shown and hidden positions.
 */
public class PlacePickBottomView extends RelativeLayout {
  private TextView title;
  private ViewGroup container;
  private boolean expanded;
  private ViewPropertyAnimator animator;
  private ProgressBar progress;
  private Button confirmButton;

  public PlacePickBottomView(Context context, AttributeSet attrs) {
    super(context, attrs);

    initViews(context);
  }

  private void initViews(Context context) {
    // With this view given as the root, inflate attaches the layout to it and returns the view
    // itself, so container is the whole panel and toggle slides all of it.
    container = (ViewGroup) inflate(context, R.layout.view_place_pick_bottom, this);
    title = findViewById(R.id.title);
    progress = findViewById(R.id.progress);
    confirmButton = findViewById(R.id.confirm_button);
  }

  public boolean isExpanded() {
    return expanded;
  }

  public void setTitle(String titleText) {
    // Opening the panel here means it becomes visible before any title or loading state is shown.
    if (!isExpanded()) {
      toggle();
    }

    // A null title means the place name is not known yet, so the panel shows the progress bar and
    // hides the confirm button; any non-null text swaps them back.
    if (titleText == null) {
      title.setText("");
      progress.setVisibility(VISIBLE);
      confirmButton.setVisibility(GONE);
    } else {
      progress.setVisibility(INVISIBLE);
      confirmButton.setVisibility(VISIBLE);
      title.setText(titleText);
    }
  }

  /**
   * Changes only the flag and runs no animation, so the next toggle works from this value even if
   * the panel is still showing its old position.
   */
  public void setExpanded(boolean expanded) {
    this.expanded = expanded;
  }

  public void showLoading() {
    title.setText("");
    progress.setVisibility(VISIBLE);
    confirmButton.setVisibility(GONE);
  }

  public void toggle() {
    expanded = !isExpanded();
    // Cancelling a running slide means a quick second toggle starts at once from wherever the
    // panel is.
    if (animator != null) {
      animator.cancel();
    }

    if (expanded) {
      animator = container.animate().translationY(0);
    } else {
      // Collapsing moves the panel 500 px down over 300 ms; expanding returns it to translationY
      // 0.
      animator = container.animate().translationY(500);
    }
    animator.setDuration(300).start();
  }
}
