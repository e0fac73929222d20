/*
 * Displays a satellite map web page inside a full-screen web view and lets the user switch between
 * standard and high definition. onCreate builds the web view and picks the starting definition,
 * and reloadMap turns that level into a signed URL and loads it. The clarity dialog feeds
 * onClaritySelected, which either reloads or, for non-VIP users asking for high definition, shows
 * an upgrade prompt instead. reloadMap reads clarityButton and webView, so it can only run after
 * onCreate has assigned them. VIP status also decides whether ads are hidden or shown.
 */
package com.dramenix.dragonmap.ui.online;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.util.base.Md5Util;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;

import ads.AdManager;
import app.map.SafeAnalytics;
import app.text.TextConstants;
import web.MapWebView;

public class EarthActivity extends AppCompatActivity {

    private Button clarityButton;
    private ViewGroup mapContainer;
    private MapWebView webView;
    private int clarityLevel;
    public static final int CLARITY_STANDARD = 0;

    /**
     * Level 0 (standard) maps to imgLevel 1 and any other level to 2. For a timestamp ending in
     * 12345, the text that gets hashed is the package name, then the app signature, then 12345,
     * and its MD5 goes into the sign parameter.
     */
    private void reloadMap() {
        clarityButton.setText((clarityLevel == CLARITY_STANDARD ? "标清" : "高清"));
        int imgLevel = clarityLevel == CLARITY_STANDARD ? 1 : 2;
        // The value is in seconds, and this one string feeds both the timestamp parameter and the
        // signed text, so the two always agree.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String pkg = getPackageName();
        String sign = Md5Util.appSignature(this);
        // 签名 = 包名 + 应用签名 + 时间戳后5位
        sign = pkg + sign + timestamp.substring(timestamp.length() - 5);
        String finalUrl = TextConstants.earthMapUrl + "?timestamp=" + timestamp
                + "&sign=" + Md5Util.md5(sign)
                + "&imgLevel=" + imgLevel;
        webView.loadUrl(finalUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_map_3d);

        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        findViewById(R.id.btn_back).setOnClickListener(new BackClickListener(this));

        clarityButton = findViewById(R.id.btn_clarity);
        clarityButton.setOnClickListener(this::onClarityClick);

        // VIP users lose the ad area entirely. Everyone else gets the ad layout filled after a 300
        // ms delay plus an interstitial right away.
        boolean isVip = UserProxy.getInstance().isVip();
        if (isVip) {
            findViewById(R.id.layout_ad).setVisibility(View.GONE);
        } else {
            findViewById(R.id.jayway_ad_layout).postDelayed(new ShowAdRunnable(this), 300);

            AdManager.showInter(this, "inter");
        }

        mapContainer = findViewById(R.id.map_container);

        webView = new MapWebView(this, null);
        mapContainer.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        webView.setWebViewClient(new MapWebViewClient(this));
        webView.setWebChromeClient(new WebChromeClient());
        webView.setBackgroundColor(Color.BLACK);
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webSettings.setAppCachePath(getDir("appcache", 0).getPath());
        webSettings.setDatabasePath(getDir("databases", 0).getPath());
        webSettings.setGeolocationDatabasePath(getDir("geolocation", 0).getPath());
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        // The level is set before the first reloadMap: high definition (1) for VIP users, standard
        // otherwise.
        clarityLevel = UserProxy.getInstance().isVip() ? 1 : CLARITY_STANDARD;
        reloadMap();

        SafeAnalytics.onEvent("e_earth_show");
    }

    @Override
    protected void onDestroy() {
        // Failures from destroy are caught so that super.onDestroy and the ad cleanup still run.
        try {
            webView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
        AdManager.clearAd("editBanner");
    }

    public void onClarityClick(View view) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title("选择清晰度");
        builder.items("标清", "高清");
        // The preselected index is the current clarityLevel, because the item order (standard,
        // high) matches the level values 0 and 1.
        builder.itemsCallbackSingleChoice(clarityLevel, this::onClaritySelected);
        builder.build().show();
    }

    /**
     * Choosing index 1 without VIP leaves clarityLevel unchanged and shows the membership dialog.
     * Any other choice stores the index and reloads the map with it.
     */
    public boolean onClaritySelected(MaterialDialog dialog, View view, int which, CharSequence text) {
        if (which == 1 && !UserProxy.getInstance().isVip()) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.theme(Theme.LIGHT);
            builder.title("启奏皇上");
            builder.content("高清版的卫星地图仅对VIP用户开放。");
            builder.positiveText("开通会员");
            builder.negativeText(2131820758);
            builder.onPositive(new OpenVipCallback(this));
            builder.build().show();
        } else {
            clarityLevel = which;
            reloadMap();
        }
        return false;
    }
}
