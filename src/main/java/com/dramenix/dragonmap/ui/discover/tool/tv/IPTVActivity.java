/*
 * Shows a three-column grid of TV channels and opens a player for the chosen one. onCreate builds
 * the grid and toolbar, then loadChannels reads an asset on an IO thread, turns each line into a
 * name/url map and hands the list, with a tap handler, to IPTVAdapter. A tap calls playChannel,
 * which requests the channel address off the main thread and starts PlayerActivity with the
 * resulting URL, the title and a live flag. Both streams store their Disposable in one field,
 * which onDestroy disposes.
 */
package com.dramenix.dragonmap.ui.discover.tool.tv;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseActivity;
import com.dramenix.dragonmap.model.common.SimpleObserver;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.dialog2.LoadingDialog;
import app.support.AppUtils;
import app.util.file.AssetFileReader;

public class IPTVActivity extends BaseActivity {

    private RecyclerView recyclerView;

    private IPTVAdapter adapter;
    /**
     * Holds the Disposable of the most recently subscribed stream, either the channel load or a
     * playback lookup; each new subscription replaces it, and onDestroy disposes whichever one it
     * holds last.
     */
    private Disposable subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_iptv);

        recyclerView = findViewById(R.id.recyclerview);

        adapter = new IPTVAdapter();

        // The three spans here must match the modulo 3 and the position > 2 test in the decoration
        // below.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false);
        int spanSpace = (int) getResources().getDimension(R.dimen.dp_20);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // The remainder is the item's column. Outer edges get no space and each inner edge
                // gets half of spanSpace, so adjacent cells end up spanSpace apart. For example,
                // position 4 has remainder 1, so it gets half on both sides, and because 4 > 2 it
                // is also pushed down by a full spanSpace; positions 0 to 2 form the first row and
                // get no top gap.
                int mRemainder = parent.getChildAdapterPosition(view) % 3;
                if (mRemainder == 0) {
                    outRect.right = spanSpace / 2;
                } else if (mRemainder == 1) {
                    outRect.right = outRect.left = spanSpace / 2;
                } else {
                    outRect.left = spanSpace / 2;
                }
                if (parent.getChildAdapterPosition(view) > 2) {
                    outRect.top = spanSpace;
                }
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);

        initToolbar();
        loadChannels();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (subscription != null) {
                subscription.dispose();
                subscription = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * channelInfo is one of the maps built in loadChannels, taken from the tapped row's tag; it
     * needs "url" and "name" entries.
     */
    private void playChannel(final HashMap<String, Object> channelInfo){
        LoadingDialog.showLoading(this);

        // Resolve the final address after redirects before handing it to the player
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(fs -> {
                    // This fallback is returned when the request throws, so the player then
                    // receives the literal text "null" as its address.
                    String location = "null";
                    try{
                        URL url = new URL(String.valueOf(channelInfo.get("url")));
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        // getResponseCode sends the request, and HttpURLConnection follows
                        // same-protocol redirects by default, so getURL afterwards gives the
                        // address the request ended on rather than the one in the list.
                        connection.getResponseCode();
                        location = connection.getURL().toString();
                        connection.disconnect();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    return  location;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        IPTVActivity.this.subscription = d;
                    }
                    @Override
                    public void onNext(String url) {
                        // The loading dialog shown at the start of playChannel is dismissed only
                        // here, on the main thread, just before the player starts.
                        LoadingDialog.dismissLoading();
                        Intent intent = new Intent();
                        intent.putExtra("url", url);
                        intent.putExtra("title", channelInfo.get("name") + "");
                        // PlayerActivity reads this flag to choose 16:9 scaling, add live controls
                        // and turn off seeking.
                        intent.putExtra("islive", true);
                        intent.setClass(IPTVActivity.this, PlayerActivity.class);
                        startActivity(intent);
                    }
                });
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.tool_iptv);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);

        AppUtils.setLightStatusBar(true, getWindow());
    }

    private void loadChannels() {
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(fs -> {
                    ArrayList<HashMap<String, Object>> channels = new ArrayList<>();
                    // The whole asset is read at once and split on newline characters; each line
                    // becomes one channel, in file order, and trailing empty lines are dropped by
                    // split.
                    List<String> list = Arrays.asList(AssetFileReader.readAsset(
                            App.getInstance(),
                            ""
                        ).split("\n"));

                    // Each line is "name,url"
                    for (int i = 0; i < list.size(); i++){
                        HashMap<String, Object> channel = new HashMap<>();
                        channel.put("name", list.get(i).split(",")[0]);
                        channel.put("url", list.get(i).split(",")[1]);
                        channels.add(channel);
                    }

                    return channels;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<ArrayList<HashMap<String, Object>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        IPTVActivity.this.subscription = d;
                    }

                    @Override
                    public void onNext(ArrayList<HashMap<String, Object>> movies) {
                        // The tap handler passed here is the listener that IPTVAdapter attaches to
                        // every row.
                        adapter.setItems (
                                movies,
                                (v) -> onItemTapped(v)
                        );
                    }

                    private void onItemTapped(View v) {
                        // The adapter stores each row's map as its view tag, which is why this
                        // cast holds.
                        playChannel((HashMap<String, Object>)v.getTag());
                    }
                });
    }

}
