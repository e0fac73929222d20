/*
 * Forwards each touch that reaches the RecyclerView's intercept stage to
 * HomeFragment.DiscoverHelper.onItemTouch and only logs any exception it throws. It never claims
 * the gesture, so scrolling and child clicks proceed as usual.
 */
package com.dramenix.dragonmap.common.widget;

import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dramenix.dragonmap.ui.home.HomeFragment;

public class DiscoverItemTouchListener implements RecyclerView.OnItemTouchListener {

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, final @NonNull MotionEvent e) {
        try {
            HomeFragment.DiscoverHelper.onItemTouch(rv);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Returning false leaves the gesture with the children, so RecyclerView never routes
        // events to onTouchEvent below.
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
