/*
 * Screen that lists the user's maps and folders held by the MyMapRepository singleton, whose
 * current path decides which entries refreshView shows in a four-column grid, with a clickable
 * path bar and info rows. The bottom bar's buttons open create, delete-confirm, edit-mode, move
 * and rename flows. Each flow calls a repository method with a boolean callback that dismisses the
 * loading dialog, toasts and refreshes. Edit mode turns on adapter selection and drag reordering,
 * and leaving it through the mask or the back key saves a changed order via replaceMaps. The
 * menu's sync choice hands off to MapSyncCallback, which calls back into refreshView and
 * updateSyncTime.
 */
package com.dramenix.dragonmap.ui.discover.my;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.map.SafeAnalytics;
import app.map.ToastHelper;
import app.dialog2.LoadingDialog;
import app.settings.SettingsStore;
import app.support.AppUtils;
import app.sync.SyncDialog;
import app.util.file.MediaPathResolver;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bumptech.glide.Glide;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.common.ui.FullScreenActivity;
import com.dramenix.dragonmap.model.my.MyMap;
import com.dramenix.dragonmap.util.base.DateUtils2;
import com.dramenix.dragonmap.util.base.HttpHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pub.devrel.easypermissions.EasyPermissions;

public class MyMapFragment extends BaseFragment implements View.OnClickListener, pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks {

    private TextView mapCountView;
    private TextView freeSpaceView;
    private TextView syncTimeView;
    private TextView pathView;
    private View maskView;
    private ViewGroup bottomBar;
    private Button newButton;
    private Button uploadButton;
    private Button syncButton;
    private Button moveButton;
    private Button deleteButton;
    private MyMapItemAdapter mapAdapter;
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private View emptyView;
    /**
     * Package-private so MapSyncCallback can post UI work through it; it is set in onCreateView.
     */
    ViewGroup rootView;

    /**
     * True while selection and drag are active; the mask click and the back key read it to decide
     * whether to leave edit mode.
     */
    private boolean editMode;

    private ItemTouchHelper itemTouchHelper;
    /**
     * Image view inside the open new-map dialog, filled by onActivityResult and cleared when that
     * dialog is dismissed.
     */
    private ImageView coverImage;
    /**
     * Path of the picked cover image; null means nothing was picked yet, which blocks saving a new
     * map.
     */
    private String selectedImagePath;

    /**
     * Debounce timestamp shared by showNewMenu, openMap and beginEditMode, so a tap on any of them
     * within 1000 ms of another is ignored.
     */
    private long lastClickTime;

    /**
     * Same value as the literal request code used in pickImage and checked in onActivityResult.
     */
    public final int pickImageRequestCode = 101;

    //////////////////////////////////////////////////////////////////////////////////////////////
    // 1. 初始化
    //////////////////////////////////////////////////////////////////////////////////////////////

    public static MyMapFragment newInstance(Bundle ge){
        // The given bundle becomes the fragment arguments as is.
        MyMapFragment fragment = new MyMapFragment();
        fragment.setArguments(ge);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so this fragment's onCreateOptionsMenu is called and the sync menu appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_mine, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The sync chooser passes the user's direction to upload(boolean); the event still falls
        // through to super.
        if(item.getItemId() == R.id.action_more) {
            SyncDialog.showSyncDialog(getActivity(), "my_map", new SyncDialog.ChoiceListener() {
                @Override
                public void onChoose(boolean upload) {
                    MyMapFragment.this.upload(upload);
                }
            });
        }
        return super.onOptionsItemSelected(item);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_my_map, container, false);
        initToolbar();
        initViews();
        // Views are built first because onMapsLoaded calls refreshView, which touches them.
        MyMapRepository.getInstance().loadMaps(maps -> onMapsLoaded(maps));

        SafeAnalytics.onEvent("e_my_map_show");
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    private void initToolbar() {
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setTitle("我的地图");
        ((CommonActivity) getActivity()).setSupportActionBar(toolbar);
        ((CommonActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }





    private void initViews() {
        emptyView = rootView.findViewById(R.id.empty_view);
        bottomBar = rootView.findViewById(R.id.bottom_bar);
        mapCountView = rootView.findViewById(R.id.map_count);
        syncTimeView = rootView.findViewById(R.id.map_sync_time);
        freeSpaceView = rootView.findViewById(R.id.free_space);
        pathView = rootView.findViewById(R.id.map_path);
        maskView = rootView.findViewById(R.id.bottom_bar_mask);

        // LinkMovementMethod is what lets the ClickableSpan in the path bar receive taps.
        mapCountView.setMovementMethod(LinkMovementMethod.getInstance());
        syncTimeView.setMovementMethod(LinkMovementMethod.getInstance());
        freeSpaceView.setMovementMethod(LinkMovementMethod.getInstance());
        pathView.setMovementMethod(LinkMovementMethod.getInstance());

        newButton = rootView.findViewById(R.id.new_bt);
        uploadButton = rootView.findViewById(R.id.upload_bt);
        syncButton = rootView.findViewById(R.id.download_bt);
        moveButton = rootView.findViewById(R.id.move_bt);
        deleteButton = rootView.findViewById(R.id.delete_bt);

        newButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        syncButton.setOnClickListener(this);
        moveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        maskView.setOnClickListener(this);
        // Taps on grid items go to onItemClick, which opens a folder or a map.
        mapAdapter = new MyMapItemAdapter(map -> onItemClick(map));

        recyclerView = rootView.findViewById(R.id.my_map_list);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mapAdapter);

        // The drag helper is created here but attached to the list only while edit mode is on.
        ItemTouchCallBack callBack = new ItemTouchCallBack();
        callBack.setListener(mapAdapter);
        itemTouchHelper = new ItemTouchHelper(callBack);
    }


    /**
     * The loaded list itself is ignored; the view returns to the root path and redraws from the
     * repository's current entries.
     */
    private void onMapsLoaded(List<MyMap> maps) {
        MyMapRepository.getInstance().resetPath();
        refreshView();
    }



    /**
     * Package-private so MapSyncCallback can redraw after a download. It shows the current
     * folder's entries, with the empty placeholder when there are none, then refreshes the four
     * info rows.
     */
    final void refreshView() {
        List<MyMap> data = MyMapRepository.getInstance().getCurrentMaps();
        if (data.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        mapAdapter.setMaps(data);

        updatePathBar();
        updateMapCount();
        updateFreeSpace();
        updateSyncTime();
    }


    /**
     * Builds "当前位置    /" plus the path segments joined by "/", then colours each segment and makes
     * the first one clickable.
     */
    private void updatePathBar() {
        StringBuilder sb = new StringBuilder();
        sb.append("当前位置    /");
        String[] pathSegments = MyMapRepository.getInstance().getPathSegments();
        for (int i = 0; i < pathSegments.length; i++) {
            sb.append(pathSegments[i]);
            if (i != pathSegments.length - 1) {
                sb.append("/");
            }
        }
        CharSequence text = sb;
        SpannableString ss = new SpannableString(text);
        // 9 is the prefix length: four label characters, four spaces and the slash. For segments
        // ["我的地图", "A"], the first span covers 9 to 13 and the second 14 to 15.
        int start = 9;
        for (int i = 0; i < pathSegments.length; i++) {
            int end = start + pathSegments[i].length();
            // Only the first (root) segment is clickable; tapping it jumps back to the root path.
            if (i == 0) {
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        MyMapRepository.getInstance().resetPath();
                        refreshView();
                    }
                };
                ss.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xffffff00);
            ss.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The +1 skips the "/" separator before the next segment.
            start = end + 1;
        }

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#dddddd"));
        // Greys the four-character label at the start.
        ss.setSpan(colorSpan, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        pathView.setText(ss);
    }

    /**
     * 更新地图数量
     */
    private void updateMapCount() {
        int count =
                MyMapRepository.getInstance().countMaps();
        // Html gives the grey label, and the four non-breaking spaces separate it from the number.
        CharSequence countInfo = Html.fromHtml("<font color='#dddddd'>地图数量</font>&nbsp;&nbsp;&nbsp;&nbsp;" + count);
        mapCountView.setText(countInfo);
    }

    /**
     * 更新剩余空间
     */
    private void updateFreeSpace() {
        // Shows the repository's total size in MB against the fixed 200M cap that onActivityResult
        // also enforces.
        double totalSize = MyMapRepository.getInstance().getTotalSizeMb();
        CharSequence spaceInfo = Html.fromHtml("<font color='#dddddd'>剩余空间</font>&nbsp;&nbsp;&nbsp;&nbsp;" + totalSize + "M/200M");
        freeSpaceView.setText(spaceInfo);
    }

    /**
     * 更新同步时间
     */
    final void updateSyncTime() {
        long lastSyncTime = SettingsStore.getLastMyMapSyncTime(App.getInstance());
        // A stored time of 0 or less shows "无" instead of a date.
        String syncTime = new StringBuilder().append("<font color='#dddddd'>同步时间</font>&nbsp;&nbsp;&nbsp;&nbsp;").append(lastSyncTime > 0 ? DateUtils2.formatDate(lastSyncTime) : "无").toString();
        syncTimeView.setText(Html.fromHtml(syncTime));
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // 2. 显示对话框
    //////////////////////////////////////////////////////////////////////////////////////////////

    private void showNewMenu() {
        // Shared debounce, as with the lastClickTime field.
        if (System.currentTimeMillis() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = System.currentTimeMillis();

        List<String> items = new ArrayList<>();

        // The folder option is offered only at the root, so folders are created only there.
        if (MyMapRepository.getInstance().isAtRoot()) {
            items.add("文件夹");
        }
        items.add("地图");

        // The tapped item's text decides what is created in onNewMenuSelected.
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title("新建")
                .items(items)
                .itemsCallback((dialog1, itemView, position, text) -> onNewMenuSelected(dialog1, itemView, position, text))
                .build();

        // Rounded white background, the same treatment each dialog in this class gets.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(AppUtils.dp2px(getContext(), 6f));
        drawable.setColor(Color.WHITE);
        dialog.getWindow().setBackgroundDrawable(drawable);
        dialog.show();
    }

    private void onNewMenuSelected(
            MaterialDialog dialog, View itemView, int position, CharSequence text) {
        // Any text other than the folder label means a new map.
        if ("文件夹".equals(text)) {
            showNewFolderDialog();
        } else {
            showNewMapDialog();
        }
    }

    private void showNewFolderDialog() {
        MaterialDialog dialog;
        // No prefill, empty input is not allowed, and the name is capped at 6 characters with a
        // red counter.
        dialog = new MaterialDialog.Builder(getActivity())
                .title("新建文件夹")
                .input("请输入文件夹的名称", null, false,
                        (dialog1, input) -> createFolder(dialog1, input))
                .inputRange(0, 6, getResources().getColor(R.color.red_text_color)).build();

        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(AppUtils.dp2px(getContext(), 6f));
        drawable.setColor(Color.WHITE);
        dialog.getWindow().setBackgroundDrawable(drawable);

        dialog.show();
    }

    private void showNewMapDialog() {
        ViewGroup view = (ViewGroup) LayoutInflater.from(getContext())
                .inflate(R.layout.layout_new_map, null);
        TextView titleEdit = view.findViewById(R.id.map_name);
        // Kept in a field so onActivityResult can show the picked image in this dialog.
        coverImage = view.findViewById(R.id.cover);
        ViewGroup coverContainer = view.findViewById(R.id.cover_container);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
        builder.theme(Theme.LIGHT);
        builder.titleColor(Color.BLACK);
        builder.title("新建地图");
        builder.customView(view, false);
        // Not cancelable, so only the clear button or a successful save closes it; both paths fire
        // onDialogDismissed.
        builder.cancelable(false);
        builder.backgroundColor(Color.WHITE);

        MaterialDialog dialog = builder.build();
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(AppUtils.dp2px(getContext(), 6f));
        drawable.setColor(Color.WHITE);
        dialog.getWindow().setBackgroundDrawable(drawable);

        // The cover tap checks the storage permission and then opens the image picker.
        coverContainer.setOnClickListener(v -> onCoverClick(v));

        view.findViewById(R.id.clear).setOnClickListener((View.OnClickListener) v -> dismissDialog(dialog, v));

        view.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Validation order: the title first, then a picked image.
                if (TextUtils.isEmpty(titleEdit.getText().toString())) {
                    ToastHelper.makeText(App.getInstance(), "请输入标题", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (selectedImagePath == null) {
                    ToastHelper.makeText(App.getInstance(), "请选择文件", Toast.LENGTH_SHORT).show();
                    return;
                }

                LoadingDialog.showLoading(getActivity());
                // Loading stays up until importMap reports back through finishCreate.
                MyMapRepository.getInstance().importMap(titleEdit.getText().toString(),
                        selectedImagePath, success -> {
                            finishCreate(dialog, success);
                        });
            }

            // On failure the dialog stays open so the user can pick another name.
            private void finishCreate(MaterialDialog dialog, boolean success) {
                LoadingDialog.dismissLoading();
                if (success) {
                    ToastHelper.makeText(App.getInstance(), "新建成功", Toast.LENGTH_SHORT).show();
                    refreshView();
                    dialog.dismiss();
                } else {
                    ToastHelper.makeText(App.getInstance(), "新建失败，文件重名", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Dismissal clears the cover view and picked path so the next new-map dialog starts empty.
        dialog.setOnDismissListener(di -> onDialogDismissed(di));

        dialog.show();
    }

    /**
     * Closes the dialog; the clicked view is not used.
     */
    private static void dismissDialog(MaterialDialog dialog, View v) {
        dialog.dismiss();
    }

    private void onDialogDismissed(DialogInterface dialog) {
        coverImage = null;
        selectedImagePath = null;
    }

    private void showRenameDialog() {

        List<MyMap> selectedMaps = mapAdapter.getSelectedMaps();

        // A null or empty selection is rejected before anything else.
        if (selectedMaps == null || selectedMaps.size() == 0) {
            ToastHelper.makeText(App.getInstance(), "请先选择一个地图或文件夹", Toast.LENGTH_SHORT).show();
            return;
        }
        // Renaming needs exactly one selected entry.
        if (selectedMaps.size() > 1) {
            ToastHelper.makeText(App.getInstance(), "同时只能操作一个地图或文件夹", Toast.LENGTH_SHORT).show();
            return;
        }

        MyMap selectedMap = selectedMaps.get(0);
        // Folder and map differ only in titles, hint and which repository rename is called.
        if (selectedMap.isDir()) {
            MaterialDialog dialog;
            dialog = new MaterialDialog.Builder(getActivity())
                    .title("修改文件夹")
                    .input("请输入文件夹的名称", selectedMap.getTitle(), false,
                            (dialog1, input) -> renameFolder(selectedMap, dialog1, input))
                    .inputRange(0, 6, getResources().getColor(R.color.red_text_color)).build();

            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(AppUtils.dp2px(getContext(), 6f));
            drawable.setColor(Color.WHITE);
            dialog.getWindow().setBackgroundDrawable(drawable);

            dialog.show();
        } else {
            MaterialDialog dialog;
            dialog = new MaterialDialog.Builder(getActivity())
                    .title("修改地图")
                    .input("请输入地图的名称", selectedMap.getTitle(), false,
                            (dialog1, input) -> renameMap(selectedMap, dialog1, input))
                    .inputRange(0, 6, getResources().getColor(R.color.red_text_color)).build();

            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(AppUtils.dp2px(getContext(), 6f));
            drawable.setColor(Color.WHITE);
            dialog.getWindow().setBackgroundDrawable(drawable);

            dialog.show();
        }
    }

    private void showDeleteDialog() {
        List<MyMap> maps = mapAdapter.getSelectedMaps();

        if (maps == null || maps.size() == 0) {
            ToastHelper.makeText(App.getInstance(), "请先选择一个地图或文件夹", Toast.LENGTH_SHORT).show();
            return;
        }

        int folderCount = 0;
        int mapCount = 0;
        final Set<String> ids = new HashSet<>();
        // The set removes duplicate ids. Example: one folder holding 3 maps plus 2 loose maps
        // gives folderCount 1 and mapCount 5, and the text reads "1个文件夹，5张地图".
        for (MyMap map : maps) {
            ids.add(map.getId());
            if (map.isDir()) {
                folderCount++;
                // A folder's maps are found by the path "我的地图/" plus its title and are deleted
                // along with it.
                List<MyMap> subMaps = MyMapRepository.getInstance().getMapsInPath(
                        "我的地图/" + map.getTitle());
                for (MyMap subMap : subMaps) {
                    ids.add(subMap.getId());
                }
                mapCount += subMaps.size();
            } else {
                mapCount++;
            }
        }

        StringBuilder sb = new StringBuilder();
        sb.append("您本次选择了");
        if (folderCount > 0) {
            sb.append("<font color='#fd9003'>").append(folderCount).append("个文件夹</font>，");
        }
        if (mapCount > 0) {
            sb.append("<font color='#fd9003'>").append(mapCount).append("张地图</font>，");
        }
        sb.append("确定要删除它们吗？");

        MaterialDialog dialog;
        dialog = new MaterialDialog.Builder(getActivity())
                .theme(Theme.LIGHT)
                .title("提示")
                .content(Html.fromHtml(sb.toString()))
                .positiveText(R.string.ok)
                .onPositive((dialog1, which) -> deleteSelected(ids, dialog1, which))
                .negativeText(R.string.cancel).build();

        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(AppUtils.dp2px(getContext(), 7f));
        drawable.setColor(Color.WHITE);
        dialog.getWindow().setBackgroundDrawable(drawable);

        dialog.show();
    }

    /**
     * Closes the loading dialog opened before replaceMaps and reports a failed save.
     */
    private static void onSynced(boolean success) {
        LoadingDialog.dismissLoading();
        if (!success) {
            ToastHelper.makeText(App.getInstance(), "排序保存失败", Toast.LENGTH_SHORT).show();
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // 2. 事件回调
    //////////////////////////////////////////////////////////////////////////////////////////////

    private void onItemClick(MyMap map) {
        openMap(map);
    }

    /**
     * A folder is entered by title. A map opens at once if its local file exists; otherwise it is
     * downloaded first.
     */
    private void openMap(MyMap map) {
        if (System.currentTimeMillis() - lastClickTime < 1000) {
            return;
        }

        lastClickTime = System.currentTimeMillis();
        if (map.isDir()) {
            MyMapRepository.getInstance().enterDir(map.getTitle());
            refreshView();
        } else {
            if (map.getLocalStorageFile().exists()) {
                FullScreenActivity.openMapDetails(getActivity(), map.getLocalStorageFile().getAbsolutePath(), false);
            } else {
                // The details screen opens only after a successful download, through onDownloaded.
                MapDownloadDialog.show(getActivity(), map, success -> onDownloaded(map, success));
            }
        }
    }

    private void onDownloaded(MyMap map, boolean success) {
        if (success) {
            FullScreenActivity.openMapDetails(getActivity(), map.getLocalStorageFile().getAbsolutePath(), false);
        }
    }

    /**
     * Button mapping as wired: upload_bt opens the delete confirmation, download_bt enters edit
     * mode, and delete_bt opens the rename dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_bt:
                showNewMenu();
                break;
            case R.id.upload_bt:
                showDeleteDialog();
                break;
            case R.id.download_bt:
                beginEditMode();
                break;
            case R.id.move_bt:
                showMoveDialog();
                break;
            case R.id.delete_bt:
                showRenameDialog();
                break;
            // The mask is shown only in edit mode, and tapping it leaves edit mode and saves a
            // changed order.
            case R.id.bottom_bar_mask:
                if (editMode) {
                    setEditMode(false, true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The reorder flag matters only when leaving edit mode; delete and move pass false so no order
     * save follows them.
     */
    private void setEditMode(boolean editMode, boolean reorder) {
        this.editMode = editMode;
        if (editMode) {
            ToastHelper.makeText(App.getInstance(), "进入编辑模式\n长按地图可以拖动排序", Toast.LENGTH_SHORT).show();
        } else {
            if (reorder) {
                if (mapAdapter.isOrderChanged()) {
                    LoadingDialog.showLoading(getActivity());
                    // The adapter holds only this folder's entries: the others are kept, this
                    // folder's follow in their new order.
                    List<MyMap> allMaps = new ArrayList<>(MyMapRepository.getInstance().getMapsOrEmpty());
                    allMaps.removeAll(mapAdapter.getMaps());
                    allMaps.addAll(mapAdapter.getMaps());
                    MyMapRepository.getInstance().replaceMaps(allMaps, success -> {
                        onSynced(success);
                        if (!success) {
                            mapAdapter.setOrderChanged(true);
                        }
                    });
                    // The flag is reset as soon as the save starts, so a second exit does not
                    // save again; a failed save sets it back so the next exit retries.
                    mapAdapter.setOrderChanged(false);
                }
            }
        }
        // Selection and drag are switched on and off together with the mode.
        mapAdapter.setSelectionMode(editMode);
        itemTouchHelper.attachToRecyclerView(editMode ? recyclerView : null);

        // The bar slides down by its own height in 240 ms, swaps its buttons at the end, then
        // slides back up.
        bottomBar.animate().setDuration(240).translationY(bottomBar.getMeasuredHeight())
                .withEndAction(new Runnable() {


                    @Override
                    public void run() {
                        // In edit mode the new and sync buttons hide, and the upload, move and
                        // delete buttons show along with the mask.
                        newButton.setVisibility(editMode ? View.GONE : View.VISIBLE);
                        syncButton.setVisibility(editMode ? View.GONE : View.VISIBLE);
                        uploadButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
                        moveButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
                        deleteButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
                        maskView.setVisibility(editMode ? View.VISIBLE : View.GONE);
                        bottomBar.animate().setDuration(240).translationY(0).start();
                    }
                }).start();

        // On entry the mask starts visible but transparent so the fade-in can be seen.
        if (editMode) {
            maskView.setAlpha(0f);
            maskView.setVisibility(View.VISIBLE);
        }
        maskView.animate().alpha(editMode ? 1f : 0f).setDuration(240)
                .withEndAction(() -> hideMask(editMode)).start();
    }

    /**
     * The mask is removed only after its fade-out ends, so it stops catching taps without cutting
     * the animation.
     */
    private void hideMask(boolean editMode) {
        if (!editMode) {
            maskView.setVisibility(View.GONE);
        }
    }

    /**
     * Edit mode is refused when there is no map or folder at all.
     */
    private void onMapsLoadedForEdit(List<MyMap> maps) {
        if (maps.size() == 0) {
            ToastHelper.makeText(App.getInstance(), "请先新建一个文件夹或地图", Toast.LENGTH_SHORT).show();
            return;
        }

        setEditMode(true, false);
    }

    //////////////////////////////////////////////////////////////////////////////////////
    // 4. 动作
    //////////////////////////////////////////////////////////////////////////////////////

    /**
     * 创建文件夹
     */
    private void createFolder(MaterialDialog dialog, CharSequence input) {
        // The loading dialog opened here is closed by onFolderCreated.
        LoadingDialog.showLoading(getActivity());
        MyMapRepository.getInstance().createDir(input.toString(),
                success -> onFolderCreated(success));
    }

    /**
     * 导入图片
     */
    private void pickImage() {
        // Picks a single image with request code 101, which onActivityResult checks.
        Intent packageIntent = new Intent(Intent.ACTION_GET_CONTENT);
        packageIntent.setType("image/*");
        packageIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        startActivityForResult(packageIntent, 101);
    }

    /**
     * 重命名文件夹
     */
    private void renameFolder(MyMap selectedMap, MaterialDialog dialog, CharSequence input) {
        LoadingDialog.showLoading(getActivity());
        MyMapRepository.getInstance().renameDir(selectedMap, input.toString(),
                success -> onFolderRenamed(success));
    }

    /**
     * 删除地图或文件夹
     */
    private void deleteSelected(Set<String> ids, MaterialDialog dialog, DialogAction which) {
        // The ids include the contents of any selected folders, gathered in showDeleteDialog.
        LoadingDialog.showLoading(getActivity());
        MyMapRepository.getInstance().deleteMaps(ids, success -> onDeleted(success));
    }

    /**
     * 重命名地图
     */
    private void renameMap(MyMap selectedMap, MaterialDialog dialog, CharSequence input) {
        LoadingDialog.showLoading(getActivity());
        MyMapRepository.getInstance().renameMap(selectedMap, input.toString(),
                success -> onMapRenamed(success));
    }

    /**
     * 移动地图
     */
    private void showMoveDialog() {
        final List<MyMap> selected = mapAdapter.getSelectedMaps();

        // A null or empty selection is rejected.
        if (selected == null || selected.size() == 0) {
            ToastHelper.makeText(App.getInstance(), "请选择至少一个地图", Toast.LENGTH_SHORT).show();
            return;
        }

        // Any folder in the selection aborts the move.
        for (MyMap map : selected) {
            if (map.isDir()) {
                ToastHelper.makeText(App.getInstance(), "不支持移动文件夹", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Only root-level folders are offered as destinations.
        List<MyMap> rootMaps = MyMapRepository.getInstance().getMapsInPath("我的地图");
        List<String> rootDirs = new ArrayList<>();
        for (MyMap map : rootMaps) {
            if (map.isDir()) {
                rootDirs.add(map.getTitle());
            }
        }
        // With no root folder there is nowhere to move to.
        if (rootDirs.size() == 0) {
            ToastHelper.makeText(App.getInstance(), "请先创建一个文件夹", Toast.LENGTH_SHORT).show();
            return;
        }
        // The root is added as the first target only when the first selected map is not already at
        // the root; the other selected maps are not checked.
        if (!"我的地图".equals(selected.get(0).getPath())) {
            rootDirs.add(0, "我的地图");
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

        builder.theme(Theme.LIGHT);
        builder.items(rootDirs);
        // The tapped item's text becomes the destination path passed to moveMaps.
        builder.itemsCallback((dialog, itemView, position, text) -> moveSelected(selected, dialog, itemView, position, text));
        builder.title("移动到");
        builder.cancelable(true);
        MaterialDialog dialog = builder.build();
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(AppUtils.dp2px(App.getInstance(), 7f));
        drawable.setColor(Color.WHITE);
        dialog.getWindow().setBackgroundDrawable(drawable);
        dialog.show();
    }

    /**
     * 移动地图
     */
    private void moveSelected(List<MyMap> selected, MaterialDialog dialog,
                              View itemView, int position, CharSequence text) {
        LoadingDialog.showLoading(getActivity());
        MyMapRepository.getInstance().moveMaps(selected, text.toString(),
                success -> onMoved(success));
    }


    /**
     * 开始多选编辑
     */
    private void beginEditMode() {
        // Shared debounce; the maps are reloaded before edit mode is entered.
        if (System.currentTimeMillis() - lastClickTime < 1000) {
            return;
        }

        lastClickTime = System.currentTimeMillis();
        MyMapRepository.getInstance().loadMaps(maps -> onMapsLoadedForEdit(maps));
    }


    /**
     * An upload with no local maps is refused, while a download always proceeds. MapSyncCallback
     * closes the loading dialog shown here.
     */
    private void upload(boolean upload) {
        if (upload) {
            List<MyMap> maps = MyMapRepository.getInstance().getMapsOrEmpty();
            if (maps == null || maps.size() == 0) {
                ToastHelper.makeText(App.getInstance(), "没有数据可以上传", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        LoadingDialog.showLoading(getActivity());
        HttpHelper.downloadMyFile(new MapSyncCallback(this, upload));
    }

    private void onCoverClick(View coverContainer) {
        // The picker opens only when the permission is already held.
        runWithStoragePermission(() -> {
            pickImage();
        });
    }

    private void runWithStoragePermission(Runnable task) {
        // Runtime permission checks apply from API 23; earlier versions grant them at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (EasyPermissions.hasPermissions(App.getInstance(), perms)) {
                task.run();
            } else {
                // Request code 10. The task is not kept, so after a grant the user has to tap the
                // cover again.
                EasyPermissions.requestPermissions(this,
                        "从相册加载地图需要读写SD卡的权限",
                        10, perms);
            }
        } else {
            task.run();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    ///  回调
    ////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 文件夹创建后回调
     */
    private void onFolderCreated(boolean success) {
        LoadingDialog.dismissLoading();
        if (success) {
            ToastHelper.makeText(App.getInstance(), "新建成功", Toast.LENGTH_SHORT).show();
            refreshView();
        } else {
            // Any failure from createDir is reported as a folder that already exists.
            ToastHelper.makeText(App.getInstance(), "新建失败，文件夹已存在", Toast.LENGTH_SHORT).show();
        }


    }

    private void onFolderRenamed(boolean success) {
        LoadingDialog.dismissLoading();
        if (success) {
            ToastHelper.makeText(App.getInstance(), "修改成功", Toast.LENGTH_SHORT).show();
            refreshView();
        } else {
            ToastHelper.makeText(App.getInstance(), "修改失败，文件夹重名", Toast.LENGTH_SHORT).show();
        }
    }

    private void onMapRenamed(boolean success) {
        LoadingDialog.dismissLoading();
        if (success) {
            ToastHelper.makeText(App.getInstance(), "修改成功", Toast.LENGTH_SHORT).show();
            refreshView();
        } else {
            ToastHelper.makeText(App.getInstance(), "修改失败，文件重名", Toast.LENGTH_SHORT).show();
        }
    }

    private void onDeleted(boolean success) {
        LoadingDialog.dismissLoading();
        if (success) {
            ToastHelper.makeText(App.getInstance(), "删除成功", Toast.LENGTH_SHORT).show();
            refreshView();
            // After a delete the edit mode ends without an order save, since reorder is false.
            setEditMode(false, false);
        } else {
            ToastHelper.makeText(App.getInstance(), "删除失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void onMoved(boolean success) {
        LoadingDialog.dismissLoading();
        if (success) {
            ToastHelper.makeText(App.getInstance(), "移动完成", Toast.LENGTH_SHORT).show();
            refreshView();
            // Same as after a delete: edit mode ends with no order save.
            setEditMode(false, false);
        } else {
            ToastHelper.makeText(App.getInstance(), "移动失败，部分文件存在重名", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial gets a toast; an ordinary denial is silent.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            ToastHelper.makeText(App.getInstance(), "由于您拒绝了读取存储卡权限，读取失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only a toast; nothing is re-run after the grant.
        ToastHelper.makeText(App.getInstance(), "授权成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first leaves edit mode, saving a changed order, then returns from a folder straight
        // to the root, and only then falls to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (editMode) {
                setEditMode(false, true);
                return true;
            }

            if (!MyMapRepository.getInstance().isAtRoot()) {
                MyMapRepository.getInstance().resetPath();
                refreshView();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the image picker's code and only a successful result.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            List<String> paths = new ArrayList<>();
            if (data != null) {
                String path;
                // Some providers return clip data even for one item; the paths are resolved either
                // way.
                if (data.getClipData() != null) {
                    for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                        ClipData.Item item = data.getClipData().getItemAt(i);
                        path = MediaPathResolver.getPath(getContext(), item.getUri());
                        paths.add(path);
                    }
                } else {
                    path = MediaPathResolver.getPath(getContext(), data.getData());
                    paths.add(path);
                }
                try {
                    // File.length gives bytes, so 8 * 1024 * 1024 is an 8 MiB limit. A null path
                    // makes new File throw, which the catch below reports.
                    long imageSizeKb = new File(paths.get(0)).length();
                    if (imageSizeKb > 8 * 1024 * 1024) {
                        ToastHelper.makeText(App.getInstance(), "单张图片不能大于8M", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Example: a total of 195.5 MB is 204,996,608 bytes; adding a 5 MiB image
                    // (5,242,880) gives 210,239,488, which exceeds 209,715,200, so the image is
                    // refused.
                    if (MyMapRepository.getInstance().getTotalSizeMb() * 1024 * 1024 + imageSizeKb > 200 * 1024 * 1024) {
                        ToastHelper.makeText(App.getInstance(), "剩余空间不足，无法导入该图片", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The path is stored only after both size checks pass; save needs it.
                    selectedImagePath = paths.get(0);
                    // Shown in the open dialog's cover view, which is set while the new-map dialog
                    // is up.
                    Glide.with(App.getInstance()).load(selectedImagePath).placeholder(R.drawable.default_image).into(coverImage);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastHelper.makeText(App.getInstance(), "无法读取该图片", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets EasyPermissions route the outcome to onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
