/*
 * Shows one panoramic map in a web view. onCreate turns the "map" argument from JSON into a
 * PanoramicMap, and onCreateView reads its URL, so that argument has to be present before the view
 * is built. onCreateView inflates the layout, hides the ad area for VIP users and otherwise posts
 * a delayed runnable and shows an interstitial, then builds, configures and loads a MapWebView.
 * onDestroy tears down the web view and clears a banner ad.
 */
package com.dramenix.dragonmap.ui.discover.panoramic;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.model.panoramic.PanoramicMap;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.util.base.GsonUtil;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;

import ads.AdManager;
import app.map.SafeAnalytics;
import web.MapWebView;

public class PanoramicDetailsFragment extends BaseFragment {

    /**
     * Set only in onCreate from the arguments; onCreateView needs it to pick the URL to load.
     */
    private PanoramicMap map;
    private MapWebView webView;
    private ViewGroup rootView;
    private ViewGroup webContainer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The argument is a JSON string, which GsonUtil converts into the model.
            String strMap = arguments.getString("map");
            map = GsonUtil.fromJson(strMap, PanoramicMap.class);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(2131492956, container, false);
        rootView.findViewById(R.id.backView).setOnClickListener(new PanoramicDetailsClickListener(this));
        // VIP users only lose the ad area; everyone else gets a runnable posted on the content
        // view after 300 ms plus an interstitial.
        if (UserProxy.getInstance().isVip()) {
            rootView.findViewById(R.id.adLayout1).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.content).postDelayed(new DelayedShowRunnable(this), 300);
            AdManager.showInter(getActivity(), "inter");
        }

        webContainer = (ViewGroup) rootView.findViewById(R.id.webContainer);
        // The web view is built in code with no attribute set, then added so that it fills the
        // container.
        webView = new MapWebView(getActivity(), null);
        // add to container
        webContainer.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setWebViewClient(new PanoramicWebViewClient(this));
        webView.setWebChromeClient(new WebChromeClient());
        webView.setBackgroundColor(Color.BLACK);

        // JavaScript, DOM storage, geolocation, wide viewport with zoom, and media playback
        // without a user gesture are all enabled before loadUrl, so the page starts with these
        // settings.
        WebSettings webSetting = webView.getSettings();
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

        webView.loadUrl(map.getUrl());
        SafeAnalytics.onEvent("e_pmic_details_show");
        return rootView;
    }

    @Override
    public void onDestroy() {
        // The try keeps a failing destroy from skipping super.onDestroy and the banner cleanup
        // below.
        try {
            webView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
        AdManager.clearAd("editBanner");
    }
}
