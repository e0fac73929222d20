/*
 * Shows a weather web page full screen in a WebView with JavaScript enabled, on a black
 * background. When a page finishes loading, it is scrolled sideways by half the screen width. The
 * back key steps back through the WebView's page history before closing the activity.
 */
package com.dramenix.dragonmap.ui.discover.tool.weather;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseActivity;
import app.map.SafeAnalytics;
import app.support.AppUtils;

import notchtools.geek.com.notchtools.NotchTools;

public class WeatherActivity extends BaseActivity {
  private WebView webView;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    NotchTools.getFullScreenTools().fullScreenUseStatus(this);

    setContentView(R.layout.activity_weather);

    webView = findViewById(R.id.webView);
    webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);

    WebSettings webSettings = webView.getSettings();

    webSettings.setJavaScriptEnabled(true); //允许运行js脚本
    webView.setWebChromeClient(new WebChromeClient());

    // Runs after every page load, including pages reached by back navigation; on a 1080 px wide
    // screen this sets scrollX to 540. Any exception is only printed, so a failed scroll leaves
    // the page where it was.
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String url) {
        try {
          webView.setScrollX(AppUtils.getScreenWidth(App.getInstance()) / 2);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });

    webView.setBackgroundColor(0xFF000000);//设置黑色背景

    // 加载远程网页
    String url =
        "https://widget-page.heweather.net/h5/index.html?md=0123456&bg=1&lc=auto&key=YOUR_HEWEATHER_KEY&demo=true&v=_1618469648968&demo=true";
    webView.loadUrl(url);

    SafeAnalytics.onEvent("e_weather_show");
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The key is consumed only while the WebView has history; on the first page it falls through
    // to the default handling, which closes the activity.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
      //  返回上一页面
      webView.goBack();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }
}
