/*
 * Sends every link the map page follows back into the same web view, and stops all navigation once
 * the activity is finishing.
 */
package com.dramenix.dragonmap.ui.online;

import android.app.Activity;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Keeps the earth map's pages inside its web view.
 */
public class MapWebViewClient extends WebViewClient {
    private final Activity activity;

    public MapWebViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true here cancels the load without starting a new one.
        if (activity.isFinishing()) {
            return true;
        }
        view.loadUrl(url);
        return true;
    }
}
