/*
 * A screen that fetches a short text from the server, shows it in an editable field, and offers
 * refresh and copy buttons. onCreate wires the buttons and starts the first load. loadJoke shows a
 * loading dialog, runs the blocking fetchJoke on an IO thread and hands the text back to the main
 * thread for display. Every fourth load also shows an interstitial ad. The subscription of the
 * latest load is kept so onDestroy can dispose it.
 */
package com.dramenix.dragonmap.ui.discover.tool.dog;

import ads.AdManager;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.dialog2.LoadingDialog;
import app.map.ToastHelper;
import app.net.ApiClient;
import app.text.TextConstants;
import app.support.AppUtils;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseActivity;
import com.dramenix.dragonmap.model.common.SimpleObserver;
import com.dramenix.dragonmap.util.base.StringUtils;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class TDogActivity extends BaseActivity {

    /**
     * Holds the fetched text. Copy reads it back from this field, so any edits the user makes are
     * what gets copied.
     */
    private AutoCompleteTextView inputView;
    /**
     * Assigned in onSubscribe of each load, so it always points at the most recent request.
     */
    private Disposable disposable;
    /**
     * Counts loads started, including the automatic one from onCreate. For example, the first load
     * makes it 1, and after three refreshes it is 4, so the ad shows on the fourth result.
     */
    int clickCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tdog);
        inputView = findViewById(R.id.input);
        findViewById(R.id.refresh).setOnClickListener(this::onRefreshClicked);
        findViewById(R.id.copy).setOnClickListener(this::onCopyClicked);
        setupToolbar();
        // Loads once on open so the field is not empty.
        loadJoke();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Disposing stops the main-thread observer from touching views or dialogs after the
            // activity is gone.
            if (disposable != null) {
                disposable.dispose();
                disposable = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadJoke() {
        // Incremented before the request. Network failures are caught inside fetchJoke and still
        // arrive in onNext as fallback text, so they also count toward the ad cadence.
        clickCount++;
        LoadingDialog.showLoading(this);
        // Observable.just emits one item. subscribeOn moves the map, and so the blocking request,
        // onto an IO thread, and observeOn brings the result back to the main thread for view
        // updates.
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(s -> fetchJoke(s))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(String text) {
                        // Each line break is doubled so lines appear separated by a blank line,
                        // e.g. "a\nb" becomes "a\n\nb".
                        inputView.setText(text.replace("\n", "\n\n"));
                        LoadingDialog.dismissLoading();
                        // 每加载四次展示一次插屏广告
                        if (clickCount % 4 == 0) {
                            AdManager.showInter(TDogActivity.this, AdManager.getInterPlacement());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Dismisses the spinner first so it does not stay up after a failed load.
                        LoadingDialog.dismissLoading();
                        ToastHelper.makeText(App.getInstance(),"拉取数据失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void setupToolbar() {
        // Uses the layout toolbar as the action bar, with the back icon as its up indicator.
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.tdog);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        AppUtils.setLightStatusBar(true, getWindow());
    }

    /**
     * Sends a request with an empty parameter map to serverHost plus the endpoint path and returns
     * the body as a String. An exception is only logged, which leaves res null, and a null or
     * empty result is replaced by the retry message, so callers get displayable text rather than
     * an exception from the request.
     */
    private static String fetchJoke(String trigger) throws Exception {
        String url = TextConstants.serverHost + "api/tiangou/api.php";
        Map<String, String> params = new HashMap<>();
        String res = null;
        try {
            res = ApiClient.getJson(url, params, String.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (StringUtils.isEmptyOrNull(res)) {
            res = "拉取数据失败，请重试";
        }
        return res;
    }

    private void onRefreshClicked(View v) {
        loadJoke();
    }

    private void onCopyClicked(View view) {
        try {
            // Copies the whole current field text, including the doubled line breaks added in
            // onNext.
            android.content.ClipboardManager src = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData cd = ClipData.newPlainText("Label", inputView.getText().toString());
            src.setPrimaryClip(cd);
            ToastHelper.makeText(App.getInstance(),"已复制到剪切板", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
