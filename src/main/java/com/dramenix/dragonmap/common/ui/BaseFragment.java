package com.dramenix.dragonmap.common.ui;

import android.view.KeyEvent;

import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Fragment基类：按键转发和懒加载。
 */
public class BaseFragment extends Fragment {

    /**
     * Set once onLazyLoad has run for the current view; cleared when the view is destroyed.
     */
    private boolean lazyLoaded;

    /**
     * Keys the host activity passes on (CommonActivity, MainActivity). Return true when handled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Lazy load: runs the first time the fragment is resumed and visible to the user (in a
     * ViewPager, when its page is shown), once for each created view.
     */
    protected void onLazyLoad() {
    }

    private void tryLazyLoad() {
        if (!lazyLoaded && getView() != null && isResumed() && getUserVisibleHint() && !isHidden()) {
            lazyLoaded = true;
            onLazyLoad();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        tryLazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            tryLazyLoad();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            tryLazyLoad();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        lazyLoaded = false;
    }

    /**
     * Sets the title of the host activity's action bar, if it has one.
     */
    protected void setToolbarTitle(@StringRes int resId) {
        if (getActivity() instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(resId);
                return;
            }
        }
        if (getActivity() != null) {
            getActivity().setTitle(resId);
        }
    }
}
