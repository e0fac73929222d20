/*
 * Shows a web page inside a WebView under a titled toolbar with an up arrow; the page's address
 * comes from the fragment arguments. onCreate reads the url argument, and createContentView builds
 * the WebView and loads that url. Every link followed in the page loads in the same WebView.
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

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseLoadDataFragment;
import com.dramenix.dragonmap.common.ui.CommonActivity;

public class UserQuestionFragment extends BaseLoadDataFragment {

    WebView webView;

    private ViewGroup rootView;
    /**
     * Set in onCreate. It stays null when the fragment has no arguments, and takes a built-in
     * fallback address when the url key is missing.
     */
    private String url;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_user_question, container, false);

        setToolbarTitle(R.string.action_question);

        ((CommonActivity) this.getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView = rootView.findViewById(R.id.web_view);
        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String cmd) {
                // Loads every requested link in this WebView and returns true to mark the request
                // as handled here.
                webView.loadUrl(cmd);
                return true;
            }
        });

        // Relies on onCreate having already set url.
        webView.loadUrl(url);

        return rootView;
    }

    @Override
    protected void fetchData() {
        // The WebView shows its own page load, so the loading state is cleared at once.
        finishLoading(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            url = getArguments().getString("url", "http://www.baidu.com");
        }
    }
}
