/*
 * Switches one network-state layout between a loading spinner and a tap-to-retry text, and passes
 * retry taps to a listener the caller sets. The constructor finds both child views and attaches
 * the retry click handler once. showLoading(boolean) picks loading or retry from the current
 * connectivity, while the no-argument showLoading and showRetry set the state directly.
 * clearController drops every view and the listener, after which validate fails and
 * showLoading(boolean) only returns -1.
 */
package com.dramenix.dragonmap.common.ui;

import android.view.View;
import android.widget.TextView;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.util.base.NetworkUtils;
import com.google.android.material.snackbar.Snackbar;
import android.widget.ProgressBar;

/**
 * 页面网络状态控制器
 * 使用：
 *  View networkErrLayout = findViewById(R.id.layout_network_state);
 *  private NetworkStateController mNsc = new NetworkStateController(networkErrLayout);
 *  mNsc.setmOnRetryClickListener(new NetworkStateController.OnRetryClickListener() {
 *      @Override
 *      public void onRetry() {
 *          doSth
 *      }
 *  });
 *
 * 注意:
 * 1. initData() 流程需用到 mNsc.showLoading()
 * 2. 成功加载数据后 需用到 mNsc.showLoading(false)
 * 3. 网络错误时用到 mNsc.showRetry()
 */

public class NetworkStateController {

    private View mLayout;
    private TextView mNetworkRetry;
    private ProgressBar mNetworkLoading;
    private OnRetryClickListener mOnRetryClickListener;

    /**
     * A null layout leaves all fields null, so validate stays false and no click handler is
     * attached.
     */
    public NetworkStateController(View layout) {
        if (layout == null) {
            return;
        }
        this.mLayout = layout;
        this.mNetworkRetry = layout.findViewById(R.id.network_retry);
        this.mNetworkLoading = layout.findViewById(R.id.network_loading);
        initFunc();
    }

    /**
     * 加载中。根据网络状态判断（用在initData加载时）
     * @param networkControl TRUE=根据网络改变控件状态 FALSE=隐藏控件
     * @return -1=INVALIDATE 1=正常显示loading 0=加载失败了显示点击刷新
     */
    public int showLoading(boolean networkControl) {
        // An invalid controller and networkControl=false both return -1, so the result does not
        // tell a hidden layout apart from a missing one.
        if (!validate()) {
            return -1;
        }
        if (!networkControl) {
            mLayout.setVisibility(View.GONE);
            return -1;
        } else {
            // With a connection the spinner shows and 1 is returned; offline the retry text shows
            // with a snackbar and 0 is returned.
            if (NetworkUtils.isNetworkAvailable(App.getInstance())) {
                showLoading();
                return 1;
            } else {
                showRetry();
                return 0;
            }
        }
    }

    public void setNetworkRetryTextColor(int textColor) {
        if (mNetworkRetry != null) {
            mNetworkRetry.setTextColor(textColor);
        }
    }

    /**
     * 显示loading页
     */
    public void showLoading() {
        // This method has no validate check, so all three views must have been found and not
        // cleared.
        mLayout.setVisibility(View.VISIBLE);
        mNetworkLoading.setVisibility(View.VISIBLE);
        mNetworkRetry.setVisibility(View.GONE);
    }

    /**
     * 网络失败时显示点击刷新
     */
    public void showRetry() {
        showRetry(true);
    }

    public void showRetry(boolean isToast) {
        mLayout.setVisibility(View.VISIBLE);
        mNetworkLoading.setVisibility(View.GONE);
        mNetworkRetry.setVisibility(View.VISIBLE);
        if (isToast) {
            // The snackbar is anchored on mLayout and appears only when isToast is true;
            // showRetry() always passes true.
            Snackbar.make(mLayout,
                    App.getInstance().getString(R.string.error_network), Snackbar.LENGTH_SHORT).show();
        }
    }

    public void setmOnRetryClickListener(OnRetryClickListener mOnRetryClickListener) {
        this.mOnRetryClickListener = mOnRetryClickListener;
    }

    private void initFunc() {
        if (validate()) {
            mNetworkRetry.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The listener is looked up at click time, so it can be set after
                    // construction, and once it is cleared, taps do nothing.
                    if (mOnRetryClickListener != null) {
                        mOnRetryClickListener.onRetry();
                    }
                }
            });
        }
    }

    private boolean validate() {
        return mLayout != null
                && mNetworkRetry != null
                && mNetworkLoading != null;
    }

    public void clearController() {
        this.mLayout = null;
        this.mNetworkRetry = null;
        this.mNetworkLoading = null;
        this.mOnRetryClickListener = null;
    }

    public interface OnRetryClickListener {
        void onRetry();
    }

}
