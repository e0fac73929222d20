/*
 * Hosts a calculator web page from the app's server in a WebView with JavaScript enabled. After
 * each page load it injects a script that hides parts of the page. The back key walks the web
 * history before it closes the activity.
 */
package com.dramenix.dragonmap.ui.discover.tool.relative;

import app.support.AppUtils;
import app.text.TextConstants;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseActivity;
import com.dramenix.dragonmap.common.widget.DramenixWebView;

public class RelativeActivity extends BaseActivity {

    private DramenixWebView webView;

    /**
     * The first call defines a page function and the second runs it. The function hides the first
     * and fifth div under the app root and replaces the contents of the first cal__a element's
     * parent with a fixed message. The try only catches Java-side errors; a script error stays
     * inside the page.
     */
    private void injectHideScript() {
        try {
            webView.loadUrl("javascript:function hideBottom() { var root = document.getElementById('app');"
                    + "root.getElementsByTagName('div')[0].style.display='none';"
                    + "root.getElementsByTagName('div')[4].style.display='none';"
                    + "root.getElementsByClassName('cal__a')[0].parentNode.innerHTML='似乎你俩不是很熟';"
                    + "}");
            webView.loadUrl("javascript:hideBottom();");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.drawer_relative_calc);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        AppUtils.setLightStatusBar(true, getWindow());
    }

    private void onPageLoaded() {
        injectHideScript();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_x);
        setupToolbar();
        webView = findViewById(R.id.web_view);
        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
        });
        webView.loadUrl(TextConstants.serverHost + "zt/calculator2016/dist.php");
        // Runs on every finished page, so the script is injected again after each navigation.
        webView.setOnPageFinishedListener(this::onPageLoaded);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous web page while one exists, and only then falls through to
        // closing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
