/*
 * Shows a loading overlay while a subclass fetches page data, and turns it into a tap-to-retry
 * prompt afterwards. onCreateView builds the root through createContentView, wraps its
 * layout_loading_state view in a LoadingStateView whose retry calls loadData, then starts the
 * first load right away. The loading flag makes loadData do nothing until the subclass calls
 * finishLoading, so a retry tap cannot overlap a fetch that is still pending.
 */
package com.dramenix.dragonmap.common.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dramenix.dragonmap.R;

/**
 * 用于需要请求数据，显示加载页面的Fragment基类
 */

public abstract class BaseLoadDataFragment extends BaseFragment {
    private LoadingStateView loadingView;
    protected View rootView;
    /**
     * Set by loadData and cleared only by finishLoading; while it is true, further loadData calls
     * are ignored.
     */
    private boolean loading;

    private void initLoadingView() {
        View loadingLayout = rootView.findViewById(R.id.layout_loading_state);
        loadingView = new LoadingStateView(loadingLayout);
        loadingView.setRetryListener(new LoadingStateView.OnRetryListener() {
            @Override
            public void onRetry() {
                loadData();
            }
        });
        loadingView.setErrorTextColor(Color.BLACK);
    }


    /**
     * 结束请求页面数据的状态，当有需要时应该在请求完成后调用
     * @param success 为true时显示可点击重试的提示文本（不弹出提示条）
     */
    protected final void finishLoading(boolean success) {
        loading = false;
        // After onDestroyView the view is null, so a late finishLoading only clears the flag.
        if (loadingView != null) {
            // updateState(false) hides the overlay; with success true, showError(false) then makes
            // it visible again showing only the retry text, with no snackbar.
            loadingView.updateState(false);
            if (success) {
                loadingView.showError(false);
            }
        }
    }

    /**
     * 请求页面数据<br/>
     * 在此函数中请求完成后，必须调用{@link #finishLoading(boolean)}，以便更新页面状态
     */
    protected abstract void fetchData();

    /**
     * 创建页面的根View，其中需包含加载状态布局
     * @return rootView view
     */
    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container);

    /**
     * Needs the LoadingStateView built in initLoadingView, so it is meant for use while the
     * fragment's view exists.
     */
    protected final void loadData() {
        if (!loading) {
            loading = true;
            loadingView.showLoading();
            fetchData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createContentView(inflater, container);
        initLoadingView();
        loadData();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadingView != null) {
            loadingView.release();
            loadingView = null;
        }
    }
}
