/*
 * Shows one web page inside a fragment that has its own toolbar. The URL comes in through the
 * arguments set by newInstance and is read in onCreate. createContentView inflates the layout into
 * container and then sets up the action bar and the WebView, in that order, because both look up
 * views in container. The WebView is made visible and loading ends only in onPageFinished.
 * fetchData is empty because the WebView drives loading.
 */
package com.dramenix.dragonmap.ui.me.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.dramenix.dragonmap.common.ui.BaseLoadDataFragment;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.R;

public class WebFragment extends BaseLoadDataFragment {
    private String url;
    private WebView webView;
    private ViewGroup container;

    private void initActionBar() {
        // Assumes the host activity is a CommonActivity. Any other host throws ClassCastException.
        // The browser page is opened without the host's toolbar, so its own layout supplies one.
        ((CommonActivity) getActivity()).setSupportActionBar(container.findViewById(R.id.toolbar));
        setToolbarTitle(R.string.app_name);
        ((CommonActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initWebView() {
        webView = container.findViewById(R.id.web);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // JavaScript is turned on for every page this WebView loads.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                // Runs after each finished page load, including later navigations inside the
                // WebView, so the scroll offset and finishLoading are applied every time.
                WebFragment.this.webView.setScrollX(1000);
                WebFragment.this.webView.setVisibility(View.VISIBLE);
                WebFragment.this.finishLoading(false);
            }
        });
        webView.loadUrl(this.url);
    }

    public static WebFragment newInstance(Bundle bundle) {
        WebFragment webFragment = new WebFragment();
        webFragment.setArguments(bundle);
        return webFragment;
    }

    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // With no arguments, url stays null. With arguments but no "url" key, the default address
        // is used.
        if (getArguments() != null) {
            this.url = getArguments().getString("url", "http://www.baidu.com");
        }
    }

    @Override
    protected View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // container must be assigned before initActionBar and initWebView, since both call
        // container.findViewById.
        this.container = (ViewGroup) layoutInflater.inflate(2131493002, viewGroup, false);
        initActionBar();
        initWebView();
        return this.container;
    }

    @Override
    protected void fetchData() {
    }
}
