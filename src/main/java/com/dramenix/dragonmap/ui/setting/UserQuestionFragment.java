/*
 * Shows a web page inside a BaseLoadDataFragment. The URL comes from the "url" fragment argument,
 * and initView starts loading it through initWebView. When a page finishes, the WebView is made
 * visible and handleRequestComplete(false) is reported to the base class. onRequestFirstPageData
 * does nothing, since the WebView load drives completion.
 */
package com.dramenix.dragonmap.ui.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseLoadDataFragment;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.util.other.AnalyzeUtil;

public class UserQuestionFragment extends BaseLoadDataFragment {
    private String url;
    private ViewGroup mRootView;
    private WebView mWebView;

    public static UserQuestionFragment newInstance(Bundle bundle) {
        UserQuestionFragment fragment = new UserQuestionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments bundle, url stays null; a bundle without the "url" key gets the
        // default passed to getString.
        if (getArguments() != null) {
            url = getArguments().getString("url", "http://www.baidu.com");
        }
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_province_knowledge, container, false);
        initToolbar();
        initWebView();
        AnalyzeUtil.sendEvent(AnalyzeUtil.PROVINCE_WORLD_PV);
        return mRootView;
    }

    private void initToolbar() {
        setTitle(R.string.user_question);
        ((CommonActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initWebView() {
        mWebView = (WebView) mRootView.findViewById(R.id.webview);
        mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        // onPageFinished can fire more than once, for example after redirects or navigation inside
        // the WebView, so visibility and completion may be reported repeatedly.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                mWebView.setScrollX(1000);
                mWebView.setVisibility(View.VISIBLE);
                handleRequestComplete(false);
            }
        });
        // The load starts only after the WebViewClient is attached, so the first page's
        // onPageFinished reaches the handler above.
        mWebView.loadUrl(url);
    }

    @Override
    protected void onRequestFirstPageData() {

    }
}
