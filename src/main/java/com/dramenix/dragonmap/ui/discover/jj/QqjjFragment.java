/*
 * Shows a street-view map screen made of two stacked MapWebView pages, a map page and a panorama
 * page, both loaded from one signed server URL. JavaScript bridges carry map taps and camera moves
 * back into native code. onCreateView builds the web views, binds the controls, sends the starting
 * street-view flag to the map page and starts loading; refreshPanorama later reloads both pages
 * with a fresh server time. PanoJsInterface.isPano, called from the panorama page, uses VIP status
 * or a stored trial counter to decide whether to switch into panorama mode. Search results and
 * location fixes arrive over EventBus on the main thread and go to the map page's locate function.
 */
package com.dramenix.dragonmap.ui.discover.jj;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import ads.AdManager;
import com.dramenix.ads.core.DramenixAdSDK;

import app.core.LocationHelper;
import app.core.ServerTimeSync;
import app.event.FinishLocationEvent;
import app.event.SearchLocationItem;
import app.event.SearchLocationResult;
import geo.LocationInfo;
import app.map.CoordinateConverter;
import app.map.SafeAnalytics;
import app.map.ToastHelper;
import app.text.TextConstants;
import app.support.AppUtils;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.ui.home.search.SearchActivity;
import com.dramenix.dragonmap.util.base.Md5Util;
import com.dramenix.dragonmap.util.base.NetworkUtils;
import com.dramenix.dragonmap.util.base.PrefsUtils;

import web.MapWebView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Also acts as the click listener for every control wired in bindViews; onClick dispatches on the
 * view id.
 */
public class QqjjFragment extends BaseFragment implements View.OnClickListener {

    private TextView coordinateText;
    private TextView exitButton;
    private ViewGroup topPanel;
    private ViewGroup leftPanel;
    private ViewGroup rightPanel;
    private ImageView modeButton;
    private ViewGroup mapOverlay;
    private ImageView panelIcon;
    /**
     * Starts true. While it is true the map touch listener ignores taps, and toggleStreetView
     * passes its value to the page through setPanoVisible.
     */
    private boolean streetViewEnabled = true;
    /**
     * True while panoView is shown; decides whether back and exit leave the panorama or finish the
     * activity.
     */
    private boolean inPanoramaMode;
    /**
     * Time of the last handled permission result; results arriving within 1000 ms of it are
     * dropped.
     */
    private long lastPermissionTime;
    private MapWebView mapView;
    private MapWebView panoView;
    private ViewGroup rootView;
    /**
     * Flipped by a plain tap on the map while street view is off, and drives the overlay fade.
     */
    private boolean overlayHidden;
    /**
     * Both bridges are created once per view lifetime in loadPanorama; the null checks keep a
     * refresh from registering them again.
     */
    private PanoJsInterface panoJsInterface;
    private MapJsInterface mapJsInterface;
    /**
     * Number of panorama views a non-VIP user gets, compared with the counter stored under
     * key_qqjj_free_times.
     */
    private final int freeTrialLimit = 3;

    /**
     * Switches between map and panorama by visibility alone, so neither page is reloaded when the
     * user goes back and forth.
     */
    private void showPanoramaMode(boolean isVisible) {
        inPanoramaMode = isVisible;
        exitButton.setText(isVisible ? "返回" : "退出");
        topPanel.setVisibility(inPanoramaMode ? View.GONE : View.VISIBLE);
        leftPanel.setVisibility(inPanoramaMode ? View.GONE : View.VISIBLE);
        rightPanel.setVisibility(inPanoramaMode ? View.GONE : View.VISIBLE);
        panelIcon.setVisibility(inPanoramaMode ? View.GONE : View.VISIBLE);
        panoView.setVisibility(inPanoramaMode ? View.VISIBLE : View.GONE);
        mapView.setVisibility(!inPanoramaMode ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads streetViewEnabled as already set: true on the first call from onCreateView, or just
     * flipped in onClick. It needs modeButton and mapView, so it must run after bindViews and
     * setupWebViews.
     */
    private void toggleStreetView() {
        modeButton.setBackgroundResource(streetViewEnabled ? R.mipmap.kw_q : R.mipmap.kw_h_a);
        mapView.loadUrl("javascript:setPanoVisible(" + streetViewEnabled + ");");
        ToastHelper.makeText(App.getInstance(),
                (streetViewEnabled ? "已开启街景模式" : "已关闭街景模式"), Toast.LENGTH_SHORT).show();
    }

    private void copyToClipboard(String text) {
        // Errors such as a null activity after detach are caught and only logged, so the toast is
        // not shown.
        try {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("Label", text);
            clipboard.setPrimaryClip(clipData);
            ToastHelper.makeText(App.getInstance(), "已复制到剪切板", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Needs rootView to be inflated first. The fields keep the views exactly as found by these
     * ids.
     */
    private void bindViews() {
        rootView.findViewById(R.id.define).setOnClickListener(this);
        rootView.findViewById(R.id.bigger).setOnClickListener(this);
        rootView.findViewById(R.id.smaller).setOnClickListener(this);
        rootView.findViewById(R.id.target).setOnClickListener(this);
        rootView.findViewById(R.id.exit).setOnClickListener(this);
        rootView.findViewById(R.id.search).setOnClickListener(this);
        rootView.findViewById(R.id.ck).setOnClickListener(this);
        rootView.findViewById(R.id.close).setOnClickListener(this);

        panelIcon = rootView.findViewById(R.id.open);
        topPanel = rootView.findViewById(R.id.left);
        leftPanel = rootView.findViewById(R.id.left_bottom);
        rightPanel = rootView.findViewById(R.id.right);
        modeButton = rootView.findViewById(R.id.mode_icon);
        exitButton = rootView.findViewById(R.id.exit_text);
        mapOverlay = rootView.findViewById(R.id.fn);
        rootView.findViewById(R.id.change_map).setOnClickListener(this);
        coordinateText = rootView.findViewById(R.id.zb);
        coordinateText.setOnClickListener(this);
    }

    private void setupWebViews() {
        FrameLayout webViewContainer = rootView.findViewById(R.id.map);
        // panoView is added before mapView, so mapView sits on top in the FrameLayout;
        // showPanoramaMode hides one of them.
        panoView = new MapWebView(getActivity(), null);
        webViewContainer.addView(panoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mapView = new MapWebView(getActivity(), null);
        webViewContainer.addView(mapView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Always returns false, so the web view still receives every event; the listener only
        // watches for taps.
        mapView.setMapTouchListener(new View.OnTouchListener() {
            private boolean moved;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While street view is on, the listener does nothing and moved is not updated
                // either.
                if (streetViewEnabled) return false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        if (!moved) {
                            moved = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // A tap (no move in between) toggles the overlay
                        if (moved) {
                            moved = false;
                        } else {
                            overlayHidden = !overlayHidden;
                            if (!overlayHidden) {
                                // Made visible before fading in, because the fade-out ended by
                                // setting GONE.
                                mapOverlay.setVisibility(View.VISIBLE);
                                mapOverlay.animate().alpha(1.0f).setDuration(300).start();
                            } else {
                                // GONE is set only in withEndAction, after the 300 ms fade has
                                // finished.
                                mapOverlay.animate().alpha(0.0f).setDuration(300)
                                        .withEndAction(() -> mapOverlay.setVisibility(View.GONE))
                                        .start();
                            }
                        }
                }
                return false;
            }
        });
    }

    /**
     * The success flag is not consulted; the delivered time is passed on as is.
     */
    private void onPanoramaTimeChanged(boolean isValidTime, long timestamp) {
        loadPanorama(timestamp);
    }

    private void loadPanorama(long currentTimeMillis) {
        // Converts milliseconds to seconds. For example, 9876543210 ms gives "9876543", and the
        // signature then uses its suffix "76543". A value with fewer than five digits would make
        // substring throw StringIndexOutOfBoundsException.
        String serverTime = String.valueOf(currentTimeMillis / 1000);
        // Signed with package name, app signature and the last five digits of the timestamp
        String signature = Md5Util.md5(App.getInstance().getPackageName() +
                Md5Util.appSignature(App.getInstance()) + serverTime.substring(serverTime.length() - 5));
        String panoramaUrl = TextConstants.serverHost + "panorama?" +
                "timestamp=" + serverTime +
                "&sign=" + signature;
        NetworkUtils.checkNetwork();
        // The map page gets the plain URL. The panorama page gets the same URL with &location=US.
        // Each view registers its own bridge under "jsObj".
        mapView.loadUrl(panoramaUrl);
        mapView.setVisibility(View.GONE);
        if (mapJsInterface == null) {
            mapJsInterface = new MapJsInterface();
            mapView.addJavascriptInterface(mapJsInterface, "jsObj");
        }
        panoView.loadUrl(panoramaUrl + "&location=US");
        if (panoJsInterface == null) {
            panoJsInterface = new PanoJsInterface();
            panoView.addJavascriptInterface(panoJsInterface, "jsObj");
        }
        mapView.setVisibility(View.VISIBLE);
    }


    /**
     * Loads at once when requestServerTime returns a positive time. Otherwise loading waits for
     * the callback, which goes through onPanoramaTimeChanged.
     */
    private void refreshPanorama() {
        long serverTime = ServerTimeSync.getInstance().requestServerTime(
                (isSuccess, time) -> onPanoramaTimeChanged(isSuccess, time));
        if (serverTime > 0) {
            loadPanorama(serverTime);
        }
    }

    /**
     * The page calls these methods on a bridge thread, not the main thread, so all view work is
     * posted to rootView.
     */
    class MapJsInterface {
        private double latitude;
        private double longitude;
        private long lastMoveTime;

        @JavascriptInterface
        public void clickMap(double lat, double lng) {
            // Passes the tapped map point to the panorama page's getPano function.
            rootView.post(() -> panoView.loadUrl("javascript:getPano(" + lat + "," + lng + ");"));
        }

        @JavascriptInterface
        public void onMapMove(double lat, double lng) {
            // Every position is stored, but the label is redrawn at most once per 100 ms. For
            // example, moves at 0, 40 and 120 ms redraw the label at 0 and 120 ms; the 40 ms
            // position only reaches the fields.
            latitude = lat;
            longitude = lng;
            if (System.currentTimeMillis() - lastMoveTime < 100) return;
            lastMoveTime = System.currentTimeMillis();
            // Eight decimals, so 116.4 shows as 116.40000000.
            rootView.post(() -> coordinateText.setText("经：" + String.format("%.8f", longitude) +
                    " 纬：" + String.format("%.8f", latitude)));
        }

        @JavascriptInterface
        public boolean canShowStreetView(boolean isAvailable, double lat, double lng) {
            return false;
        }
    }

    class PanoJsInterface {
        @JavascriptInterface
        public boolean isPano(boolean isAvailable) {
            try {
                if (isAvailable) {
                    if (UserProxy.getInstance().isVip()) {
                        // VIP用户直接显示街景
                        rootView.post(() -> showPanoramaMode(true));
                        return true;
                    } else {
                        // The counter is stored as a long and cast to int; a missing key reads as
                        // 0.
                        int trialCount = (int) PrefsUtils.getLong2(App.getInstance(), "key_qqjj_free_times", 0L);
                        // With a limit of 3, stored values 0, 1 and 2 allow views one to three. A
                        // stored 3 only shows the limit toast.
                        if (trialCount < freeTrialLimit) {
                            // 免费试用次数内
                            rootView.post(() -> {
                                ToastHelper.makeText(App.getInstance(), "您可以试看" + freeTrialLimit + "次，当前第" + (trialCount + 1) + "次", 0).show();
                                // The increment runs later on the main thread, after isPano has
                                // already returned true.
                                PrefsUtils.putLong2(App.getInstance(), "key_qqjj_free_times", trialCount + 1);
                                showPanoramaMode(true);
                            });
                            return true;
                        } else {
                            // 超过免费次数
                            rootView.post(() -> ToastHelper.makeText(App.getInstance(),
                                    "您已经试看过" + freeTrialLimit + "次了，开通VIP后免费观看", 0).show());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * The system needs a public no-argument constructor to recreate a fragment, so arguments go
     * through newInstance and setArguments.
     */
    public QqjjFragment() {
    }

    public static QqjjFragment newInstance(Bundle args) {
        QqjjFragment fragment = new QqjjFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void exitPanoramaOrActivity() {
        if (inPanoramaMode) {
            // Clears the panorama through the map page's cleanPano before the map is shown again.
            mapView.loadUrl("javascript:cleanPano();");
            showPanoramaMode(false);
        } else {
            getActivity().finish();
        }
    }

    private long lastClickTime;
    /**
     * The "please wait" toast comes before the debounce check, so fast repeated taps still show
     * it. Of taps at 0, 1000 and 1600 ms, the 1000 ms tap returns early.
     */
    public void requestLocate() {
        if(LocationHelper.hasLocationPermission()) {
            ToastHelper.makeText(App.getInstance(), "请稍后", Toast.LENGTH_SHORT).show();
        }
        try {
            if(System.currentTimeMillis() - lastClickTime < 1500) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            LocationHelper.getInstance().checkPermissionWithDialogForFragment(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here, sharing the exit button's path.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPanoramaOrActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.define:
                refreshPanorama();
                break;
            case R.id.smaller:
                mapView.loadUrl("javascript:zoomOut();");
                break;
            case R.id.bigger:
                mapView.loadUrl("javascript:zoomIn();");
                break;
            case R.id.change_map:
                // Flipped before toggleStreetView, which reads the new value.
                streetViewEnabled = !streetViewEnabled;
                toggleStreetView();
                break;
            case R.id.search:
                SearchActivity.start(getActivity(), 2);
                break;
            case R.id.target:
                requestLocate();
                break;
            case R.id.zb:
                // Copies the label exactly as displayed, prefixes included.
                String coordinateValue = coordinateText.getText().toString();
                copyToClipboard(coordinateValue);
                break;
            case R.id.exit:
                exitPanoramaOrActivity();
                break;
            case R.id.ck:
                // A rounded 6 dp white background, set on the dialog window after build and before
                // show.
                GradientDrawable bg = new GradientDrawable();
                bg.setCornerRadius(AppUtils.dp2px(getContext(), 6));
                bg.setColor(Color.WHITE);
                MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                        .theme(Theme.LIGHT)
                        .title("温馨提示")
                        .content(Html.fromHtml(
                                "1、地图上<font color='#78d3ec'>浅蓝色区域</font>表示有街景，将地图放大后，<font color='#fd9003'>点击道路</font>即可查看街景。<br><br>" +
                                "2、若您没有看到<font color='#78d3ec'>浅蓝色区域</font>，请点击上方“刷新”按钮或重启App。<br><br>" +
                                "3、若软件出现黑屏、白屏，在确认网络通畅的前提下，可以尝试重启本软件，<font color='#fd9003'>购买VIP并不会解决黑屏、白屏问题</font>，请理性消费。"))
                        .positiveText(R.string.ok)
                        .cancelable(true)
                        .build();
                dialog.getWindow().setBackgroundDrawable(bg);
                dialog.show();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DramenixAdSDK.getInstance().setActivity(getActivity());
        // The preload starts here, before onCreateView asks to show the interstitial to non-VIP
        // users.
        AdManager.preloadIfAllowed(AdManager.getInterPlacement());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so the subscribers, which use
        // mapView, only get events while the views exist.
        EventBus.getDefault().register(this);
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_qqjj, container, false);
        // Order matters: setupWebViews creates both web views, bindViews finds modeButton, and the
        // next two calls use both.
        setupWebViews();
        bindViews();
        toggleStreetView();
        refreshPanorama();
        SafeAnalytics.onEvent("e_qqjj_show");
        ToastHelper.makeText(App.getInstance(), "正在加载中，请耐心等待5秒", Toast.LENGTH_SHORT).show();
        if(!UserProxy.getInstance().isVip()) {
            AdManager.showInter(getActivity(), AdManager.getInterPlacement());
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Both web views are destroyed and cleared. Nulling the bridges makes the next
        // loadPanorama register new ones on the new views.
        if (mapView != null) {
            mapView.destroy();
            mapView = null;
        }
        if (panoView != null) {
            panoView.destroy();
            panoView = null;
        }
        mapJsInterface = null;
        panoJsInterface = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEarthGoLocationEvent(SearchLocationItem event) {
        try {
            // Coordinates are converted from WGS-84 to GCJ-02 before reaching the map; the result
            // is read as [lng, lat].
            double[] coords = CoordinateConverter.wgs84ToGcj02(event.longitude, event.latitude);
            double lat = coords[1];
            double lng = coords[0];
            // A null mapView or any other error here is caught and only logged.
            mapView.loadUrl("javascript:locate(" + lat + "," + lng + ");");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishLocationEvent(FinishLocationEvent event) {
        try {
            // A missing location makes the read throw; the exception is caught and only logged.
            LocationInfo location = LocationHelper.getInstance().getLocation();
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            onEarthGoLocationEvent(new SearchLocationItem(lat, lng));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoLocationForQqjjEvent(SearchLocationResult event) {
        // Reuses the same conversion and locate path as search results.
        onEarthGoLocationEvent(new SearchLocationItem(event.latitude, event.longitude));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (System.currentTimeMillis() - lastPermissionTime < 1000) return;
        lastPermissionTime = System.currentTimeMillis();
        try {
            // Only the first result is checked; an empty array throws, and the exception is
            // caught.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                LocationHelper.getInstance().requestLocation();
            } else {
                ToastHelper.makeText(App.getInstance(), "您拒绝了授权，请前往系统设置里授权", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
