/*
 * Looks up a character typed into the field and lists its dictionary entries. A click on the
 * search button checks the field, then searchWord fetches one entry on an io thread and, back on
 * the main thread, either shows it or, when its pinyin holds a comma, chains into searchByName to
 * fetch a list with every reading. Both paths end in showResults, which installs a
 * DictionaryAdapter whose voice icons call playVoice on one shared MediaPlayer. The latest
 * subscription and the player are released in onDestroy.
 */
package com.dramenix.dragonmap.ui.discover.tool.dictionary;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseActivity;
import com.dramenix.dragonmap.model.common.SimpleObserver;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.dialog2.LoadingDialog;
import app.net.ApiClient;
import app.map.ToastHelper;
import app.support.AppUtils;

public class DictionaryActivity extends BaseActivity {
    /**
     * Root view whose child changes are animated when the results appear.
     */
    private ViewGroup container;
    private TextInputLayout inputLayout;
    private TextInputEditText inputEditText;
    private MaterialButton searchButton;
    private RecyclerView resultList;
    /**
     * Created once in bindViews and reused for every clip; released and set to null in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Subscription of the most recent lookup, kept so onDestroy can dispose it; each search
     * overwrites it.
     */
    private Disposable disposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupToolbar and bindViews, since both rely on
        // findViewById.
        setContentView(R.layout.activity_dictionary);

        setupToolbar();

        bindViews();
    }

    /**
     * Prepared callback set by playVoice; it starts the shared player, which is the same instance
     * passed in as the argument.
     */
    private void startPlayback(MediaPlayer mp) {
        mediaPlayer.start();
    }

    /**
     * Second lookup for characters with several readings. It opens no loading dialog itself: the
     * one opened by searchWord stays visible until this chain's onNext or onError dismisses it.
     * The empty string only triggers the io work, because fetchWordList reads the field itself.
     */
    private void searchByName() {
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(s -> fetchWordList(s))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(String result) {
                        LoadingDialog.dismissLoading();
                        // The list JSON becomes one map per reading, in the shape
                        // DictionaryAdapter reads.
                        showResults(new Gson().fromJson(
                                result,
                                new TypeToken<ArrayList<HashMap<String, Object>>>() {
                                }.getType()));
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismissLoading();
                        ToastHelper.makeText(App.getInstance(), "查询失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Entry point of a search: shows the loading dialog, fetches the detail on an io thread and
     * handles the reply on the main thread.
     */
    private void searchWord() {
        LoadingDialog.showLoading(this);
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(s -> fetchWordDetail(s))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(String result) {
                        try {
                            // The reply must wrap the entry as data.blog. A missing key or a
                            // missing pinyin throws, and the catch below then shows the failure
                            // toast.
                            JSONObject root = new JSONObject(result);
                            HashMap<String, Object> item = new Gson().fromJson(
                                    root.getJSONObject("data").getJSONObject("blog").toString(),
                                    new TypeToken<HashMap<String, Object>>() {
                                    }.getType());

                            // A character with several readings is looked up again to get every reading
                            if (item.get("pinyin").toString().contains(",")) {
                                // The dialog is left open here; searchByName dismisses it when its
                                // own request ends.
                                searchByName();
                            } else {
                                LoadingDialog.dismissLoading();
                                // A single reading goes into a one-item list so both paths can
                                // share showResults.
                                ArrayList<HashMap<String, Object>> list = new ArrayList<>();
                                list.add(item);
                                showResults(list);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LoadingDialog.dismissLoading();
                            ToastHelper.makeText(App.getInstance(), "查询失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismissLoading();
                        ToastHelper.makeText(App.getInstance(), "查询失败", Toast.LENGTH_SHORT).show();
                    }
                });

    }

    private void showResults(ArrayList<HashMap<String, Object>> l) {
        // Animates the list changing from hidden to visible inside container.
        TransitionManager.beginDelayedTransition(container, new AutoTransition());
        resultList.setVisibility(View.VISIBLE);
        // Each search installs a new adapter, which replaces the old results; voice icon clicks
        // are routed to playVoice.
        resultList.setAdapter(new DictionaryAdapter(l, this::playVoice));
    }

    private void bindViews() {
        container = findViewById(R.id.container);
        inputLayout = findViewById(R.id.input_layout);
        inputEditText = findViewById(R.id.input_text);
        searchButton = findViewById(R.id.search_button);
        resultList = findViewById(R.id.result_list);
        // One player serves the whole activity; playVoice resets it before each clip.
        mediaPlayer = new MediaPlayer();

        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Clears the empty-input error as soon as the user starts editing the field.
                inputLayout.setErrorEnabled(false);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchButton.setOnClickListener(this::onSearchClicked);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.dictionary);
        toolbar.setNavigationOnClickListener(this::onNavigationClicked);
        setSupportActionBar(toolbar);
        // The action bar is non-null here because setSupportActionBar has just installed the
        // toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        AppUtils.setLightStatusBar(true, getWindow());
    }

    /**
     * Reads the input field at call time, not the argument, so it looks up whatever the field
     * holds then. Returns null if the request or the unwrapping fails.
     */
    private String fetchWordList(String trigger) throws Exception {
        String response = null;
        try {
            Map<String, String> params = new HashMap<>();
            params.put("name", inputEditText.getText().toString());
            response = ApiClient.getJson("https://www.81for.com/api/dyz/detail", params, String.class);
            // Keeps only data.list of the reply as a JSON array string, so {"data":{"list":[...]}}
            // becomes "[...]".
            response = new JSONObject(response).getJSONObject("data").getJSONArray("list").toString();
        } catch (Throwable t) {
            t.printStackTrace();
            response = null;
        }
        return response;
    }

    /**
     * Works like fetchWordList but sends the field as "word" to the detail endpoint. It returns
     * the raw reply, which searchWord's onNext unwraps, or null on any failure.
     */
    private String fetchWordDetail(String trigger) throws Exception {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("word", inputEditText.getText().toString());
            String response = ApiClient.getJson("https://www.zidianvip.com/api/zidian/detail", params, String.class);
            return response;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    /**
     * Plays the clip whose URL DictionaryAdapter stored as the clicked icon's tag. reset returns
     * the shared player to idle, so a new data source can be set even while a clip is still
     * playing; any error is only logged.
     */
    private void playVoice(View v) {
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(v.getTag().toString());
            // Prepares without blocking the caller; startPlayback begins playback once the player
            // is ready.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(this::startPlayback);
            mediaPlayer.setOnCompletionListener(mp -> {
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onSearchClicked(View v) {
        // Empty or null text shows an inline error instead of searching.
        if (TextUtils.isEmpty(inputEditText.getText())) {
            inputLayout.setError( "请输入要查的字");
            inputLayout.setErrorEnabled(true);
        } else {
            searchWord();
        }
    }

    private void onNavigationClicked(View v) {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing drops any pending callback, so it does not touch views after destruction. The
        // two cleanups are guarded separately, so a failure in one still lets the other run.
        try {
            if (disposable != null) {
                disposable.dispose();
                disposable = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
