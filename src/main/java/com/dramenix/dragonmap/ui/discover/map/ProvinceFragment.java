/*
 * Shows a page bundled in the app's assets inside a WebView with JavaScript enabled, under a
 * toolbar with an up button, and logs a show event. Chrome and page events go to
 * ProvinceChromeClient and ProvinceWebClient, which both receive this fragment.
 */
package com.dramenix.dragonmap.ui.discover.map;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseLoadDataFragment;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.util.stats.EventTracker;

public class ProvinceFragment extends BaseLoadDataFragment {

    private ViewGroup rootView;
    WebView webView;

    @Override
    protected void onRetry() {

    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_province, container, false);
        // The following cast assumes a CommonActivity host whose support action bar is already
        // set; otherwise it throws.
        setToolbarTitle(R.string.text_discover_province);
        ((CommonActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView = rootView.findViewById(R.id.webView);
        // Disables the over-scroll effect at the page edges.
        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new ProvinceChromeClient(this));
        webView.setWebViewClient(new ProvinceWebClient(this));
        webView.loadUrl("file:///android_asset/build/index.html");

        EventTracker.onEvent("e_province_show");
        return rootView;
    }

}
