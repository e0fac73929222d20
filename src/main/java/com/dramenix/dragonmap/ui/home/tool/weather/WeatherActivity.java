/*
 * Shows a weather widget page full-screen in a WebView with JavaScript enabled and a black
 * background. When a page finishes loading, the view is scrolled sideways by half the screen
 * width, and any exception from that step is printed and ignored. Each creation logs an analytics
 * event and requests an interstitial ad. The back key walks back through the WebView's history
 * before falling through to the default handling.
 */
package com.dramenix.dragonmap.ui.home.tool.weather;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.feature.ad.AdManager;
import com.dramenix.dragonmap.helper.ViewUtils;
import com.dramenix.dragonmap.helper.analytics.Analytics;
import com.dramenix.dragonmap.common.ui.BaseActivity;

import notchtools.geek.com.notchtools.a;

public class WeatherActivity extends BaseActivity {

    /**
     * Created in onCreate; onKeyDown relies on it being non-null.
     */
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        a.d().b(this);

        setContentView(R.layout.activity_weather);

        webView = (WebView) findViewById(R.id.webview);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every finished page load, including links followed inside the widget,
                // so each new page is scrolled again.
                try {
                    // Scroll the widget page to the middle of the screen width
                    webView.setScrollX(ViewUtils.getScreenWidth(App.getInstance()) / 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        webView.setBackgroundColor(Color.BLACK);
        webView.loadUrl("https://widget-page.heweather.net/h5/index.html?md=0123456&bg=1&lc=auto&key=YOUR_HEWEATHER_KEY&demo=true&v=_1618469648968&demo=true");
        Analytics.logEvent("e_weather_show");

        // Requested on every creation, after the page load has already been started.
        AdManager.showInterstitial(this, "inter");
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key only while the WebView has history; with no history the superclass
        // handles it.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
