/*
 * Drives a loading-state layout holding a progress bar (pw_loading) and an error text (tv_error).
 * Loading shows the bar, error shows the text, and tapping the text calls the retry listener.
 * updateState chooses between loading and error from the current network availability, adding a
 * snackbar in the error case. hasAllViews guards binding and updateState, while showLoading and
 * showError expect the views to be present.
 */
package com.dramenix.dragonmap.common.ui;

import android.view.View;
import android.widget.TextView;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.util.base.NetworkUtils;
import com.google.android.material.snackbar.Snackbar;
import android.widget.ProgressBar;

public class LoadingStateView {
    private View rootView;
    private ProgressBar loadingIndicator;
    private TextView errorText;
    private OnRetryListener retryListener;

    public interface OnRetryListener {
        void onRetry();
    }

    public LoadingStateView(View rootView) {
        // A null root leaves every view null, so hasAllViews is false and the retry click is never
        // bound.
        if (rootView == null) {
            return;
        }
        this.rootView = rootView;
        errorText = (TextView) rootView.findViewById(R.id.tv_error);
        loadingIndicator = (ProgressBar) rootView.findViewById(R.id.pw_loading);
        bindRetryClick();
    }

    private void bindRetryClick() {
        if (hasAllViews()) {
            errorText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is read at click time, so one set after construction is still
                    // used, and after release taps do nothing.
                    if (retryListener != null) {
                        retryListener.onRetry();
                    }
                }
            });
        }
    }

    private boolean hasAllViews() {
        return rootView != null && errorText != null && loadingIndicator != null;
    }

    /**
     * Drops every reference; afterwards updateState returns -1 and setErrorTextColor does nothing.
     */
    public void release() {
        rootView = null;
        loadingIndicator = null;
        retryListener = null;
        errorText = null;
    }

    public void setErrorTextColor(int color) {
        if (errorText != null) {
            errorText.setTextColor(color);
        }
    }

    public void setRetryListener(OnRetryListener retryListener) {
        this.retryListener = retryListener;
    }

    /**
     * Returns 1 when it shows loading because the network is available, 0 when it shows the error
     * and snackbar because it is not, and -1 both when it hides the root and when any view is
     * missing.
     */
    public int updateState(boolean showStateView) {
        if (hasAllViews()) {
            if (showStateView) {
                if (NetworkUtils.isNetworkAvailable(App.getInstance())) {
                    showLoading();
                    return 1;
                } else {
                    showErrorWithSnackbar();
                    return 0;
                }
            } else {
                rootView.setVisibility(View.GONE);
                return -1;
            }
        }
        return -1;
    }

    public void showLoading() {
        rootView.setVisibility(View.VISIBLE);
        loadingIndicator.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.GONE);
    }

    public void showErrorWithSnackbar() {
        showError(true);
    }

    public void showError(boolean error) {
        rootView.setVisibility(View.VISIBLE);
        loadingIndicator.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
        // Only the true case posts a short snackbar with the no_internet_network text, anchored on
        // the root view.
        if (error) {
            Snackbar.make(rootView, App.getInstance().getString(R.string.no_internet_network), Snackbar.LENGTH_SHORT).show();
        }
    }
}
