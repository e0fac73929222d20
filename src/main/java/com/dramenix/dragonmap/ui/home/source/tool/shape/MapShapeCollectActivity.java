/*
 * Lists saved shapes in one pager page per category from ShapeCategoryManager, which holds the
 * shape list, the categories and the category shown on the map. The pager adapter gets a copy of
 * the category list, so every category change reaches the pages only through refreshPages. Menu
 * actions add a category, pick the visible category and export all shapes as KML for sharing. A
 * CategoryActionEvent, received while registered on EventBus between onCreate and onDestroy,
 * deletes a category; importShapes is the static entry for shapes read from a file.
 */
package com.dramenix.dragonmap.ui.home.source.tool.shape;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import app.event.CategoryActionEvent;
import app.map.KmlCodec;
import app.map.QrCodeShare;
import app.map.ToastHelper;
import app.shape.MapShape;
import app.shape.ShapeCategoryManager;
import app.storage.MapShapeDao;
import app.support.AppUtils;
import app.util.file.StorageDirs;
import app.util.file.StreamUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseActivity;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的测绘: one page per category of saved shapes (MapShapeCollectPagerAdapter). The menu adds a
 * category, chooses the category shown on the map, and exports the shapes as KML; a shapes KML
 * file opened with the app comes in through importShapes.
 */
public class MapShapeCollectActivity extends BaseActivity {

    private ViewPager viewPager;
    private MapShapeCollectPagerAdapter adapter;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, MapShapeCollectActivity.class));
    }

    /**
     * Keeps the shapes read from an opened KML file that are not saved yet (by stamp), with their
     * categories, shows them on the map and opens the list.
     */
    public static void importShapes(Activity activity, List<MapShape> shapes) {
        ShapeCategoryManager manager = ShapeCategoryManager.getInstance();
        List<String> categories = new ArrayList<>();
        int count = 0;
        for (MapShape shape : shapes) {
            // Checked against the live list, which grows as shapes are added, so repeats inside
            // one file are kept once; e.g. stamps x, x, y with none saved add x and y and count 2.
            if (containsStamp(manager.getShapes(), shape.getStamp())) {
                continue;
            }
            if (TextUtils.isEmpty(shape.getCategory())) {
                // An empty or null category is filed under 全部.
                shape.setCategory("全部");
            }
            // The in-memory list gets what MapShapeDao.typed returns, while the DAO saves the
            // shape itself.
            manager.getShapes().add(MapShapeDao.typed(shape));
            MapShapeDao.getInstance(App.getInstance()).saveShape(shape);
            // Each new category is collected once, so addCategories gets no duplicates from this
            // import.
            if (!categories.contains(shape.getCategory())) {
                categories.add(shape.getCategory());
            }
            count++;
        }
        manager.addCategories(categories);
        // Sets the visible category to its own current value, so whatever setVisibleCategory does
        // runs again with the imported shapes in the list.
        manager.setVisibleCategory(manager.getVisibleCategory());
        // The count covers only newly added shapes; skipped stamps are not counted.
        ToastHelper.makeText(App.getInstance(), "成功导入" + count + "个测绘", Toast.LENGTH_SHORT).show();
        start(activity);
    }

    private static boolean containsStamp(List<MapShape> shapes, String stamp) {
        for (MapShape shape : shapes) {
            // Saved shapes must carry a non-null stamp, since equals is called on theirs.
            if (shape.getStamp().equals(stamp)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_map_shape_collect);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("我的测绘");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        AppUtils.setLightStatusBar(true, getWindow());

        viewPager = findViewById(R.id.view_pager);
        // A copy, so category changes in the manager do not reach the pages until refreshPages
        // hands over a new one.
        adapter = new MapShapeCollectPagerAdapter(getSupportFragmentManager(), new ArrayList<>(ShapeCategoryManager.getInstance().getCategories()));
        viewPager.setAdapter(adapter);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Tabs take their titles from the pager adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);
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
        // Every item, handled or not, is reported as consumed.
        return true;
    }

    /**
     * The action button of an empty category page deletes that category.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCategoryActionEvent(CategoryActionEvent event) {
        ShapeCategoryManager manager = ShapeCategoryManager.getInstance();
        // The map falls back to 全部 first, so it is not left showing a removed category.
        if (event.category.equals(manager.getVisibleCategory())) {
            manager.setVisibleCategory("全部");
        }
        manager.removeCategory(event.category);
        refreshPages();
        ToastHelper.makeText(App.getInstance(), "分类已删除", Toast.LENGTH_SHORT).show();
    }

    private void refreshPages() {
        adapter.setCategories(new ArrayList<>(ShapeCategoryManager.getInstance().getCategories()));
        adapter.notifyDataSetChanged();
    }

    private void showAddCategoryDialog() {
        // The input is trimmed before the checks, so a name of only spaces counts as empty.
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .theme(Theme.LIGHT)
                .title("新建分类")
                .input("请输入分类名称", "", false, (d, input) -> addCategory(input.toString().trim()))
                .negativeText(R.string.cancel)
                .build();
        // Applied after build and before show, once the dialog's window exists.
        setRoundBackground(dialog);
        dialog.show();
    }

    private void addCategory(String name) {
        // 都不显示 is refused like an empty name, with the same toast.
        if (TextUtils.isEmpty(name) || "都不显示".equals(name)) {
            ToastHelper.makeText(App.getInstance(), "请输入分类名称", Toast.LENGTH_SHORT).show();
            return;
        }
        // A false result means the name already exists; the pages are then left as they are.
        if (!ShapeCategoryManager.getInstance().addCategory(name)) {
            ToastHelper.makeText(App.getInstance(), "分类已存在", Toast.LENGTH_SHORT).show();
            return;
        }
        refreshPages();
        // Runs after the refresh, so the last page index uses the new page count.
        viewPager.setCurrentItem(adapter.getCount() - 1);
    }

    /**
     * Each category with its count; the checked row is the category the map shows now.
     */
    private void showVisibleCategoryDialog() {
        ShapeCategoryManager manager = ShapeCategoryManager.getInstance();
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .theme(Theme.LIGHT)
                .title("在地图上显示")
                .items(manager.getCategoryLabels())
                .itemsCallbackSingleChoice(manager.getVisibleCategoryIndex(), (d, view, which, text) -> {
                    // which indexes getCategories(), so the labels must come in the same order;
                    // returning true accepts the choice.
                    manager.setVisibleCategory(manager.getCategories().get(which));
                    return true;
                })
                .build();
        setRoundBackground(dialog);
        dialog.show();
    }

    /**
     * Writes every saved shape to a KML file and offers to send it.
     */
    private void exportKml() {
        List<MapShape> shapes = ShapeCategoryManager.getInstance().getShapes();
        if (shapes.isEmpty()) {
            ToastHelper.makeText(App.getInstance(), "暂无测绘数据", Toast.LENGTH_SHORT).show();
            return;
        }
        // Always the same file name, and FileOutputStream truncates it, so each export replaces
        // the last one.
        File file = new File(StorageDirs.getFilesDirFile(App.getInstance(), "MapDownload"), "map_shape.kml");
        try {
            StreamUtils.writeString(KmlCodec.featuresToKml(shapes), new FileOutputStream(file));
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.makeText(App.getInstance(), "导出失败", Toast.LENGTH_SHORT).show();
            return;
        }
        ToastHelper.makeText(App.getInstance(), "已导出到" + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The file is shared as a content Uri, and the read-grant flag lets the receiving app open
        // it.
        intent.putExtra(Intent.EXTRA_STREAM, QrCodeShare.getFileUri(this, file));
        intent.setType("application/vnd.google-earth.kml+xml");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "分享"));
    }

    private static void setRoundBackground(MaterialDialog dialog) {
        GradientDrawable drawable = new GradientDrawable();
        // White fill with corners of 7 dp converted to pixels.
        drawable.setCornerRadius(AppUtils.dp2px(App.getInstance(), 7));
        drawable.setColor(Color.WHITE);
        dialog.getWindow().setBackgroundDrawable(drawable);
    }
}
