/*
 * Lists saved places with one page per category, and manages the categories through the shared
 * CollectManager. The menu adds a category, picks the category the map shows (or "都不显示" for none),
 * and exports every place as a KML file to share. Importing copies an incoming KML file into the
 * cache, sends shape files to the shapes screen, and otherwise adds places whose ids are new.
 * Deleting a category arrives as an EventBus event, so the activity registers in onCreate and
 * unregisters in onDestroy.
 */
package com.dramenix.dragonmap.ui.home.collcet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import app.collect.CollectManager;
import app.event.DeleteMapCollectCategoryEvent;
import app.map.KmlCodec;
import app.map.QrCodeShare;
import app.map.ToastHelper;
import app.storage.MarkDao;
import app.support.AppUtils;
import app.util.file.StorageDirs;
import app.util.file.StreamUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseActivity;
import com.dramenix.dragonmap.model.online.MapMarker;
import com.dramenix.dragonmap.ui.home.source.tool.shape.MapShapeCollectActivity;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏: one page per category of saved places (MapCollectPagerAdapter). The menu adds a
 * category, chooses the category shown on the map, and exports the places as KML; a KML file
 * opened with the app comes in through importFromIntent.
 */
public class MapCollectActivity extends BaseActivity {

    /**
     * Extra holding the category whose page opens first.
     */
    private static final String PARAMS_CATEGORY = "params_category";

    private ViewPager viewPager;
    private MapCollectPagerAdapter adapter;

    /**
     * Opens the list; a non-null category opens on its page.
     */
    public static void start(Activity activity, String category) {
        Intent intent = new Intent(activity, MapCollectActivity.class);
        if (category != null) {
            intent.putExtra(PARAMS_CATEGORY, category);
        }
        activity.startActivity(intent);
    }

    /**
     * Reads the places from the KML file the intent carries, keeps those not saved yet (by id)
     * with their categories, shows them on the map and opens the list. A file of shapes goes to
     * 我的测绘 instead.
     */
    public static void importFromIntent(Activity activity, Intent intent) {
        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }
        List<MapMarker> markers;
        try {
            // The content is copied to a cache file first, because it is read twice (the tag check
            // and the parse) and a content stream can be read only once; each import overwrites
            // the same file.
            File file = StorageDirs.getCacheFile(activity, "import.kml");
            InputStream in = activity.getContentResolver().openInputStream(uri);
            try {
                FileOutputStream out = new FileOutputStream(file);
                try {
                    StreamUtils.copyStream(in, out);
                } finally {
                    StreamUtils.closeQuietly(out);
                }
            } finally {
                StreamUtils.closeQuietly(in);
            }
            // featuresToKml writes a pointColor for every shape; markersToKml never does.
            if (StreamUtils.readString(new FileInputStream(file), "UTF-8").contains("<pointColor>")) {
                // A shape file is handed over whole and none of it is imported as places here.
                MapShapeCollectActivity.importShapes(activity, KmlCodec.readFeatures(file.getAbsolutePath()));
                return;
            }
            markers = KmlCodec.readMarkers(file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            markers = new ArrayList<>();
        }
        if (markers.isEmpty()) {
            ToastHelper.makeText(App.getInstance(), "文件中没有可导入的收藏点", Toast.LENGTH_SHORT).show();
            return;
        }
        CollectManager manager = CollectManager.getInstance();
        List<String> categories = new ArrayList<>();
        int count = 0;
        for (MapMarker marker : markers) {
            // A blank category becomes 全部; this also happens to places that are skipped later as
            // duplicates.
            if (TextUtils.isEmpty(marker.getCategory())) {
                marker.setCategory("全部");
            }
            // Duplicates are found by id with a linear scan of every stored place. A stored place
            // with a null id never matches, so an imported place with a null id is always added.
            if (containsId(manager.getMarkers(), marker.getId())) {
                continue;
            }
            // Each new place goes both into the in-memory list and into MarkDao.
            manager.getMarkers().add(marker);
            MarkDao.getInstance(App.getInstance()).saveMarker(marker);
            // Only categories of places actually added are collected, each once.
            if (!categories.contains(marker.getCategory())) {
                categories.add(marker.getCategory());
            }
            count++;
        }
        manager.addCategories(categories);
        // The current category is set again to its own value after the new places are in.
        manager.setCurrentCategory(manager.getCurrentCategory());
        ToastHelper.makeText(App.getInstance(), "成功导入" + count + "个收藏点", Toast.LENGTH_SHORT).show();
        // The list opens even when every place was a duplicate and the count is 0.
        start(activity, null);
    }

    private static boolean containsId(List<MapMarker> markers, String id) {
        for (MapMarker marker : markers) {
            if (marker.getId() != null && marker.getId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_map_collect);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("我的收藏");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        AppUtils.setLightStatusBar(true, getWindow());

        viewPager = findViewById(R.id.view_pager);
        // The adapter gets its own copy of the category list; it only changes again through
        // refreshPages.
        adapter = new MapCollectPagerAdapter(getSupportFragmentManager(), new ArrayList<>(CollectManager.getInstance().getCategories()));
        viewPager.setAdapter(adapter);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setupWithViewPager(viewPager);
        String category = getIntent().getStringExtra(PARAMS_CATEGORY);
        // The page moves only for an index above 0: index 0 is already shown, and -1 means the
        // category is missing or not given.
        int index = category == null ? -1 : CollectManager.getInstance().getCategories().indexOf(category);
        if (index > 0) {
            viewPager.setCurrentItem(index);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_map_collect, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_add_category) {
            showAddCategoryDialog();
        } else if (id == R.id.action_show_on_map) {
            showVisibleCategoryDialog();
        } else if (id == R.id.action_export) {
            exportKml();
        }
        return true;
    }

    /**
     * The action button of an empty category page deletes that category.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteCategoryEvent(DeleteMapCollectCategoryEvent event) {
        CollectManager manager = CollectManager.getInstance();
        // If the map shows the deleted category, it switches to showing none first.
        if (event.category.equals(manager.getCurrentCategory())) {
            manager.setCurrentCategory("都不显示");
        }
        manager.removeCategory(event.category);
        refreshPages();
        ToastHelper.makeText(App.getInstance(), "分类已删除", Toast.LENGTH_SHORT).show();
    }

    private void refreshPages() {
        // A fresh copy is given to the adapter and the pages are rebuilt.
        adapter.setCategories(new ArrayList<>(CollectManager.getInstance().getCategories()));
        adapter.notifyDataSetChanged();
    }

    private void showAddCategoryDialog() {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .theme(Theme.LIGHT)
                .title("新建分类")
                .input("请输入分类名称", "", false, (d, input) -> addCategory(input.toString().trim()))
                .negativeText(R.string.cancel)
                .build();
        setRoundBackground(dialog);
        dialog.show();
    }

    private void addCategory(String name) {
        // "都不显示" is taken by the "show none" row, so it is refused with the same message as an
        // empty name.
        if (TextUtils.isEmpty(name) || "都不显示".equals(name)) {
            ToastHelper.makeText(App.getInstance(), "请输入分类名称", Toast.LENGTH_SHORT).show();
            return;
        }
        // addCategory returns false when the name already exists, and nothing changes then.
        if (!CollectManager.getInstance().addCategory(name)) {
            ToastHelper.makeText(App.getInstance(), "分类已存在", Toast.LENGTH_SHORT).show();
            return;
        }
        refreshPages();
        // The view moves to the last page after the refresh.
        viewPager.setCurrentItem(adapter.getCount() - 1);
    }

    /**
     * "都不显示" first, then each category with its count; the checked row is the category the map
     * shows now.
     */
    private void showVisibleCategoryDialog() {
        CollectManager manager = CollectManager.getInstance();
        List<String> items = new ArrayList<>();
        items.add("都不显示");
        items.addAll(manager.getCategoryLabels());
        // Rows are shifted by one for the "都不显示" entry; for example, current category index 2
        // becomes row 3, and a hidden category checks row 0.
        int selected = manager.isCategoryVisible() ? manager.getCurrentCategoryIndex() + 1 : 0;
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .theme(Theme.LIGHT)
                .title("在地图上显示")
                .items(items)
                .itemsCallbackSingleChoice(selected, (d, view, which, text) -> {
                    // The row is mapped back by subtracting one, matching the shift above.
                    manager.setCurrentCategory(which == 0 ? "都不显示" : manager.getCategories().get(which - 1));
                    return true;
                })
                .build();
        setRoundBackground(dialog);
        dialog.show();
    }

    /**
     * Writes every saved place to the KML file and offers to send it.
     */
    private void exportKml() {
        List<MapMarker> markers = CollectManager.getInstance().getMarkers();
        if (markers.isEmpty()) {
            ToastHelper.makeText(App.getInstance(), "暂无收藏点", Toast.LENGTH_SHORT).show();
            return;
        }
        // The export always writes to the same file from CollectManager, replacing the previous
        // export.
        File file = CollectManager.getKmlFile();
        try {
            StreamUtils.writeString(KmlCodec.markersToKml(markers), new FileOutputStream(file));
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.makeText(App.getInstance(), "导出失败", Toast.LENGTH_SHORT).show();
            return;
        }
        ToastHelper.makeText(App.getInstance(), "已导出到" + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
        shareFile(this, file);
    }

    static void shareFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The file is shared through the URI from QrCodeShare, with a read grant so the receiving
        // app can open it.
        intent.putExtra(Intent.EXTRA_STREAM, QrCodeShare.getFileUri(context, file));
        // KML MIME type, so the chooser offers apps that take KML.
        intent.setType("application/vnd.google-earth.kml+xml");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "分享"));
    }

    private static void setRoundBackground(MaterialDialog dialog) {
        GradientDrawable drawable = new GradientDrawable();
        // A white background with 7 dp rounded corners replaces the dialog window's own; it is set
        // after build and before show.
        drawable.setCornerRadius(AppUtils.dp2px(App.getInstance(), 7));
        drawable.setColor(Color.WHITE);
        dialog.getWindow().setBackgroundDrawable(drawable);
    }
}
