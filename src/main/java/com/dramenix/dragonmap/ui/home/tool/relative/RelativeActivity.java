/*
 * Hosts a remote web page in a WebView under a toolbar with an up button, and trims the page with
 * injected JavaScript. When the view's page-finished listener fires, hideBottomContent sends two
 * javascript: URLs: one defines a function and the next calls it. The call therefore has to come
 * after the definition. The back key walks the WebView's history before it falls through to the
 * default handling.
 */
package com.dramenix.dragonmap.ui.home.tool.relative;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.ad.core.AdHelper;
import com.dramenix.dragonmap.util.ScreenUtils;
import com.dramenix.dragonmap.util.common.EventTracker;
import com.dramenix.dragonmap.common.ui.BaseActivity;
import com.dramenix.dragonmap.common.widget.DramenixWebView;

public class RelativeActivity extends BaseActivity {

    private DramenixWebView webView;

    private void hideBottomContent() {
        try {
            // The script hides the first and fifth div under the element with id app. It also
            // replaces the contents of the parent of the first cal__a element with a fixed
            // message. This load only defines the function; nothing runs yet.
            webView.loadUrl("javascript:" +
                    "function hideBottom() { " +
                    "var root = document.getElementById('app');" +
                    "root.getElementsByTagName('div')[0].style.display='none';" +
                    "root.getElementsByTagName('div')[4].style.display='none';" +
                    "root.getElementsByClassName('cal__a')[0].parentNode.innerHTML='似乎你俩不是很熟';" +
                    "}"
            );
            webView.loadUrl("javascript:hideBottom();");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onPageReady() {
        hideBottomContent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relative);
        setSupportActionBar(findViewById(R.id.toolbar));
        setTitle(R.string.title_relative);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        webView = findViewById(R.id.webView);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    // Runs after each finished load and scrolls right by half the screen width.
                    webView.setScrollX(ScreenUtils.getScreenWidth(App.getInstance()) / 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        webView.loadUrl("http://www.miui.com/zt/calculator2016/dist.php");
        webView.setOnPageFinishedListener(this::onPageReady);

        EventTracker.onEvent("e_relative_show");

        AdHelper.showAd(this, "inter");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true uses up the back press only while there is page history; on the first
            // page the default handling runs.
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
