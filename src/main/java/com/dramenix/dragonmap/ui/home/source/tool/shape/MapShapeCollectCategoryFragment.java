/*
 * Lists the shapes of one category, or every shape when the category is "全部", and acts on the
 * shapes checked in the adapter: delete, edit, move to another category, or jump to the first
 * point on the map. newInstance stores the category as the "params_data" argument, and onCreate
 * reads it back, using "全部" when it is absent. onReloadMapShapeEvent fills the list from
 * ShapeCategoryManager once when the view is created and again for every ReloadMapShapeEvent on
 * the main thread. The delete, move and edit paths therefore refresh the list by posting that
 * event instead of touching the adapter. The fragment stays registered with EventBus from onCreate
 * until onDestroy.
 */
package com.dramenix.dragonmap.ui.home.source.tool.shape;

import app.shape.MapShape;
import app.shape.ShapeCategoryManager;
import app.shape.ShapeEditDialog;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import app.dialog2.LoadingDialog;
import app.event.CategoryActionEvent;
import app.event.CategorySelectedEvent;
import app.event.ReloadMapShapeEvent;
import app.event.SearchLocationItem;
import app.map.ToastHelper;
import app.storage.MapShapeDao;
import app.support.AppUtils;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public class MapShapeCollectCategoryFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Created in onCreateView with the category name, and holds the check state that every action
     * method reads through getSelectedShapes.
     */
    private MapShapeAdapter adapter;
    /**
     * The list fetched by the last onReloadMapShapeEvent; updateEmptyState chooses which view to
     * show from its size.
     */
    private List<MapShape> items;
    /**
     * "全部" is the catch-all page: it loads every shape, turns delete into permanent deletion and
     * is never offered as a move target.
     */
    private String categoryName;
    private ViewGroup emptyView;
    private ViewGroup listContainer;
    private Button actionButton;
    private ViewGroup rootView;
    private RecyclerView recyclerView;

    /**
     * Asks for confirmation first. In "全部" the checked shapes are deleted for good; in any other
     * category they are only removed from it. Example: with 3 shapes checked in category "A", the
     * message asks to remove these 3 items from A, and doDelete receives deleteForever=false.
     */
    private void deleteSelected() {
        List<MapShape> checkedList = adapter.getSelectedShapes();
        if (checkedList.size() == 0) {
            ToastHelper.makeText(App.getInstance(), "请先选中要删除的项目", Toast.LENGTH_SHORT).show();
            return;
        }

        StringBuilder sb = new StringBuilder();
        // The flag is computed once and kept final so the lambda passes the value that was shown
        // in the message.
        final boolean deleteForever = "全部".equals(categoryName);
        if ("全部".equals(categoryName)) {
            sb.append("确定要<font color='#fd9003'>彻底删除</font>这").append(checkedList.size()).append("个项目吗？");
        } else {
            sb.append("确定要将这").append(checkedList.size()).append("个项目");
            sb.append("从<font color='#fd9003'>").append(categoryName).append("</font>中移除吗？");
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

        builder.theme(Theme.LIGHT)
                .title("删除")
                .content(Html.fromHtml(sb.toString()))
                .positiveText(R.string.confirm)
                .negativeText(R.string.cancel)
                .onPositive((dialog, which) -> {
                    doDelete(deleteForever, checkedList, dialog, which);
                });

        builder.autoDismiss(true);
        MaterialDialog dialog = builder.build();
        // The window exists only after build(), so the rounded white background (7 dp converted to
        // pixels) is set between build and show.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(AppUtils.dp2px(App.getInstance(), 7.0f));
        drawable.setColor(Color.WHITE);
        dialog.getWindow().setBackgroundDrawable(drawable);
        dialog.show();

    }

    /**
     * Needs exactly one checked shape; zero or several only show a toast. The Runnable saves
     * onlyOne itself, so it stores whatever state the dialog left on that object, then posts a
     * reload with a null category and makes the shape's category visible.
     */
    private void editSelected() {
        List<MapShape> checkedList = adapter.getSelectedShapes();
        if (checkedList.size() == 0) {
            ToastHelper.makeText(App.getInstance(), "请先选中要编辑的项目", Toast.LENGTH_SHORT).show();
        } else if (checkedList.size() > 1) {
            ToastHelper.makeText(App.getInstance(), "一次只能编辑1个项目", Toast.LENGTH_SHORT).show();
        } else {
            MapShape onlyOne = checkedList.get(0);
            ShapeEditDialog.show(getActivity(), onlyOne, new Runnable() {
                @Override
                public void run() {
                    MapShapeDao.getInstance(App.getInstance()).saveShape(onlyOne);
                    ToastHelper.makeText(App.getInstance(), R.string.alert_save_success, Toast.LENGTH_LONG).show();
                    EventBus.getDefault().post(new ReloadMapShapeEvent(null));
                    ShapeCategoryManager.getInstance().setVisibleCategory(onlyOne.getCategory());
                }
            });
        }
    }

    /**
     * Move targets are every category except "全部" and the current one. Example: with categories
     * [全部, A, B] viewed from A, only B is offered. With no targets left, the user is told to
     * create a category. Tapping an item passes its text to doMove as the target name.
     */
    private void moveSelected() {
        final List<MapShape> checkedList = adapter.getSelectedShapes();
        if (checkedList.size() == 0) {
            ToastHelper.makeText(App.getInstance(), "请先选中要移动的项目", Toast.LENGTH_SHORT).show();
            return;
        }

        // Target categories exclude "全部" and the current category
        List<String> categories = new ArrayList<>();
        List<String> all = ShapeCategoryManager.getInstance().getCategories();
        for (String s : all) {
            if ("全部".equals(s) || categoryName.equals(s)) continue;
            categories.add(s);
        }

        if (categories.size() == 0) {
            ToastHelper.makeText(App.getInstance(), "无法移动，请创建新的分类", Toast.LENGTH_SHORT).show();
            return;
        }


        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.theme(Theme.LIGHT);

        builder.items(categories);
        builder.itemsCallback((dialog, itemView, position, text) -> {
            doMove(checkedList, dialog, itemView, position, text);
        });
        builder.title("移动到");

        builder.autoDismiss(true);
        MaterialDialog dialog = builder.build();
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(AppUtils.dp2px(App.getInstance(), 7.0f));
        drawable.setColor(Color.WHITE);
        dialog.getWindow().setBackgroundDrawable(drawable);
        dialog.show();

    }

    /**
     * Needs exactly one checked shape. It posts the shape's first point as a search location and
     * its category as selected, then finishes the hosting activity.
     */
    private void viewSelected() {
        List<MapShape> checkedList = adapter.getSelectedShapes();
        if (checkedList.size() == 0) {
            ToastHelper.makeText(App.getInstance(), "请先选中要查看的项目", Toast.LENGTH_SHORT).show();
        } else if (checkedList.size() > 1) {
            ToastHelper.makeText(App.getInstance(), "一次只能查看1个项目", Toast.LENGTH_SHORT).show();
        } else {
            EventBus.getDefault().post(new SearchLocationItem(
                    checkedList.get(0).getPoints().get(0).latitude(),
                    checkedList.get(0).getPoints().get(0).longitude()));
            EventBus.getDefault().post(new CategorySelectedEvent(checkedList.get(0).getCategory()));
            getActivity().finish();
        }

    }


    @Override
    public void onClick(View v) {
        // btn_create is not handled here; it posts a CategoryActionEvent carrying this page's
        // category name.
        switch (v.getId()) {
            case R.id.btn_delete:
                deleteSelected();
                break;
            case R.id.btn_edit:
                editSelected();
                break;
            case R.id.btn_move:
                moveSelected();
                break;
            case R.id.btn_view:
                viewSelected();
                break;
            case R.id.btn_create:
                EventBus.getDefault().post(new CategoryActionEvent(categoryName));
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so reload events reach the fragment for
        // its whole lifetime.
        EventBus.getDefault().register(this);

        if (getArguments() != null) {
            categoryName = getArguments().getString("params_data");
        }
        // Covers both missing arguments and a null category passed to newInstance.
        if (categoryName == null) {
            categoryName = "全部";
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_map_shape_collection, container, false);

        emptyView = (ViewGroup) rootView.findViewById(R.id.empty_view);
        listContainer = (ViewGroup) rootView.findViewById(R.id.list_container);
        actionButton = (Button) rootView.findViewById(R.id.btn_create);
        actionButton.setOnClickListener(this);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        LinearLayoutManager manager = new LinearLayoutManager(recyclerView.getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(manager);

        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Must exist before the first load below, because onReloadMapShapeEvent calls setShapes on
        // it.
        adapter = new MapShapeAdapter(categoryName);
        recyclerView.setAdapter(adapter);

        // The first fill reuses the event handler; the handler ignores its argument, so null is
        // fine here.
        onReloadMapShapeEvent(null);


        rootView.findViewById(R.id.btn_move).setOnClickListener(this);
        rootView.findViewById(R.id.btn_delete).setOnClickListener(this);
        rootView.findViewById(R.id.btn_view).setOnClickListener(this);
        rootView.findViewById(R.id.btn_edit).setOnClickListener(this);


        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Refetches the whole list whatever category the event names, so any reload event refreshes
     * every open category page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadMapShapeEvent(ReloadMapShapeEvent ev) {
        if ("全部".equals(categoryName)) {
            items = ShapeCategoryManager.getInstance().getShapes();
        } else {
            items = ShapeCategoryManager.getInstance().getShapesByCategory(categoryName);
        }

        adapter.setShapes(items);
        adapter.notifyDataSetChanged();
        updateEmptyState();

    }


    /**
     * Keeping the category in the argument bundle lets it survive when the framework recreates the
     * fragment.
     */
    public static MapShapeCollectCategoryFragment newInstance(String category) {

        MapShapeCollectCategoryFragment fragment = new MapShapeCollectCategoryFragment();
        Bundle args = new Bundle();
        args.putString("params_data", category);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * With an empty list, the create button is hidden for "全部" and shown for real categories. When
     * the list has items, the button is left as it was.
     */
    public void updateEmptyState() {
        if (items.size() > 0) {
            emptyView.setVisibility(View.GONE);
            listContainer.setVisibility(View.VISIBLE);
        } else {
            listContainer.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

            actionButton.setVisibility("全部".equals(categoryName) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Shows a loading dialog that onDeleteDone dismisses when ShapeCategoryManager runs the
     * completion Runnable.
     */
    private void doDelete(boolean deleteForever, List<MapShape> removeItems, MaterialDialog dialog, DialogAction which) {
        LoadingDialog.showLoading(getActivity());
        ShapeCategoryManager.getInstance().deleteShapes(deleteForever, removeItems, new Runnable() {
            @Override
            public void run() {
                onDeleteDone();
            }
        });
    }

    /**
     * Posting the reload event refreshes this page and any other subscribed page, then the current
     * category is made visible again.
     */
    private void onDeleteDone() {
        LoadingDialog.dismissLoading();
        //update ui
        EventBus.getDefault().post(new ReloadMapShapeEvent(categoryName));
        ToastHelper.makeText(App.getInstance(), "操作完毕", Toast.LENGTH_SHORT).show();
        ShapeCategoryManager.getInstance().setVisibleCategory(categoryName);
    }

    /**
     * The tapped item's text is the target category name and is passed to the manager as a String.
     */
    private void doMove(final List<MapShape> removeItems, MaterialDialog dialog, View itemView, int position, CharSequence text) {
        LoadingDialog.showLoading(getActivity());
        ShapeCategoryManager.getInstance().moveShapesToCategory(
                removeItems, text.toString(), new Runnable() {
                    @Override
                    public void run() {
                        onMoveDone(text);
                    }
                });
    }

    /**
     * Static, so it touches no fragment state. The reload event names the target category instead
     * of the source.
     */
    private static void onMoveDone(CharSequence category) {
        LoadingDialog.dismissLoading();
        //update ui
        EventBus.getDefault().post(new ReloadMapShapeEvent(category.toString()));
        ToastHelper.makeText(App.getInstance(), "操作完毕", Toast.LENGTH_SHORT).show();
    }
}
