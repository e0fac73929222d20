/*
 * Shows a remote web page in a WebView as a fragment screen, with a titled toolbar and an up
 * button. createContentView inflates the layout, sets up the action bar and starts the page load.
 * When a load finishes, the WebView is scrolled sideways, made visible and the loading indicator
 * is hidden, so loadData has nothing to do.
 */
package com.dramenix.dragonmap.ui.home.tool.province;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.util.ScreenUtils;
import com.dramenix.dragonmap.util.common.EventTracker;
import com.dramenix.dragonmap.common.ui.BaseLoadDataFragment;
import com.dramenix.dragonmap.common.ui.CommonActivity;

/**
 * 中国行政区划图
 */
public class ProvinceFragment extends BaseLoadDataFragment {

    private ViewGroup rootView;

    private WebView webView;

    private void initActionBar() {
        setToolbarTitle(R.string.title_china_province);
        ((CommonActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initWebView() {
        webView = rootView.findViewById(R.id.webView);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    // Scrolls right by half the screen width, e.g. 540 px on a 1080 px wide
                    // screen; a failure is only logged, and the view is still made visible.
                    webView.setScrollX(ScreenUtils.getScreenWidth(App.getInstance()) / 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                webView.setVisibility(View.VISIBLE);
                showLoading(false);
            }
        });
        webView.loadUrl("http://www.maps.example/chinamap/index.html");
    }

    /**
     * Android re-creates fragments through a public no-argument constructor, so this one must
     * stay.
     */
    public ProvinceFragment() {
    }

    public static ProvinceFragment newInstance() {
        return new ProvinceFragment();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_province, container, false);
        initActionBar();
        initWebView();
        EventTracker.onEvent("e_province_show");
        return rootView;
    }

    @Override
    protected void loadData() {
    }
}
