/*
 * WebView that installs its own WebViewClient during construction and forwards each page-finished
 * callback from it to one optional listener.
 */
package com.dramenix.dragonmap.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView that keeps links inside itself and tells a listener when a page has finished loading.
 */
public class DramenixWebView extends WebView {
    private OnPageFinishedListener onPageFinishedListener;

    public interface OnPageFinishedListener {
        void onPageFinished();
    }

    public DramenixWebView(Context context) {
        // Delegating means both constructors install the client. A later setWebViewClient call
        // replaces it, and the listener is then no longer called.
        this(context, null);
    }

    public DramenixWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The field is read at each finish, so the listener can be set or cleared at any
                // time.
                if (onPageFinishedListener != null) {
                    onPageFinishedListener.onPageFinished();
                }
            }
        });
    }

    public void setOnPageFinishedListener(OnPageFinishedListener listener) {
        this.onPageFinishedListener = listener;
    }
}
