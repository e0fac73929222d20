/*
 * Shows a single remote web page in a WebView, under an action bar that has up navigation.
 * onCreateView inflates the layout and then runs setupActionBar and setupWebView in that order,
 * because the WebView is looked up inside rootView. When a page finishes loading, the view is
 * scrolled horizontally, made visible and the loading indicator is hidden. onLoadData is empty
 * because setupWebView starts the page load directly.
 */
package com.dramenix.dragonmap.ui.discover.tool.province;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseLoadDataFragment;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.util.StatusBarHelper;
import com.dramenix.dragonmap.util.helper.EventLogger;

public class ProvinceFragment extends BaseLoadDataFragment {
    private ViewGroup rootView;
    private WebView webView;

    private void setupActionBar() {
        setTitle(2131820966);
        ((CommonActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void setupWebView() {
        // rootView must already be inflated, which holds because only onCreateView calls this
        // method, after inflate.
        webView = rootView.findViewById(R.id.web);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    // Scrolls by half the screen width. For example, a 1080 px wide screen gives
                    // scrollX 540.
                    int x = StatusBarHelper.getScreenWidth(App.getInstance()) / 2;
                    webView.setScrollX(x);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // onPageFinished can run more than once for one load, for example after a
                // redirect, and each call repeats the scroll and reveal.
                webView.setVisibility(View.VISIBLE);
                showLoading(false);
            }
        });
        String indexUrl = "http://www.mapsite.example/chinamap/index.html";
        webView.loadUrl(indexUrl);
    }

    public static ProvinceFragment newInstance() {
        return new ProvinceFragment();
    }

    @Override
    protected void onLoadData() {
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup parent) {
        rootView = (ViewGroup) inflater.inflate(2131493026, parent, false);

        setupActionBar();
        setupWebView();

        // Logged each time the view is created, not once per fragment instance.
        EventLogger.logEvent("e_province_show");
        return rootView;
    }
}
