/*
 * Shows a bundled HTML map page in a WebView with JavaScript enabled instead of loading data
 * itself. initView sets the title and up arrow, then starts loading the page. When the page
 * finishes, the WebView scrolls sideways, becomes visible and reports completion through
 * handleRequestComplete. For that reason onRequestFirstPageData has nothing to do.
 */
package com.dramenix.dragonmap.ui.map;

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

/**
 * Use the {@link ProvinceFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ProvinceFragment extends BaseLoadDataFragment {
    private ViewGroup mRootView;
    private WebView mWebView;

    public ProvinceFragment() {
        // Required empty public constructor
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ProvinceFragment.
     */
    public static ProvinceFragment newInstance() {
        ProvinceFragment fragment = new ProvinceFragment();
        return fragment;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_province_knowledge, container, false);
        initToolbar();
        initWebView();
        AnalyzeUtil.sendEvent(AnalyzeUtil.PROVINCE_WORLD_PV);
        return mRootView;
    }

    private void initToolbar(){
        // Uses the action bar the host CommonActivity already has; this fragment sets no toolbar
        // of its own.
        setTitle(R.string.map_item_look_js);
        ((CommonActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initWebView(){
        mWebView = mRootView.findViewById(R.id.webview);
        mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // The page is scrolled 1000 px horizontally only once it has finished loading. The
                // view is then shown, and completion is reported with false.
                mWebView.setScrollX(1000);
                mWebView.setVisibility(View.VISIBLE);
                handleRequestComplete(false);
            }
        });

        mWebView.loadUrl("file:///android_asset/chinamap/map.html");
    }

    @Override
    protected void onRequestFirstPageData() {
    }
}
