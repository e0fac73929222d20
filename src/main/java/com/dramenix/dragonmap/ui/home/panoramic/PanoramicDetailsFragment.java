/*
 * Displays one panoramic map in a web view and hides parts of the loaded page. onCreate parses the
 * map from the "map" argument as JSON. onCreateView inflates the layout, wires the close button,
 * calls the interstitial helper for users who are not VIP, and runs setupWebView, which loads the
 * map's URL. Each time the web view reports a loaded page, hideBottomElements injects a script
 * that hides a fixed set of page elements, with lastLoadTime limiting how often that happens.
 * onDestroy destroys the web view before calling the superclass.
 */
package com.dramenix.dragonmap.ui.home.panoramic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.ad.core.AdHelper;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.common.widget.DramenixWebView;
import com.dramenix.dragonmap.model.panoramic.PanoramicMap;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.util.json.JsonUtils;
import com.dramenix.dragonmap.util.stats.EventTracker;

public class PanoramicDetailsFragment extends BaseFragment {
    private PanoramicMap map;
    private DramenixWebView webView;
    private ViewGroup rootView;
    /**
     * Time in milliseconds of the last script injection. It starts at 0, so the first page-loaded
     * callback always passes the 500 ms check.
     */
    private long lastLoadTime;

    private void hideBottomElements() {
        try {
            // Skip repeated calls that arrive within 500 ms
            if (System.currentTimeMillis() - lastLoadTime < 500) {
                return;
            }
            // The time is stamped only after the check passes, so the window counts from the last
            // injection that ran. For example, calls at 10,000 ms and 10,300 ms differ by 300,
            // below 500, so the second call returns without injecting and without moving the
            // stamp.
            lastLoadTime = System.currentTimeMillis();
            // The function body runs its statements in order. If any lookup finds no element,
            // JavaScript stops at that statement and every element after it stays visible. The
            // nested div indexes depend on the page's exact element structure.
            String script = "javascript:function hideBottom() { "
                    + "document.getElementById('downBtn').style.display='none';"
                    + "document.getElementById('dialogsguanzhuyici').getElementsByTagName('div')[0].style.display='none';"
                    + "document.getElementById('dialogsguanzhuyici').getElementsByTagName('div')[1].style.display='none';"
                    + "var root = document.getElementById('mypanoSWFObject').getElementsByTagName('div')[0].getElementsByTagName('div')[1];"
                    + "root.getElementsByTagName('div')[0].style.display='none';"
                    + "root.getElementsByTagName('div')[1].style.display='none';"
                    + "root.getElementsByTagName('div')[2].style.display='none';"
                    + "root.getElementsByTagName('div')[3].style.display='none';"
                    + "root.getElementsByTagName('div')[4].style.display='none';"
                    + "document.getElementById('butQupai').style.display='none';"
                    + "}";
            // The first load defines hideBottom in the page and the second calls it, so the order
            // of these two calls matters.
            webView.loadUrl(script);
            webView.loadUrl("javascript:hideBottom();");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupWebView() {
        webView = (DramenixWebView) rootView.findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient() {
        });
        // Returning true marks each console message from the page as handled.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                String logMessage = "js console log: " + consoleMessage.message();
                return true;
            }
        });
        // 0xFF000000 is fully opaque black: alpha FF and all colour channels zero.
        webView.setBackgroundColor(0xFF000000);
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be enabled both for the page and for the injected hideBottom script. DOM
        // storage is enabled as well.
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        // Requires map to be set. It is set only when onCreate found arguments, so without a "map"
        // argument this call fails.
        webView.loadUrl(map.getUrl());
        // Every page-loaded callback reruns the hiding script, subject to the 500 ms throttle.
        webView.setOnPageLoadedListener(this::onPageLoaded);
    }

    private void onPageLoaded() {
        hideBottomElements();
    }

    private void onCloseClicked(View v) {
        // Finishes the whole hosting activity, not only this fragment.
        getActivity().finish();
    }

    public static PanoramicDetailsFragment newInstance(Bundle args) {
        PanoramicDetailsFragment fragment = new PanoramicDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Expects the "map" argument to be a JSON string of a PanoramicMap. Without arguments,
            // map stays null.
            map = JsonUtils.fromJson(getArguments().getString("map"), PanoramicMap.class);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(2131492958, container, false);
        rootView.findViewById(R.id.close_btn).setOnClickListener(this::onCloseClicked);
        // The interstitial helper is called only when the user is not VIP, and this happens before
        // the web view is set up.
        if (!UserProxy.getInstance().isVip()) {
            AdHelper.showInterstitial(getActivity(), "inter");
        }
        setupWebView();
        EventTracker.track("e_pmic_details_show");
        return rootView;
    }

    @Override
    public void onDestroy() {
        // If onCreateView never ran, webView is null. The resulting exception is caught and
        // printed, so super.onDestroy still runs.
        try {
            webView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
