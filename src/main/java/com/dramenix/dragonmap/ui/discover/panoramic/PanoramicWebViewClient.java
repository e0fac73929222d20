package com.dramenix.dragonmap.ui.discover.panoramic;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Keeps the panoramic page's links inside the details page while it is shown.
 */
public class PanoramicWebViewClient extends WebViewClient {
    private final PanoramicDetailsFragment fragment;

    public PanoramicWebViewClient(PanoramicDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (fragment.isAdded()) {
            view.loadUrl(url);
        }
        return true;
    }
}
