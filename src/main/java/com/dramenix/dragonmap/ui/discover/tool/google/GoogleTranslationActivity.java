/*
 * Screen that sends typed text to the app server's translate endpoint and shows the translation in
 * a copyable result card. initViews builds one ordered table of display names to language codes
 * and derives two menus from it: the source menu lists every entry, and the target menu lists
 * every entry except the first, automatic one. Picking an item sets sourceLang or targetLang,
 * which translateRemote reads when it builds the request. Translation is offered only to VIP
 * users. The request runs on an io thread behind a loading dialog, and its Disposable is kept so
 * that onDestroy can dispose it.
 */
package com.dramenix.dragonmap.ui.discover.tool.google;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.appcompat.widget.Toolbar;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseActivity;
import com.dramenix.dragonmap.model.common.SimpleObserver;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.util.base.LoginUtils;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.dialog2.LoadingDialog;

import app.map.ToastHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import app.net.ApiClient;
import app.text.TextConstants;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import app.support.AppUtils;

public class GoogleTranslationActivity extends BaseActivity {

    private ViewGroup rootLayout;
    private MaterialButton translateButton;
    private MaterialButton sourceLangButton;
    private MaterialButton targetLangButton;
    private TextInputLayout inputLayout;
    private TextInputEditText inputText;
    private AutoCompleteTextView resultText;
    private MaterialCardView copyCard;
    private ListPopupWindow sourcePopup;
    private ListPopupWindow targetPopup;
    private MaterialCardView resultCard;
    /**
     * Subscription of the latest translation request. onSubscribe stores it, onDestroy disposes
     * it, and a newer request overwrites it.
     */
    private Disposable disposable;
    /**
     * Codes sent as sl and tl; the defaults equal the codes of the first two entries in the
     * language table.
     */
    private String sourceLang = "auto";
    private String targetLang = "zh-cn";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_translation);
        initToolbar();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (disposable != null) {
                disposable.dispose();
                disposable = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        rootLayout = findViewById(R.id.content_container);
        translateButton = findViewById(R.id.button_translate);
        sourceLangButton = findViewById(R.id.button_first);
        targetLangButton = findViewById(R.id.button_second);
        inputLayout = findViewById(R.id.layout_input);
        inputText = findViewById(R.id.text_input);
        resultText = findViewById(R.id.text_result);
        copyCard = findViewById(R.id.card_copy);
        resultCard = findViewById(R.id.card_result);
        resultText = findViewById(R.id.text_result);
        //源语言菜单选择
        sourcePopup = new ListPopupWindow(this);
        // LinkedHashMap keeps insertion order, so the arrays below follow the put order and a
        // popup position maps back to the right key.
        Map<String, String> languageMapper = new LinkedHashMap<>();
        languageMapper.put("自动检测", "auto");
        languageMapper.put("简体中文", "zh-cn");
        languageMapper.put("英语", "en");
        languageMapper.put("日语", "ja");
        languageMapper.put("韩语", "ko");
        languageMapper.put("法语", "fr");
        languageMapper.put("俄语", "ru");
        languageMapper.put("繁体中文", "zh-tw");
        String[] languages = new String[languageMapper.size()];
        // One slot shorter because the first (auto) entry is skipped, so entry i lands at i - 1.
        // With 8 entries, languages holds 8 names and sourceLanguages holds 7, and the second
        // entry goes to slot 0.
        String[] sourceLanguages = new String[languageMapper.size() - 1];
        int index = 0;
        Iterator<Map.Entry<String, String>> iterator = languageMapper.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            if (index != 0)
                sourceLanguages[index - 1] = entry.getKey();
            languages[index++] = entry.getKey();
        }
        ArrayAdapter<String> sourceAdapter = new ArrayAdapter<>(this, R.layout.layout_popup_list_item, languages);
        sourcePopup.setAdapter(sourceAdapter);
        sourcePopup.setAnchorView(sourceLangButton);
        // The lambda captures the same array the adapter shows, so the position reported by the
        // popup indexes the displayed name.
        sourcePopup.setOnItemClickListener((parent, view, position, id) -> onSourceSelected(languages, languageMapper, parent, view, position, id));
        sourceLangButton.setOnClickListener(view -> showSourceMenu(view));

        targetPopup = new ListPopupWindow(this);
        ArrayAdapter<String> targetAdapter = new ArrayAdapter<>(this, R.layout.layout_popup_list_item, sourceLanguages);
        targetPopup.setAdapter(targetAdapter);
        targetPopup.setAnchorView(targetLangButton);
        // The target menu indexes sourceLanguages, the shortened array, so position 0 here is the
        // second table entry.
        targetPopup.setOnItemClickListener((parent, view, position, id) -> onTargetSelected(sourceLanguages, languageMapper, parent, view, position, id));
        targetLangButton.setOnClickListener(view -> showTargetMenu(view));

        translateButton.setOnClickListener(view -> onTranslateClick(view));
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                inputLayout.setErrorEnabled(false);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        copyCard.setOnClickListener(view -> onCopyClick(view));
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.google_translation);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.navigationbar_back_icon_black);
        AppUtils.setLightStatusBar(true, getWindow());
    }

    private void onSourceSelected(String[] languages, Map<String, String> languageMapper, AdapterView<?> parent, View view, int position, long id) {
        sourcePopup.dismiss();
        String language = languages[position];
        // The lookup always finds a code, because every array item was taken from this map's keys.
        sourceLang = languageMapper.get(language);
        sourceLangButton.setText(language);
    }

    private void onTargetSelected(String[] languages, Map<String, String> languageMapper, AdapterView<?> parent, View view, int position, long id) {
        targetPopup.dismiss();
        String language = languages[position];
        targetLang = languageMapper.get(language);
        targetLangButton.setText(language);
    }

    private void showSourceMenu(View view) {
        sourcePopup.show();
    }

    private void showTargetMenu(View view) {
        targetPopup.show();
    }

    /**
     * The trimmed text is what gets sent; whitespace-only input counts as empty and only sets a
     * blank error on the input layout.
     */
    private void onTranslateClick(View view) {
        String text = inputText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            inputLayout.setError(" ");
            inputLayout.setErrorEnabled(true);
            return;
        }

        // Non-VIP users get a dialog and no request is made.
        if(UserProxy.getInstance().isVip()){
            requestTranslation(text);
        }else {
            LoginUtils.showVipOnlyDialog(this,"google_trans");
        }
    }

    /**
     * A clipboard failure is only logged, so the toast appears only after setPrimaryClip succeeds.
     */
    private void onCopyClick(View view) {
        try {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("Label", resultText.getText().toString()));
            ToastHelper.makeText(App.getInstance(), "已复制到剪切板", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Observable.just supplies a dummy item so that map can run translateRemote on Schedulers.io.
     * Results and errors come back on the main thread, where both paths dismiss the loading
     * dialog.
     */
    private void requestTranslation(String query) {
        LoadingDialog.showLoading(GoogleTranslationActivity.this);
        Observable.just("").subscribeOn(Schedulers.io()).map(guide -> translateRemote(query, guide)).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleObserver<String>() {
            @Override
            public void onNext(String result) {
                // The text is set before the transition, so the card appears already filled in.
                resultText.setText(result);
                TransitionManager.beginDelayedTransition(rootLayout, new AutoTransition());
                resultText.setFocusable(true);
                resultCard.setVisibility(View.VISIBLE);
                LoadingDialog.dismissLoading();
            }

            @Override
            public void onError(Throwable e) {
                LoadingDialog.dismissLoading();
                ToastHelper.makeText(App.getInstance(), "翻译失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }
        });
    }

    /**
     * Builds the form fields text, sl, tl and op from the current state; guide is the dummy item
     * from just. When addSignedParams returns false the method returns null, which RxJava 2's map
     * turns into an error, so onError shows the failure toast.
     */
    private String translateRemote(String query, String guide) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("text", query);
        params.put("sl", sourceLang);
        params.put("tl", targetLang);
        params.put("op", "translate");
        if(ApiClient.addSignedParams(params)){
            String url = TextConstants.serverHost + "translate";
            return ApiClient.postForm(url,params,String.class);
        }
        return null;
    }
}
